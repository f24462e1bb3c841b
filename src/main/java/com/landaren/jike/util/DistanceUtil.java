/*
 * Computes the straight-line distance between two latitude/longitude points through the Baidu map
 * SDK, either as a raw double or as a short display string.
 */
package com.landaren.jike.util;

import com.baidu.mapapi.model.LatLng;

public class DistanceUtil {
	/**
	 * 获得格式化后的距离
	 */
	public static String getDistance(double startLatitude, double startLongitude, double endLatitude, double endLongitude){
		LatLng pt_start = new LatLng(startLatitude, startLongitude);
	    LatLng pt_end = new LatLng(endLatitude, endLongitude);
	    
	    // Fully qualified because this class has the same simple name DistanceUtil; the cast
	    // truncates the result to whole units, which the formatting below treats as meters.
	    int distance = (int)com.baidu.mapapi.utils.DistanceUtil.getDistance(pt_start, pt_end);
	    
	    String s = "";
	    
	    // Integer division picks the unit and truncates rather than rounds: 1234 gives 12/10.0 and
	    // so "1.2km", 567 gives "500m", and 42 stays "42m".
	    if((distance/1000)>0){
	    	s = String.format("%.1fkm", ((distance/100)/10.0));
	    }else if((distance/100)>0){
	    	s = ((distance/100)*100) + "m";
	    }else{
	    	s = distance + "m";
	    }
	    
	    return s;
	}
	
	/**
	 * 获取距离
	 */
	public static double getDistanceValue(double startLatitude, double startLongitude, double endLatitude, double endLongitude){
		LatLng pt_start = new LatLng(startLatitude, startLongitude);
	    LatLng pt_end = new LatLng(endLatitude, endLongitude);
	    
	    return com.baidu.mapapi.utils.DistanceUtil.getDistance(pt_start, pt_end);
	}
}
