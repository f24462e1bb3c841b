/*
 * Holds the parameter name used to fetch a service's detail images.
 */
package com.landaren.jike.http.port;

public interface IServiceImg {

    //获取服务详情图片
    static String[] SERVICEIMG = {
            "serviceId",           //服务id

    };



}
