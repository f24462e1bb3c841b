package com.landaren.jike.domain.service.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A price option of a service; prices are in cents. A Parcel carries no field names, so the
 * constructor reads fields in the order writeToParcel writes them.
 */
public class Sku implements Parcelable {
    public String id;
    public String name;
    public String unit;
    public int price;
    public int oriPrice;

    public Sku() {
    }

    protected Sku(Parcel in) {
        id = in.readString();
        name = in.readString();
        unit = in.readString();
        price = in.readInt();
        oriPrice = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(unit);
        dest.writeInt(price);
        dest.writeInt(oriPrice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Sku> CREATOR = new Creator<Sku>() {
        @Override
        public Sku createFromParcel(Parcel in) {
            return new Sku(in);
        }

        @Override
        public Sku[] newArray(int size) {
            return new Sku[size];
        }
    };
}
