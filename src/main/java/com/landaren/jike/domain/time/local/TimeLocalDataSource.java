/*
 * Lazily created single instance of TimeDataSource that takes its API handle from RetrofitUtil
 * when it is first built.
 */
package com.landaren.jike.domain.time.local;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.time.TimeDataSource;
import com.landaren.jike.domain.time.model.TimeSlotList;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import rx.Observable;

public class TimeLocalDataSource implements TimeDataSource {
    private static TimeLocalDataSource INSTANCE = null;
    private final APIService mApi;

    private TimeLocalDataSource(){
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Only the first call constructs, so RetrofitUtil is asked for the API once for the life of
     * this class.
     */
    public static TimeLocalDataSource getInstance(){
        if(INSTANCE == null){
            INSTANCE = new TimeLocalDataSource();
        }

        return INSTANCE;
    }

    @Override
    public Observable<TimeSlotList> getTimeSlots(String sid) {
        return null;
    }
}
