package com.landaren.jike.domain.time.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Bookable times of one day: date is "yyyy-MM-dd"; timeslot has one character per half hour of
 * the day (48 in all) telling whether that half hour can still be booked. Parcelable so a list
 * can be handed to TimeActivity.
 */
public class TimeSlot implements Parcelable {
    public String date;
    public String timeslot;

    protected TimeSlot(Parcel in) {
        date = in.readString();
        timeslot = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(date);
        dest.writeString(timeslot);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TimeSlot> CREATOR = new Creator<TimeSlot>() {
        @Override
        public TimeSlot createFromParcel(Parcel in) {
            return new TimeSlot(in);
        }

        @Override
        public TimeSlot[] newArray(int size) {
            return new TimeSlot[size];
        }
    };
}
