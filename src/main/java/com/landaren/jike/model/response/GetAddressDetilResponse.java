/*
 * Model for a geocode reply with status, info, count and a list of GeoCode entries.
 */
package com.landaren.jike.model.response;

import com.landaren.jike.model.GeoCode;

import java.util.List;

public class GetAddressDetilResponse {
    public String count;
    public List<GeoCode> geocodes;
    public String info;
    public RESULT result;
    public String status;

    public class Location{
        public double lat;
        public double lng;
    }

    /**
     * result.location holds a lat/lng pair as doubles.
     */
    public class RESULT{
        public Location location;
    }
}
