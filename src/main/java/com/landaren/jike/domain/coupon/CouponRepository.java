/*
 * Single shared coupon repository that holds a remote and a local data source and sends
 * coupon-list requests to the remote one.
 */
package com.landaren.jike.domain.coupon;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.coupon.model.CouponList;

import rx.Observable;

public class CouponRepository implements CouponDataSource {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CouponRepository INSTANCE = null;
    private final CouponDataSource mAccountRemoteDataSource;
    private final CouponDataSource mAccountLocalDataSource;

    private CouponRepository(@NonNull CouponDataSource accountRemoteDataSource,
            @NonNull CouponDataSource accountLocalDataSource) {
        mAccountRemoteDataSource = accountRemoteDataSource;
        mAccountLocalDataSource = accountLocalDataSource;
    }

    /**
     * Builds the instance only when none exists. Later calls return that first instance and ignore
     * the sources they pass, so the first caller decides which sources are used.
     */
    public static CouponRepository getInstance(CouponDataSource accountRemoteDataSource,
                                                 CouponDataSource accountLocalDataSource
    ) {
        if (INSTANCE == null) {
            INSTANCE = new CouponRepository(accountRemoteDataSource, accountLocalDataSource);
        }
        return INSTANCE;
    }

    /**
     * Returns the remote source's Observable unchanged, so its values and errors reach the caller
     * as-is.
     */
    @Override
    public Observable<CouponList> getMyCouponList(String status, String sid, String suid) {
        return mAccountRemoteDataSource.getMyCouponList(status, sid, suid);
    }

}
