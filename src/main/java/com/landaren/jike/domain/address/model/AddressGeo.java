/*
 * LitePal row holding latitude and longitude for one saved address, found by that address's aid
 * stored in addressId. uid records the owner and can only be set.
 */
package com.landaren.jike.domain.address.model;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * Coordinates of a saved address, one row per address id (aid).
 */
public class AddressGeo extends DataSupport {
    private int id;

    /**
     * Unique, so each address has at most one coordinate row; saving a second row with the same
     * addressId fails.
     */
    @Column(unique = true)
    private String addressId;
    private String uid;
    private double lat;
    private double lng;

    public int getId() {
        return id;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
