/*
 * Plain holder whose public list field carries the returned TimeSlot entries.
 */
package com.landaren.jike.domain.time.model;

import java.util.List;

public class TimeSlotList {

    public List<TimeSlot> list;

}
