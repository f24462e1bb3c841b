/*
 * Wraps the service, favourite and coupon requests of the APIService from RetrofitUtil in RxJava
 * Observables that unwrap the server's reply envelope. Every method flatMaps the reply. A code of
 * 0 emits the payload, or the fixed text "success" for replies that carry no data. Any other code
 * becomes an error Observable whose Throwable message is built by HttpErrorUtil.requestError from
 * the reply's code and msg. One lazily created instance holds the API object fetched in the
 * constructor, so all callers share it.
 */
package com.landaren.jike.domain.service.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.domain.service.ServiceDetailDataSource;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.ServiceList;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class ServiceDetailRemote implements ServiceDetailDataSource {

    /**
     * Stays null until the first getInstance call creates the shared object.
     */
    private static ServiceDetailRemote INSTANCE = null;

    /**
     * Fetched once when the instance is built; every request method below goes through this same
     * object.
     */
    private APIService mapi;

    /**
     * Private, so the only way to get an instance is getInstance.
     */
    private ServiceDetailRemote() {
        mapi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ServiceDetailRemote getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ServiceDetailRemote();
        }
        return INSTANCE;
    }

    @Override
    public Observable<ServiceDetail> openService(@NonNull String sid, String geo, Long time) {
        // Sends time as text, so a time of 1500 goes out as "1500". The last argument is null
        // here, while the other openService overload fills only that slot.
        return mapi.openService(sid, geo, "" + time, null).flatMap(new Func1<BaseModel<ServiceDetail>, Observable<ServiceDetail>>() {
            @Override
            public Observable<ServiceDetail> call(BaseModel<ServiceDetail> serviceDetailBaseModel) {
                Observable<ServiceDetail> observable;
                // A code of 0 is the only success case; the payload in data is emitted as the
                // single item.
                if (serviceDetailBaseModel.code == 0)
                    observable = Observable.just(serviceDetailBaseModel.data);

                else {
                    // For a non-zero code the subscriber gets onError with this message instead of
                    // an item, so callers must handle errors rather than check codes themselves.
                    String errMsg = HttpErrorUtil.requestError(serviceDetailBaseModel.code, serviceDetailBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<ServiceList> getServiceDetails(@NonNull String uid) {
        // Looks up a ServiceList by the user id, with the same code-0 unwrapping as openService.
        return mapi.getServiceDetails(uid).flatMap(new Func1<BaseModel<ServiceList>, Observable<ServiceList>>() {
            @Override
            public Observable<ServiceList> call(BaseModel<ServiceList> serviceDetailBaseModel) {
                Observable<ServiceList> observable;
                if (serviceDetailBaseModel.code == 0)
                    observable = Observable.just(serviceDetailBaseModel.data);
                else {
                    String errMsg = HttpErrorUtil.requestError(serviceDetailBaseModel.code, serviceDetailBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<ServiceList> getMyService() {
        // Takes no id, so which services come back is decided by the API call alone.
        return mapi.getMyService().flatMap(new Func1<BaseModel<ServiceList>, Observable<ServiceList>>() {
            @Override
            public Observable<ServiceList> call(BaseModel<ServiceList> serviceDetailBaseModel) {
                Observable<ServiceList> observable;
                if (serviceDetailBaseModel.code == 0) {
                    observable = Observable.just(serviceDetailBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(serviceDetailBaseModel.code, serviceDetailBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<ServiceDetail> openService(@NonNull String sid, int edit) {
        // Reuses the openService endpoint with geo and time set to null and only the edit flag
        // sent as text, so edit 1 goes out as "1".
        return mapi.openService(sid, null, null, "" + edit).flatMap(new Func1<BaseModel<ServiceDetail>, Observable<ServiceDetail>>() {
            @Override
            public Observable<ServiceDetail> call(BaseModel<ServiceDetail> serviceDetailBaseModel) {
                Observable<ServiceDetail> observable;
                if (serviceDetailBaseModel.code == 0)
                    observable = Observable.just(serviceDetailBaseModel.data);

                else {
                    String errMsg = HttpErrorUtil.requestError(serviceDetailBaseModel.code, serviceDetailBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<ServiceDetail> postService(HashMap<String, Object> params) {
        // The caller's map is passed on as the request body unchanged; no keys are added or
        // checked here.
        return mapi.postService(params).flatMap(new Func1<BaseModel<ServiceDetail>, Observable<ServiceDetail>>() {
            @Override
            public Observable<ServiceDetail> call(BaseModel<ServiceDetail> serviceDetailBaseModel) {
                Observable<ServiceDetail> observable;
                if (serviceDetailBaseModel.code == 0) {
                    observable = Observable.just(serviceDetailBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(serviceDetailBaseModel.code, serviceDetailBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<ServiceDetail> patchService(@NonNull String sid, @NonNull HashMap<String, Object> params) {
        // The service id and the caller's field map are passed on separately; on success the
        // emitted ServiceDetail comes from the reply.
        return mapi.patchService(sid, params).flatMap(new Func1<BaseModel<ServiceDetail>, Observable<ServiceDetail>>() {
            @Override
            public Observable<ServiceDetail> call(BaseModel<ServiceDetail> serviceDetailBaseModel) {
                Observable<ServiceDetail> observable;
                if (serviceDetailBaseModel.code == 0) {
                    observable = Observable.just(serviceDetailBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(serviceDetailBaseModel.code, serviceDetailBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<String> deleteService(@NonNull String sid) {
        // The reply carries only code and msg, so success is reported as the fixed string
        // "success" and nothing else about the deleted service comes back.
        return mapi.deleteService(sid).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                Observable<String> observable;
                if (noDataModel.code == 0) {
                    observable = Observable.just("success");
                } else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<String> postCollectService(@NonNull String sid, @NonNull String suid) {
        // Builds the request from exactly two keys, sid and suid, taken from the arguments.
        HashMap<String, String> param = new HashMap<>();
        param.put("sid", sid);
        param.put("suid", suid);
        return mapi.postCollectService(param).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                Observable<String> observable;
                if (noDataModel.code == 0) {
                    observable = Observable.just("success");
                } else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<String> deleteCollectService(@NonNull String sid) {
        // Takes only the service id and reports the same "success"/error outcome as
        // postCollectService.
        return mapi.deleteCollectService(sid).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                Observable<String> observable;
                if (noDataModel.code == 0) {
                    observable = Observable.just("success");
                } else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<CouponList> getServicerCouponList(@NonNull String suid, String sid) {
        // sid has no NonNull mark and is passed straight on with the servicer id.
        return mapi.getServicerCouponList(suid, sid).flatMap(new Func1<BaseModel<CouponList>, Observable<CouponList>>() {
            @Override
            public Observable<CouponList> call(BaseModel<CouponList> couponListBaseModel) {
                Observable<CouponList> observable;
                if (couponListBaseModel.code == 0) {
                    observable = Observable.just(couponListBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(couponListBaseModel.code, couponListBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    @Override
    public Observable<String> postMyCoupon(String icid) {
        // The body holds the single key icid.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("icid", icid);
        return mapi.postMyCoupon(hashMap).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel noDataModel) {
                Observable<String> observable;
                if (noDataModel.code == 0) {
                    observable = Observable.just("success");
                } else {
                    String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

}
