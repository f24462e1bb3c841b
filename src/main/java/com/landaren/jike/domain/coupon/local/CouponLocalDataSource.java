/*
 * Local counterpart of the coupon data source, kept as a lazily created singleton so
 * CouponRepository can be given a local source alongside the remote one.
 */
package com.landaren.jike.domain.coupon.local;

import com.landaren.jike.domain.coupon.CouponDataSource;
import com.landaren.jike.domain.coupon.model.CouponList;

import rx.Observable;

public class CouponLocalDataSource implements CouponDataSource {

    private static CouponLocalDataSource INSTANCE;

    private CouponLocalDataSource() {
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static CouponLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CouponLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<CouponList> getMyCouponList(String status, String sid, String suid) {
        return null;
    }

}
