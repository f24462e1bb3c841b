/*
 * Single shared entry point for time slot lookups. It holds both a remote and a local
 * TimeDataSource but routes getTimeSlots to the remote one only, so callers get the remote stream
 * with its error handling unchanged.
 */
package com.landaren.jike.domain.time;

import com.landaren.jike.domain.time.local.TimeLocalDataSource;
import com.landaren.jike.domain.time.model.TimeSlotList;
import com.landaren.jike.domain.time.remote.TimeRemoteDataSource;

import rx.Observable;

public class TimeRepository implements  TimeDataSource {

    private static TimeRepository INSTANCE = null;
    private TimeRemoteDataSource mTimeRemoteDataSource;
    private TimeLocalDataSource mTimeLocalDataSource;

    private TimeRepository(TimeRemoteDataSource timeRemoteDataSource,
                           TimeLocalDataSource timeLocalDataSource){
        this.mTimeRemoteDataSource = timeRemoteDataSource;
        this.mTimeLocalDataSource = timeLocalDataSource;
    }

    /**
     * The first call builds the instance; later calls return it unchanged and ignore the sources
     * they pass.
     */
    public static TimeRepository getInstance(TimeRemoteDataSource timeRemoteDataSource
            , TimeLocalDataSource timeLocalDataSource){
        if(INSTANCE == null){
            INSTANCE = new TimeRepository(timeRemoteDataSource, timeLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<TimeSlotList> getTimeSlots(String sid) {
        // The local source is held but not consulted here.
        return mTimeRemoteDataSource.getTimeSlots(sid);
    }
}
