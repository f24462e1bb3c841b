/*
 * Contract for fetching a coupon list as an Observable, given status, sid and suid.
 */
package com.landaren.jike.domain.coupon;

import com.landaren.jike.domain.coupon.model.CouponList;

import rx.Observable;

public interface CouponDataSource {

    Observable<CouponList> getMyCouponList(String status, String sid, String suid);

}
