/*
 * Text address of a task in six parts from province down to building, carried between screens as a
 * Parcel.
 */
package com.landaren.jike.domain.task.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text location of a task. Parcelable so it can be passed to MapActivity.
 */
public class Address implements Parcelable {
    public String province;
    public String city;
    public String district;
    public String street;
    public String details;
    public String building;

    public Address() {
    }

    public Address(String province, String city, String district, String street, String details) {
        // Five-part form; building is left null.
        this(province, city, district, street, details, null);
    }

    public Address(String province, String city, String district, String street, String details,
                   String building) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
        this.details = details;
        this.building = building;
    }

    /**
     * Reads the six strings in the order writeToParcel writes them; any null part, such as
     * building from the five-argument constructor, comes back as null.
     */
    protected Address(Parcel in) {
        province = in.readString();
        city = in.readString();
        district = in.readString();
        street = in.readString();
        details = in.readString();
        building = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(details);
        dest.writeString(building);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
