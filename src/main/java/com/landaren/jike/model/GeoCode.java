/*
 * Plain holder, not Serializable, for a city, a district and a location string.
 */
package com.landaren.jike.model;

public class GeoCode {
    public String city;
    public String district;
    public String location;

}
