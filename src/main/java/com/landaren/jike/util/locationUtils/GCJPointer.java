/*
 * Holds a latitude/longitude pair and converts it to a WSGPointer in two ways. toWSGPointer
 * subtracts the offsets from TransformUtil.delta once. toExactWSGPointer bisects for a WSGPointer
 * whose toGCJPointer result lands within 1e-06 of this point. Points for which
 * TransformUtil.outOfChina is true are copied unchanged by toWSGPointer.
 */
package com.landaren.jike.util.locationUtils;

public class GCJPointer extends GeoPointer {

    public GCJPointer() {

    }

    public GCJPointer(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public WSGPointer toWSGPointer() {
        WSGPointer wsgPointer = null;
        // When outOfChina reports true, the coordinates are copied as they are, with no offset
        // applied.
        if (TransformUtil.outOfChina(latitude, longitude)) {
            wsgPointer = new WSGPointer(latitude, longitude);
        } else {
            double dlt[] = TransformUtil.delta(latitude, longitude);
            wsgPointer = new WSGPointer(latitude - dlt[0], longitude - dlt[1]);
        }
        return wsgPointer;
    }


    //二分
    public WSGPointer toExactWSGPointer() {
        WSGPointer wsgPointer = null;
        // The search box spans 0.01 degrees on each side, so the first midpoint is this point
        // itself: (lat + 0.01 + lat - 0.01) / 2 = lat.
        double wsg_minLat = latitude - 0.01;
        double wsg_minLon = longitude - 0.01;
        double wsg_maxLat = latitude + 0.01;
        double wsg_maxLon = longitude + 0.01;
        double deltaLa = 0.01;
        double deltaLo = 0.01;
        int count = 0;
        do {
            count++;
            double wsg_tempLat = (wsg_maxLat + wsg_minLat) / 2;
            double wsg_tempLon = (wsg_maxLon + wsg_minLon) / 2;
            wsgPointer = new WSGPointer(wsg_tempLat, wsg_tempLon);
            GCJPointer tempPointer = wsgPointer.toGCJPointer();
            deltaLa = tempPointer.getLatitude() - this.getLatitude();
            deltaLo = tempPointer.getLongitude() - this.getLongitude();
            if ((Math.abs(deltaLa) < 1e-06) && (Math.abs(deltaLo) < 1e-06)) {
                break;
            }
            System.out.println(deltaLa + ":" + deltaLo);
            // A positive difference means the midpoint maps too high, so that axis's upper bound
            // moves down. Each axis is halved on its own. After 30 rounds the box is 0.02 / 2^30
            // wide, about 2e-11, and the last midpoint is returned even if it is not within
            // tolerance.
            if (deltaLa > 0) {
                wsg_maxLat = wsg_tempLat;
            } else {
                wsg_minLat = wsg_tempLat;
            }
            if (deltaLo > 0) {
                wsg_maxLon = wsg_tempLon;
            } else {
                wsg_minLon = wsg_tempLon;
            }
        } while (count < 30);
        return wsgPointer;
    }
}
