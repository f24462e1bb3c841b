/*
 * Repository that most screens use in place of the two sources, one instance per process.
 */
package com.landaren.jike.domain.order;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.order.local.OrderLocalDataSource;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.domain.order.remote.OrderRemoteDataSource;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.Wallet;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

/**
 * Forwards to the remote source, except for addresses: those fetched from the server are saved in
 * the local source, and subscribers get the local list.
 */
public class OrderRepository implements OrderDataSource {

    /**
     * Created on first getInstance and kept; later sources passed in are ignored.
     */
    private static OrderRepository INSTANCE = null;
    private OrderRemoteDataSource mOrderRemoteDataSource;
    private OrderLocalDataSource mOrderLocalDataSource;

    private OrderRepository(@NonNull OrderRemoteDataSource orderRemoteDataSource,
                            @NonNull OrderLocalDataSource orderLocalDataSource) {
        mOrderRemoteDataSource = orderRemoteDataSource;
        mOrderLocalDataSource = orderLocalDataSource;
    }

    /**
     * The sources are used only on the first call; later calls return the existing instance.
     */
    public static OrderRepository getInstance(@NonNull OrderRemoteDataSource orderRemoteDataSource,
                                              @NonNull OrderLocalDataSource orderLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new OrderRepository(orderRemoteDataSource, orderLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<Order> postOrder(HashMap<String, Object> params) {
        return mOrderRemoteDataSource.postOrder(params);
    }

    @Override
    public Observable<AddressList> getAddressBySid(String sid) {
        return mOrderRemoteDataSource.getAddressBySid(sid);
    }

    @Override
    public void saveAddress(Address address) {
        // The local copy is written first, then the same address is sent to the remote source; a
        // failure in the local save stops the remote one.
        mOrderLocalDataSource.saveAddress(address);
        mOrderRemoteDataSource.saveAddress(address);
    }

    @Override
    public Observable<Wallet> getWallet() {
        return mOrderRemoteDataSource.getWallet();
    }

    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String password) {
        return mOrderRemoteDataSource.postPaymentOrder(oid, mode, password);
    }

    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String mode) {
        return mOrderRemoteDataSource.paymentOrderByPing(oid, mode);
    }

    @Override
    public Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action) {
        return mOrderRemoteDataSource.patchPaymentOrder(oid, action);
    }

    @Override
    public Observable<Order> getDetailOrder(@NonNull String oid) {
        return mOrderRemoteDataSource.getDetailOrder(oid);
    }

    @Override
    public Observable<AddressList> getAddresses(final long uat) {
        // The remote list decides what gets saved, but what subscribers receive is the local query
        // for the same uat.
        return mOrderRemoteDataSource.getAddresses(uat).flatMap(new Func1<AddressList, Observable<AddressList>>() {
            @Override
            public Observable<AddressList> call(AddressList addressList) {
                // A null reply or null list saves nothing but still falls through to the local
                // query, so the screen shows what was saved earlier.
                if (addressList != null && addressList.list != null) {
                    for (Address address : addressList.list) {
                        // Calls this class's saveAddress, so each fetched address is also passed
                        // back to the remote source, one call per address.
                        saveAddress(address);
                    }
                }
                // Runs only after every fetched address has been saved, so the local query already
                // includes them; errors from the remote fetch end the stream before this line and
                // no local list is emitted.
                return mOrderLocalDataSource.getAddresses(uat);
            }
        });
    }

    @Override
    public Observable<OrderSlideList> getOrderSlideListNoParam() {
        return mOrderRemoteDataSource.getOrderSlideListNoParam();
    }

    @Override
    public Observable<OrderSlideList> getOrderSlideList(@NonNull String status, @NonNull int skip, @NonNull int limit) {
        return mOrderRemoteDataSource.getOrderSlideList(status, skip, limit);
    }

    @Override
    public Observable<OrderSlideList> getOrderBusinessList(@NonNull String status, @NonNull int skip, @NonNull int limit) {
        return mOrderRemoteDataSource.getOrderBusinessList(status, skip, limit);
    }

    @Override
    public Observable<CouponList> getMyCouponList(String suid, String sid) {
        return mOrderRemoteDataSource.getMyCouponList(suid, sid);
    }
}
