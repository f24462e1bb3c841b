/*
 * Single access point for service operations. It implements ServiceDetailDataSource by forwarding
 * every call unchanged to the remote source and returning that source's Observable. Callers get it
 * through getInstance, passing both sources.
 */
package com.landaren.jike.domain.service;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.ServiceList;

import java.util.HashMap;

import rx.Observable;

public class ServiceDetailRepository implements ServiceDetailDataSource {

    private ServiceDetailDataSource mServiceDetailRemote;
    private ServiceDetailDataSource mServiceDetailLocal;
    /**
     * Shared instance, created by the first getInstance call.
     */
    private static ServiceDetailRepository INSTANCE;

    private ServiceDetailRepository(ServiceDetailDataSource serviceDetailRemote, ServiceDetailDataSource serviceDetailLocal) {
        mServiceDetailRemote = serviceDetailRemote;
        mServiceDetailLocal = serviceDetailLocal;
    }

    /**
     * Only the first call's sources are used; later calls return the existing instance and ignore
     * their arguments, so passing different sources has no effect once INSTANCE is set.
     */
    public static ServiceDetailRepository getInstance(ServiceDetailDataSource serviceDetailRemote, ServiceDetailDataSource serviceDetailLocal) {

        if (INSTANCE == null) {
            INSTANCE = new ServiceDetailRepository(serviceDetailRemote, serviceDetailLocal);
        }

        return INSTANCE;
    }

    @Override
    public Observable<ServiceDetail> openService(@NonNull String sid,String geo,Long time) {
        // geo and time go straight through; time is a boxed Long, so null reaches the remote
        // source unchanged.
        return mServiceDetailRemote.openService(sid,geo,time);
    }

    @Override
    public Observable<ServiceList> getServiceDetails(@NonNull String uid) {
        return mServiceDetailRemote.getServiceDetails(uid);
    }

    @Override
    public Observable<ServiceList> getMyService() {
        return mServiceDetailRemote.getMyService();
    }

    @Override
    public Observable<ServiceDetail> openService(@NonNull String sid, int edit) {
        // The overload with the int edit value, also forwarded as is.
        return mServiceDetailRemote.openService(sid, edit);
    }

    @Override
    public Observable<ServiceDetail> postService(HashMap<String, Object> params) {
        return mServiceDetailRemote.postService(params);
    }

    @Override
    public Observable<ServiceDetail> patchService(@NonNull String sid, @NonNull HashMap<String, Object> params) {
        return mServiceDetailRemote.patchService(sid, params);
    }

    @Override
    public Observable<String> deleteService(@NonNull String sid) {
        return mServiceDetailRemote.deleteService(sid);
    }

    @Override
    public Observable<String> postCollectService(@NonNull String sid, @NonNull String suid) {
        // Both ids are forwarded in the same order, sid first and suid second.
        return mServiceDetailRemote.postCollectService(sid,suid);
    }

    @Override
    public Observable<String> deleteCollectService(@NonNull String sid) {
        return mServiceDetailRemote.deleteCollectService(sid);
    }

    @Override
    public Observable<CouponList> getServicerCouponList(@NonNull String suid, String sid) {
        // sid has no @NonNull here, so null is accepted and handed to the remote source unchanged.
        return mServiceDetailRemote.getServicerCouponList(suid, sid);
    }

    @Override
    public Observable<String> postMyCoupon(String icid) {
        return mServiceDetailRemote.postMyCoupon(icid);
    }

}
