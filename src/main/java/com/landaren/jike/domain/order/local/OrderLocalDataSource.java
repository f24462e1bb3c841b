/*
 * Keeps addresses and their coordinates in the LitePal database, while the other order operations
 * return null. saveAddress stores an Address row keyed by aid and a separate AddressGeo row keyed
 * by addressId, and falls back to updating the existing row when an insert throws. getAddresses
 * reads every Address back, reattaches the first matching AddressGeo as a Geo, and emits them all
 * as one AddressList. The coordinate order written by one must match the order read by the other.
 */
package com.landaren.jike.domain.order.local;

import android.support.annotation.NonNull;

import com.landaren.jike.AppConfig;
import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressGeo;
import com.landaren.jike.domain.address.model.AddressList;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.order.OrderDataSource;
import com.landaren.jike.domain.order.model.Order;
import com.landaren.jike.domain.order.model.OrderSlideList;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

import rx.Observable;

public class OrderLocalDataSource implements OrderDataSource {
    private static OrderLocalDataSource INSTANCE = null;
    private final APIService mApi;

    private OrderLocalDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static OrderLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new OrderLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<AddressList> getAddressBySid(String sid) {
        return null;
    }

    @Override
    public Observable<Order> postOrder(HashMap<String, Object> params) {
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

    @Override
    public Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action) {
        return null;
    }

    @Override
    public Observable<Order> getDetailOrder(@NonNull String oid) {
        return null;
    }

    /**
     * Returns every stored address, not only the current user's, as a single AddressList item.
     */
    @Override
    public Observable<AddressList> getAddresses(long uat) {
        Observable<AddressList> observable;
        List<Address> addresses = DataSupport.findAll(Address.class);
        if (addresses != null && addresses.size() > 0) {
            for (Address address : addresses) {
                // Geo rows are matched by the aid stored as text in addressId, and only the first
                // match is used; an address with no match is emitted without a Geo being set here.
                List<AddressGeo> addressGeos = DataSupport.where("addressId=?", String.valueOf(address.getAid())).find(AddressGeo.class);
                if (addressGeos != null && addressGeos.size() > 0) {
                    AddressGeo addressGeo = addressGeos.get(0);
                    Geo geo = new Geo();
                    // Coordinates are rebuilt as [lng, lat], matching how saveAddress splits them.
                    // For example, saved {120.1, 30.2} gives lng 120.1 and lat 30.2 and reads back
                    // as {120.1, 30.2}.
                    double[] coordinates = {addressGeo.getLng(), addressGeo.getLat()};
                    geo.coordinates = coordinates;
                    address.setGeo(geo);
                }
            }
            AddressList addressList = new AddressList();
            addressList.list = addresses;
            observable = Observable.just(addressList);
        } else {
            // With no stored addresses the Observable completes without emitting, so onNext never
            // runs.
            observable = Observable.empty();
        }
        return observable;
    }

    @Override
    public void saveAddress(Address address) {
        // Without a logged-in uid or an address aid, the method returns quietly and stores
        // nothing.
        String uid = AppConfig.getInstance().getUid();
        if (uid == null) {
            return;
        }
        String aid = address.getAid();
        if (aid == null) {
            return;
        }
        // A null or empty uid on the address is filled with the current user's, so rows saved
        // while logged in carry an owner.
        if (address.getUid() == null || "".equals(address.getUid())) {
            address.setUid(uid);
        }
        try {
            // If the insert throws, the address is taken to be stored already: the first row with
            // the same aid is overwritten via update(id). If no such row exists, the address is
            // left unsaved.
            address.saveThrows();
        } catch (DataSupportException e) {
            List<Address> addresses = DataSupport.where("aid=?", aid).find(Address.class);
            if (addresses != null && addresses.size() > 0) {
                Address localAddress = addresses.get(0);
                address.update(localAddress.getId());
            }
        }
        Geo geo = address.getGeo();
        // Coordinates are written only when a non-empty array is present, as lng from index 0 and
        // lat from index 1. The save uses the same insert-then-update fallback, keyed by
        // addressId.
        if (geo != null && geo.coordinates != null && geo.coordinates.length > 0) {
            AddressGeo addressGeo = new AddressGeo();
            addressGeo.setAddressId(aid);
            addressGeo.setUid(uid);
            addressGeo.setLat(geo.coordinates[1]);
            addressGeo.setLng(geo.coordinates[0]);
            try {
                addressGeo.saveThrows();
            } catch (DataSupportException e) {
                List<AddressGeo> addressGeos = DataSupport.where("addressId=?", aid).find(AddressGeo.class);
                if (addressGeos != null && addressGeos.size() > 0) {
                    AddressGeo localAddressGeo = addressGeos.get(0);
                    addressGeo.update(localAddressGeo.getId());
                }
            }
        }
    }

    @Override
    public Observable<OrderSlideList> getOrderSlideListNoParam() {
        return null;
    }

    @Override
    public Observable<OrderSlideList> getOrderSlideList(@NonNull String status, @NonNull int skip, @NonNull int limit) {
        return null;
    }

    @Override
    public Observable<OrderSlideList> getOrderBusinessList(@NonNull String status, @NonNull int skip, @NonNull int limit) {
        return null;
    }

    @Override
    public Observable<CouponList> getMyCouponList(String suid, String sid) {
        return null;
    }
}
