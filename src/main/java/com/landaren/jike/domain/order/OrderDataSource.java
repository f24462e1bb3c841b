/*
 * Each method returns a cold Observable or plain call whose result comes from the implementation;
 * OrderRepository decides which of its sources serves each one.
 */
package com.landaren.jike.domain.order;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.Wallet;

import java.util.HashMap;

import rx.Observable;

/**
 * Order, payment, address and coupon operations used by the order screens.
 */
public interface OrderDataSource {

    Observable<Order> postOrder(HashMap<String, Object> params);

    Observable<AddressList> getAddressBySid(String sid);

    void saveAddress(Address address);

    Observable<Wallet> getWallet();

    /**
     * Pays an existing order by oid with the given mode and password.
     */
    Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String password);

    /**
     * Like postPaymentOrder, but returns a Charge for paying through an outside channel rather
     * than a plain string result.
     */
    Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String mode);

    Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action);

    Observable<Order> getDetailOrder(@NonNull String oid);

    Observable<AddressList> getAddresses(long uat);

    Observable<OrderSlideList> getOrderSlideListNoParam();

    /**
     * skip and limit page the list: skip rows already shown, then take at most limit.
     */
    Observable<OrderSlideList> getOrderSlideList(@NonNull String status, @NonNull int skip, @NonNull int limit);

    Observable<OrderSlideList> getOrderBusinessList(@NonNull String status, @NonNull int skip, @NonNull int limit);

    Observable<CouponList> getMyCouponList(String suid, String sid);
}
