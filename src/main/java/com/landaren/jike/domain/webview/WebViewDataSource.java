/*
 * Contract for the payment, transfer and order detail calls a web view screen needs, each
 * returning an Observable of the result. Account payments yield a String while the Ping variants
 * yield a Charge.
 */
package com.landaren.jike.domain.webview;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.pay.data.Charge;

import java.util.HashMap;

import rx.Observable;

public interface WebViewDataSource {

    Observable<String> payOrderByAccount(@NonNull String oid
            , @NonNull String mode
            , @NonNull String password);

    Observable<Charge> payOrderByPing(@NonNull String oid
            , @NonNull String mode);

    Observable<Charge> transferByPing(@NonNull HashMap<String, Object> param);

    Observable<String> transferByAccount(@NonNull HashMap<String, Object> param);

    Observable<OrderDetail> getOrderDetail(@NonNull String oid);

    Observable<OrderDetail> patchOrderDetail(@NonNull String oid
            , @NonNull HashMap<String, Object> params);
}
