// Stand-in for Baidu location SDK's BDLocation: one position fix with its address parts.
package com.baidu.location;

/**
 * No location type or error code is kept, unlike Baidu's BDLocation, which reports the result kind
 * through getLocType.
 */
public class BDLocation {
    private double latitude;
    private double longitude;
    String addrStr;
    String province;
    String city;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }
}
