/*
 * Holds the latest location fix and its GPS conversion in public fields.
 */
package com.landaren.jike.cache;

import com.baidu.location.BDLocation;
import com.landaren.jike.domain.geo.Gps;

public class LocationCache {
    public BDLocation lastLocation = null;
    public Gps gps84 = null;
}
