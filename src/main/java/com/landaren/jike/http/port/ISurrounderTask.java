/*
 * Holds the parameter names used to find tasks near a coordinate within a range.
 */
package com.landaren.jike.http.port;

public interface ISurrounderTask {

    // 获取周边任务
    static String[] GETALLTASK = {
            "longitude",  //经度
            "latitude",          //维度
            "geoMatchLength",          //范围

    };

}
