/*
 * Fetches time slots for a sid through the API from RetrofitUtil and turns the BaseModel envelope
 * into either its payload or an error. The instance is a lazy singleton, and getTimeSlots flattens
 * each envelope so subscribers see TimeSlotList values or onError.
 */
package com.landaren.jike.domain.time.remote;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.time.TimeDataSource;
import com.landaren.jike.domain.time.model.TimeSlotList;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import rx.Observable;
import rx.functions.Func1;

public class TimeRemoteDataSource implements TimeDataSource {
    private static TimeRemoteDataSource INSTANCE = null;
    private final APIService mApi;

    private TimeRemoteDataSource(){
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static TimeRemoteDataSource getInstance(){
        if(INSTANCE == null){
            INSTANCE = new TimeRemoteDataSource();
        }

        return INSTANCE;
    }

    @Override
    public Observable<TimeSlotList> getTimeSlots(String sid) {
        // flatMap lets each envelope become a one-item stream or an error stream, so a failed code
        // ends the chain in onError instead of emitting a value.
        return mApi.getTimeSlots(sid)
                .flatMap(new Func1<BaseModel<TimeSlotList>, Observable<TimeSlotList>>() {
                    @Override
                    public Observable<TimeSlotList> call(BaseModel<TimeSlotList> orderSlideListBaseModel) {
                        Observable<TimeSlotList> observable = null;
                        // Code 0 means success; the data is emitted as received, without a null
                        // check.
                        if(orderSlideListBaseModel.code == 0){
                            observable = Observable.just(orderSlideListBaseModel.data);
                        }else{
                            String errorMsg = HttpErrorUtil.requestError(orderSlideListBaseModel.code
                                    , orderSlideListBaseModel.msg);
                            observable = Observable.error(new Throwable(errorMsg));
                        }
                        return observable;
                    }
                });
    }
}
