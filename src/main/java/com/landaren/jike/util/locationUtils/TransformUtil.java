package com.landaren.jike.util.locationUtils;

import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.util.PositionUtil;

/**
 * GCJ-02 offset math, taken from PositionUtil.
 */
public class TransformUtil {

    public static boolean outOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    /**
     * {dLat, dLng} that GCJ-02 adds at this WGS-84 point.
     */
    public static double[] delta(double lat, double lng) {
        Gps gcj = PositionUtil.gps84_To_Gcj02(lat, lng);
        return new double[]{gcj.getWgLat() - lat, gcj.getWgLon() - lng};
    }
}
