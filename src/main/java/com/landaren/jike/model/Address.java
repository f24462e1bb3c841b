/*
 * Serializable address record holding an id, coordinates, a tag, the owning user and the address
 * parts, with isAutoSave stored as a String.
 */
package com.landaren.jike.model;

import java.io.Serializable;

public class Address implements Serializable{

    public long id;
    public double longitude;
    public double latitude;
    public String tag;
    public String userId;
    public String province;
    public String city;
    public String district;
    public String detailAddress;
    public String isAutoSave;
    public String street;
}
