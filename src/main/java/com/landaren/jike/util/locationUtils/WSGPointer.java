/*
 * Holds a WGS-84 point and converts it to GCJ-02 by adding the offset TransformUtil computes for
 * it.
 */
package com.landaren.jike.util.locationUtils;

/**
 * A WGS-84 (GPS) point, convertible to GCJ-02.
 */
public class WSGPointer extends GeoPointer {

    public WSGPointer(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public GCJPointer toGCJPointer() {
        // Points outside this bounding box keep their coordinates unchanged.
        if (TransformUtil.outOfChina(latitude, longitude)) {
            return new GCJPointer(latitude, longitude);
        }
        double[] d = TransformUtil.delta(latitude, longitude);
        return new GCJPointer(latitude + d[0], longitude + d[1]);
    }
}
