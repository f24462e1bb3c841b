/*
 * Parcel form of an API point, so it can be passed between screens with the rest of a model.
 */
package com.landaren.jike.domain.geo;

/**
 * A latitude/longitude pair as returned by PositionUtil's conversions.
 */
public class Gps {
    private double wgLat;
    private double wgLon;

    public Gps(double wgLat, double wgLon) {
        this.wgLat = wgLat;
        this.wgLon = wgLon;
    }

    public double getWgLat() {
        // Holds a latitude and longitude; toString joins them with a comma, for example 31.2 and
        // 121.5 become "31.2,121.5".
        return wgLat;
    }

    public double getWgLon() {
        return wgLon;
    }

    @Override
    public String toString() {
        return wgLat + "," + wgLon;
    }
}
