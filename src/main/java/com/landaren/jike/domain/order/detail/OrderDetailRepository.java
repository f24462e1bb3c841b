/*
 * Serves order-detail requests by handing each one straight to the remote source, so callers
 * receive exactly the remote Observable, including its errors. One shared instance is built from a
 * remote and a local source and then reused.
 */
package com.landaren.jike.domain.order.detail;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.order.detail.local.OrderDetailLocalDataSource;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.order.detail.remote.OrderDetailRemoteDataSource;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.Wallet;

import java.util.HashMap;

import rx.Observable;

public class OrderDetailRepository implements OrderDetailDataSource {
    /**
     * Process-wide instance, created on the first getInstance call and kept for the life of the
     * class.
     */
    private static OrderDetailRepository INSTANCE = null;
    private OrderDetailRemoteDataSource mOrderDetailRemoteDataSource;
    private OrderDetailLocalDataSource mOrderDetailLocalDataSource;

    private OrderDetailRepository(OrderDetailRemoteDataSource orderDetailRemoteDataSource, OrderDetailLocalDataSource orderDetailLocalDataSource) {
        mOrderDetailRemoteDataSource = orderDetailRemoteDataSource;
        mOrderDetailLocalDataSource = orderDetailLocalDataSource;
    }

    /**
     * Only the first call's arguments matter: once INSTANCE is set, later calls return it
     * unchanged and ignore the sources passed in, so a different remote source cannot be swapped
     * in this way.
     */
    public static OrderDetailRepository getInstance(OrderDetailRemoteDataSource orderDetailRemoteDataSource,
                                                     OrderDetailLocalDataSource orderDetailLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new OrderDetailRepository(orderDetailRemoteDataSource, orderDetailLocalDataSource);
        }
        return INSTANCE;
    }
    /**
     * Like every operation below, this adds no caching or mapping; the remote source already turns
     * non-zero response codes into Observable errors.
     */
    @Override
    public Observable<OrderDetail> getOrderDetail(String oid) {
        return mOrderDetailRemoteDataSource.getOrderDetail(oid);
    }

    @Override
    public Observable<OrderDetail> getOrderDetailJS(@NonNull String oid) {
        return mOrderDetailRemoteDataSource.getOrderDetailJS(oid);
    }

    @Override
    public Observable<OrderDetail> patchOrderDetail(String oid, HashMap<String, Object> hashMap) {
        return mOrderDetailRemoteDataSource.patchOrderDetail(oid,hashMap);
    }

    @Override
    public Observable<Wallet> getWallet() {
        return mOrderDetailRemoteDataSource.getWallet();
    }

    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String pwd) {
        return mOrderDetailRemoteDataSource.postPaymentOrder(oid,mode,pwd);
    }

    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String channel) {
        return mOrderDetailRemoteDataSource.paymentOrderByPing(oid,channel);
    }
}
