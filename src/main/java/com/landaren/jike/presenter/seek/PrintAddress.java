/*
 * Static helpers for choosing an address from the user's position. getDistance measures the metres
 * between two points after passing both through PositionUtil.gps84_To_Gcj02. getMinAddress uses it
 * to find the closest stored AddressGeo within 1000 metres and loads its Address through LitePal.
 * getCurrentAddress builds an Address from an AMapLocation and a Gps point.
 */
package com.landaren.jike.presenter.seek;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.address.model.AddressGeo;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.util.PositionUtil;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class PrintAddress {


    /**
     * 计算两点的距离
     * @param currLat 当前纬度
     * @param curLon 当前经度
     * @param markeLat 标记的纬度
     * @param markeLon 标记的经度
     * @return  距离  默认2000米
     */
    public static float getDistance(Double currLat, Double curLon, double markeLat, double markeLon) {
        // Fallback used when either conversion returns null. Because it is above the 1000 limit in
        // getMinAddress, such a point is never picked there.
        float distance =2000;
        Gps marker = PositionUtil.gps84_To_Gcj02(markeLat,markeLon);
        Gps cur = PositionUtil.gps84_To_Gcj02(currLat,curLon);

        if (marker !=null && cur !=null){
            LatLng markLatLng = new LatLng(marker.getWgLat(),marker.getWgLon());
            LatLng curLatLng = new LatLng(cur.getWgLat(), cur.getWgLon());
            // AMapUtils.calculateLineDistance gives the straight-line distance in metres between
            // the two converted points.
            distance = AMapUtils.calculateLineDistance(markLatLng,curLatLng);
        }
        return distance;
    }

    /**
     * 查找附近的 不超过1000 一个位置
     * @param currlat 当前纬度
     * @param currlon 当前经度
     * @return  满足条件的数据
     */
    public static Address getMinAddress(double currlat, double currlon) {
        Address address = null;
        List<AddressGeo> allAddressGeo = new ArrayList<>();
        List<Float> allDistance = new ArrayList<>();
        List<AddressGeo> allDataGeo = DataSupport.findAll(AddressGeo.class);
        if (allDataGeo !=null && allDataGeo.size()>0){
            for (AddressGeo addressGeo: allDataGeo){
                // Argument order matters here: the current point comes first and the stored point
                // second, each given as latitude then longitude.
                float distance = getDistance(currlat, currlon, addressGeo.getLat(), addressGeo.getLng());
                // The limit is inclusive, so a point exactly 1000 metres away still counts. The
                // two lists are filled together, so they stay aligned by index.
                if(distance <=1000){
                    allAddressGeo.add(addressGeo);
                    allDistance.add(distance);
                }
            }
        }
        if (allAddressGeo.size()>0) {
            float distance =  allDistance.get(0);
            int distanceIndex = 0;
            // Linear scan for the smallest distance; the strict < keeps the earliest point on
            // ties. For example, distances [800, 300, 950] give index 1.
            for(int i=1; i<allDistance.size(); i++){
                if(allDistance.get(i) < distance){
                    distance = allDistance.get(i);
                    distanceIndex = i;
                }
            }
            AddressGeo addressGeo = allAddressGeo.get(distanceIndex);
            // Finds the Address rows whose aid equals the point's addressId and uses only the
            // first. If none match, the method returns null.
            List<Address> allAddress = DataSupport.where("aid=?", addressGeo.getAddressId()).find(Address.class);
            if(allAddress!=null && allAddress.size() >0){
                address = allAddress.get(0);
                Geo geo = new Geo();
                double[] ds = new double[2];
                // Coordinates are stored longitude first, then latitude, both here and in
                // getCurrentAddress.
                ds[0] = addressGeo.getLng();
                ds[1] =addressGeo.getLat();
                geo.coordinates = ds;
                address.setGeo(geo);
            }
        }
        return address;
    }

    public static Address getCurrentAddress(AMapLocation aMapLocation, Gps gps) {
        Address selectAddress = new Address();
        Geo geo = new Geo();

        double[] ds = new double[2];
        ds[0] = gps.getWgLon();
        ds[1] = gps.getWgLat();
        geo.coordinates = ds;

        selectAddress.setProvince(aMapLocation.getProvince());
        selectAddress.setCity(aMapLocation.getCity());
        selectAddress.setDistrict(aMapLocation.getDistrict());
        selectAddress.setStreet(aMapLocation.getStreet());
        // The building falls back to the POI name when the AOI name is null or empty.
        if (aMapLocation.getAoiName() == null || aMapLocation.getAoiName().equals("")) {
            selectAddress.setBuilding(aMapLocation.getPoiName());
        } else {
            selectAddress.setBuilding(aMapLocation.getAoiName());
        }
        selectAddress.setDetails(aMapLocation.getStreetNum());
        selectAddress.setGeo(geo);

        return selectAddress;
    }
}
