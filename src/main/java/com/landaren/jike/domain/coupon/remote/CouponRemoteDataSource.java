/*
 * Fetches the coupon list over the network through the shared Retrofit APIService and turns the
 * response envelope into a stream of only its payload. A response with code 0 becomes its data.
 * Any other code becomes an error whose message comes from HttpErrorUtil, so subscribers see
 * either a single success or a failure.
 */
package com.landaren.jike.domain.coupon.remote;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.coupon.CouponDataSource;
import com.landaren.jike.domain.coupon.model.CouponList;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import rx.Observable;
import rx.functions.Func1;

public class CouponRemoteDataSource implements CouponDataSource {

    private static CouponRemoteDataSource INSTANCE;

    /**
     * Obtained once, when the singleton is constructed, from whatever RetrofitUtil provides at
     * that time.
     */
    private final APIService mApi = RetrofitUtil.getInstance().getRequestApi();

    private CouponRemoteDataSource() {
    }

    public static CouponRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new CouponRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<CouponList> getMyCouponList(String status, String sid, String suid) {
        return mApi.getMyCouponList(status, sid, suid)
                .flatMap(new Func1<BaseModel<CouponList>, Observable<CouponList>>() {
                    @Override
                    public Observable<CouponList> call(BaseModel<CouponList> couponListBaseModel) {
                        Observable observable = null;
                        // Code 0 is the only success value here, and its data is emitted even if
                        // it is null. Any other code ends the stream through onError, carrying the
                        // message built from code and msg.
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

}
