package com.landaren.jike.util.locationUtils;

/**
 * A latitude/longitude point; the subclass names the coordinate system.
 */
public abstract class GeoPointer {
    protected double latitude;
    protected double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
