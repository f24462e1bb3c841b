package com.landaren.jike.domain.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Lowest and highest price of a service, in cents.
 */
public class PriceRange implements Parcelable {
    /**
     * Both bounds are in cents, for example 1500 is 15.00.
     */
    public int min;
    public int max;

    /**
     * Only constructor, fed by CREATOR; min is read before max, matching writeToParcel.
     */
    protected PriceRange(Parcel in) {
        min = in.readInt();
        max = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(min);
        dest.writeInt(max);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PriceRange> CREATOR = new Creator<PriceRange>() {
        @Override
        public PriceRange createFromParcel(Parcel in) {
            return new PriceRange(in);
        }

        @Override
        public PriceRange[] newArray(int size) {
            return new PriceRange[size];
        }
    };
}
