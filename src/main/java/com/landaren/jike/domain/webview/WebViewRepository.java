/*
 * Shared facade over a remote and a local WebViewDataSource for order payment, transfer and order
 * detail calls. It is a lazy singleton, and every method delegates straight to the remote source
 * with its arguments unchanged, so the error handling and result shapes are those of the remote
 * class.
 */
package com.landaren.jike.domain.webview;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.webview.local.WebViewLocalDataSource;
import com.landaren.jike.domain.webview.remote.WebViewRemoteDataSource;

import java.util.HashMap;

import rx.Observable;

public class WebViewRepository implements WebViewDataSource {
    private static WebViewRepository INSTANCE = null;
    private WebViewRemoteDataSource mRemoteDataSource;
    /**
     * Stored but not read by any method in this class.
     */
    private WebViewLocalDataSource mLocalDataSource;

    private WebViewRepository(@NonNull WebViewRemoteDataSource webViewRemoteDataSource
            , @NonNull WebViewLocalDataSource webViewLocalDataSource){
        this.mRemoteDataSource = webViewRemoteDataSource;
        this.mLocalDataSource = webViewLocalDataSource;
    }

    /**
     * Only the first call builds the instance; sources passed on later calls are ignored, so
     * whatever is passed first stays in use.
     */
    public static WebViewRepository getInstance(@NonNull WebViewRemoteDataSource webViewRemoteDataSource
            , @NonNull WebViewLocalDataSource webViewLocalDataSource){
        if(INSTANCE == null){
            INSTANCE = new WebViewRepository(webViewRemoteDataSource, webViewLocalDataSource);
        }

        return INSTANCE;
    }

    @Override
    public Observable<String> payOrderByAccount(@NonNull String oid, @NonNull String mode,
                                                @NonNull String password) {
        // password travels with oid and mode to the remote call; nothing here checks or transforms
        // it.
        return mRemoteDataSource.payOrderByAccount(oid, mode, password);
    }

    @Override
    public Observable<Charge> payOrderByPing(@NonNull String oid, @NonNull String mode) {
        return mRemoteDataSource.payOrderByPing(oid, mode);
    }

    @Override
    public Observable<Charge> transferByPing(@NonNull HashMap<String, Object> param) {
        return mRemoteDataSource.transferByPing(param);
    }

    @Override
    public Observable<String> transferByAccount(@NonNull HashMap<String, Object> param) {
        return mRemoteDataSource.transferByAccount(param);
    }

    @Override
    public Observable<OrderDetail> getOrderDetail(@NonNull String oid) {
        return mRemoteDataSource.getOrderDetail(oid);
    }

    @Override
    public Observable<OrderDetail> patchOrderDetail(@NonNull String oid
            , @NonNull HashMap<String, Object> params) {
        // oid and params are handed on as given, so building the change set is the caller's job.
        return mRemoteDataSource.patchOrderDetail(oid, params);
    }
}
