/*
 * Parcel form of a comment so it can be passed between screens; the Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, and uinfo travels behind a presence flag
 * so a missing user survives the round trip as null.
 */
package com.landaren.jike.domain.geo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Point as the API sends it: coordinates = [lng, lat].
 */
public class Geo implements Parcelable {
    public double[] coordinates;

    public Geo() {
    }

    protected Geo(Parcel in) {
        // A null array written by writeDoubleArray comes back as null here, so a Geo without
        // coordinates keeps them null.
        coordinates = in.createDoubleArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDoubleArray(coordinates);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Geo> CREATOR = new Creator<Geo>() {
        @Override
        public Geo createFromParcel(Parcel in) {
            return new Geo(in);
        }

        @Override
        public Geo[] newArray(int size) {
            return new Geo[size];
        }
    };
}
