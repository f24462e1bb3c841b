/*
 * Wrapper for the list of coupons that the remote source emits.
 */
package com.landaren.jike.domain.coupon.model;

import java.util.List;

public class CouponList {

    public List<Coupon> list;

}
