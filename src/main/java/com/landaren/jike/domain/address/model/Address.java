/*
 * LitePal model that is also Parcelable. geo is carried through the Parcel as a nested Parcelable,
 * so an Address passed between components keeps its coordinates even though a database query
 * leaves geo unset. aid and ccode have no setters here, so callers can only read them.
 */
package com.landaren.jike.domain.address.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.landaren.jike.domain.geo.Geo;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A saved address of the user, stored one row per aid. Its coordinates are kept in AddressGeo
 * rows, so geo is attached by the data sources after a query.
 */
public class Address extends DataSupport implements Parcelable {
    private int id;
    /**
     * Saving another row with the same aid fails the unique constraint.
     */
    @Column(unique = true)
    private String aid;
    /**
     * Owner of the address; unlike aid it has a setter.
     */
    private String uid;
    private String name;
    private int gender;
    private String phone;
    private String tag;
    private String province;
    private String city;
    private String district;
    private String street;
    private String building;
    private String details;
    private String ccode;
    private Geo geo;

    public Address() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, aid, uid, name, gender, nine strings,
     * then geo. Changing one side without the other misreads every later field.
     */
    protected Address(Parcel in) {
        id = in.readInt();
        aid = in.readString();
        uid = in.readString();
        name = in.readString();
        gender = in.readInt();
        phone = in.readString();
        tag = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        street = in.readString();
        building = in.readString();
        details = in.readString();
        ccode = in.readString();
        // Geo's class loader is needed to locate the nested Parcelable's class; a geo written as
        // null is read back as null.
        geo = in.readParcelable(Geo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(aid);
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeInt(gender);
        dest.writeString(phone);
        dest.writeString(tag);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(street);
        dest.writeString(building);
        dest.writeString(details);
        dest.writeString(ccode);
        // Passes the flags through to the nested Geo.
        dest.writeParcelable(geo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The Parcel machinery finds this static field by name to rebuild addresses.
     */
    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in);
        }

        @Override
        public Address[] newArray(int size) {
            // Returns an array of nulls that the framework fills in.
            return new Address[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getAid() {
        return aid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCcode() {
        return ccode;
    }

    public Geo getGeo() {
        return geo;
    }

    public void setGeo(Geo geo) {
        this.geo = geo;
    }
}
