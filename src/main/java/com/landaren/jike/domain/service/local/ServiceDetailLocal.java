/*
 * Keeps one shared instance of a ServiceDetailDataSource implementation: the first getInstance
 * call creates it, and every later call returns the same object. Each data-source method (opening,
 * listing, posting, patching, deleting and collecting services, plus the coupon calls) returns
 * null rather than an Observable. No state is held besides the instance itself.
 */
package com.landaren.jike.domain.service.local;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.service.ServiceDetailDataSource;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.ServiceList;

import java.util.HashMap;

import rx.Observable;

public class ServiceDetailLocal implements ServiceDetailDataSource {
    /**
     * Starts null and is assigned only inside getInstance, on its first call.
     */
    private static ServiceDetailLocal INSTANCE;

    /**
     * Private, so getInstance is the only way other code can get an instance.
     */
    private ServiceDetailLocal() {
    }

    /**
     * Checks INSTANCE for null and creates it only then, so later calls return the object made by
     * the first call.
     */
    public static ServiceDetailLocal getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServiceDetailLocal();
        }
        return INSTANCE;
    }

    @Override
    public Observable<ServiceDetail> openService(@NonNull String sid, String geo, Long time) {
        return null;
    }

    @Override
    public Observable<ServiceList> getServiceDetails(@NonNull String uid) {
        return null;
    }

    @Override
    public Observable<ServiceList> getMyService() {
        return null;
    }

    @Override
    public Observable<ServiceDetail> openService(@NonNull String sid, int edit) {
        return null;
    }

    @Override
    public Observable<ServiceDetail> postService(HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<ServiceDetail> patchService(@NonNull String sid, @NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<String> deleteService(@NonNull String sid) {
        return null;
    }

    @Override
    public Observable<String> postCollectService(@NonNull String sid, @NonNull String suid) {
        return null;
    }

    @Override
    public Observable<String> deleteCollectService(@NonNull String sid) {
        return null;
    }

    @Override
    public Observable<CouponList> getServicerCouponList(@NonNull String suid, String sid) {
        return null;
    }

    @Override
    public Observable<String> postMyCoupon(String icid) {
        return null;
    }

}
