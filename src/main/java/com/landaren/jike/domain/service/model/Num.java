/*
 * Parcels three ints, def, min and max, writing and reading them in that same order. CREATOR
 * rebuilds instances and arrays from a Parcel.
 */
package com.landaren.jike.domain.service.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Num implements Parcelable{
    public int def;
    public int min;
    public int max;

    /**
     * Protected, so code outside the package and subclasses gets instances only through CREATOR.
     */
    protected Num(Parcel in) {
        def = in.readInt();
        min = in.readInt();
        max = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(def);
        dest.writeInt(min);
        dest.writeInt(max);
    }

    public static final Creator<Num> CREATOR = new Creator<Num>() {
        @Override
        public Num createFromParcel(Parcel in) {
            return new Num(in);
        }

        @Override
        public Num[] newArray(int size) {
            return new Num[size];
        }
    };
}
