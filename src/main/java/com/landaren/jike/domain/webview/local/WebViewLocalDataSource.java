/*
 * Lazily created single WebViewDataSource that holds no fields besides its instance and builds no
 * API handle, unlike the remote source. WebViewRepository receives it as its local side and stores
 * it without calling it.
 */
package com.landaren.jike.domain.webview.local;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.webview.WebViewDataSource;

import java.util.HashMap;

import rx.Observable;

public class WebViewLocalDataSource implements WebViewDataSource {
    private static WebViewLocalDataSource INSTANCE = null;

    private WebViewLocalDataSource(){

    }

    /**
     * Constructs on the first call only; the private constructor keeps this the one way to obtain
     * an instance.
     */
    public static WebViewLocalDataSource getInstance(){
        if(INSTANCE == null){
            INSTANCE = new WebViewLocalDataSource();
        }

        return INSTANCE;
    }

    @Override
    public Observable<String> payOrderByAccount(@NonNull String oid, @NonNull String mode,
                                                @NonNull String password) {
        return null;
    }

    @Override
    public Observable<Charge> payOrderByPing(@NonNull String oid, @NonNull String mode) {
        return null;
    }

    @Override
    public Observable<Charge> transferByPing(@NonNull HashMap<String, Object> param) {
        return null;
    }

    @Override
    public Observable<String> transferByAccount(@NonNull HashMap<String, Object> param) {
        return null;
    }

    @Override
    public Observable<OrderDetail> getOrderDetail(@NonNull String oid) {
        return null;
    }

    @Override
    public Observable<OrderDetail> patchOrderDetail(@NonNull String oid
            , @NonNull HashMap<String, Object> params) {
        return null;
    }
}
