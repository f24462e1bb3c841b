/*
 * Offers the order-detail operations as a local source, but every method returns null instead of
 * an Observable, so there is nothing here to subscribe to. The class is a lazily created singleton
 * whose constructor takes the request API from the shared Retrofit helper.
 */
package com.landaren.jike.domain.order.detail.local;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.order.detail.OrderDetailDataSource;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;

public class OrderDetailLocalDataSource implements OrderDetailDataSource {

    private static OrderDetailLocalDataSource INSTANCE = null;
    private final APIService mApi;

    private OrderDetailLocalDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static OrderDetailLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OrderDetailLocalDataSource();
        }
        return INSTANCE;
    }

    /**
     * The repository reads order details only from the remote source, so this null result is not
     * reached through it.
     */
    @Override
    public Observable<OrderDetail> getOrderDetail(String oid) {
        return null;
    }

    @Override
    public Observable<OrderDetail> getOrderDetailJS(@NonNull String oid) {
        return null;
    }

    @Override
    public Observable<OrderDetail> patchOrderDetail(String oid, HashMap<String, Object> hashMap) {
        return null;
    }

    @Override
    public Observable<Wallet> getWallet() {
        return null;
    }

    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String pwd) {
        return null;
    }

    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String channel) {
        return null;
    }
}
