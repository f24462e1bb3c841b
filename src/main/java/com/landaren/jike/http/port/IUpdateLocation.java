/*
 * Holds the parameter names used to report a new longitude and latitude.
 */
package com.landaren.jike.http.port;

/**
 * 更新地理位置
 */
public interface IUpdateLocation {
    static String[] UpdateLocation = {
            "longitude",
            "latitude",


    };

}
