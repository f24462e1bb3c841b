/*
 * Declares the order-detail operations that the repository and its local and remote sources all
 * implement. These are loading an order two ways, patching it from a field map, reading the
 * wallet, and paying either by mode and password or by charge channel, each returned as an RxJava
 * Observable.
 */
package com.landaren.jike.domain.order.detail;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.Wallet;

import java.util.HashMap;

import rx.Observable;

public interface OrderDetailDataSource {
    Observable<OrderDetail> getOrderDetail(@NonNull String oid);
    Observable<OrderDetail> getOrderDetailJS(@NonNull String oid);
    Observable<OrderDetail> patchOrderDetail(@NonNull String oid, @NonNull HashMap<String,Object> hashMap);
    Observable<Wallet>      getWallet();
    Observable<String>      postPaymentOrder(@NonNull String oid,@NonNull String mode,@NonNull String pwd);
    Observable<Charge>      paymentOrderByPing(@NonNull String oid,@NonNull String channel);
}
