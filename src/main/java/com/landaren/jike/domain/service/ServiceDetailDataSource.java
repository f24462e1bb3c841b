/*
 * Declares service operations as RxJava Observables: opening a service detail in two ways, listing
 * services by uid or for the caller, and creating, patching and deleting a service. It also covers
 * collecting and uncollecting a service, fetching a coupon list, and posting a coupon by icid.
 */
package com.landaren.jike.domain.service;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.ServiceList;

import java.util.HashMap;

import rx.Observable;

/**
 * 服务相关的功能接口
 */
public interface ServiceDetailDataSource {



    /**
     * Two overloads share this name: this one takes geo and a boxed time, which may be null, and
     * the other takes an int edit.
     */
    Observable<ServiceDetail> openService(@NonNull String sid,String geo,Long time);

    Observable<ServiceDetail> openService(@NonNull String sid,int edit);

    Observable<ServiceList> getServiceDetails(@NonNull String uid);

    Observable<ServiceList> getMyService();

    Observable<ServiceDetail> postService(HashMap<String, Object> params);

    Observable<String> deleteService(@NonNull String sid);

    Observable<ServiceDetail> patchService(@NonNull String sid, @NonNull HashMap<String, Object> params);

    Observable<String> postCollectService(@NonNull String sid, @NonNull String suid);

    Observable<String> deleteCollectService(@NonNull String sid);

    Observable<CouponList> getServicerCouponList(@NonNull String suid, String sid);

    Observable<String> postMyCoupon(String icid);
}
