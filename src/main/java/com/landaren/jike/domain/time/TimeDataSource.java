/*
 * Contract for fetching a TimeSlotList for a given sid as an Observable.
 */
package com.landaren.jike.domain.time;

import com.landaren.jike.domain.time.model.TimeSlotList;

import rx.Observable;

public interface TimeDataSource {

    Observable<TimeSlotList> getTimeSlots(String sid);
}
