/*
 * Moves a Cc value between Android components as a Parcel. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them: two strings, three ints, a float, then an int.
 * CREATOR rebuilds single instances and arrays from that layout.
 */
package com.landaren.jike.domain.service.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Cc implements Parcelable {
    public String id;
    public String label;
    public int def;
    public int min;
    public int max;
    public float f;
    public int num;

    /**
     * Public, unlike Num's protected constructor. Reordering any read here without the same change
     * in writeToParcel would shift every later field.
     */
    public Cc(Parcel in) {
        id = in.readString();
        label = in.readString();
        def = in.readInt();
        min = in.readInt();
        max = in.readInt();
        f = in.readFloat();
        num = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(label);
        dest.writeInt(def);
        dest.writeInt(min);
        dest.writeInt(max);
        dest.writeFloat(f);
        dest.writeInt(num);
    }

    public static final Creator<Cc> CREATOR = new Creator<Cc>() {
        @Override
        public Cc createFromParcel(Parcel in) {
            return new Cc(in);
        }

        @Override
        public Cc[] newArray(int size) {
            return new Cc[size];
        }
    };
}
