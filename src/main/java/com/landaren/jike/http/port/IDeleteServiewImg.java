/*
 * Holds the parameter names used to delete detail images of one service.
 */
package com.landaren.jike.http.port;

public interface IDeleteServiewImg {

    // 删除服务详情图片
    static String[] DeleteServiewImg = {
            "serviceId", //服务id
            "serviceImgIds",  //要删除的图片id集合
    };
}
