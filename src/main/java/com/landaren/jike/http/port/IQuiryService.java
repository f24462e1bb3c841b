package com.landaren.jike.http.port;

/**
 * needServiceImg takes 0 or 1, and the coordinates come as longitude then latitude.
 */
public interface IQuiryService {

    // 查询服务列表
    static String[] QUERYSERVICE = {
            "guideCategoryId",  //一级分类
            "longitude",          //经度
            "latitude",          //纬度
            "start",          //起始位置
            "count",         //服务条数
            "needServiceImg" //是否需要详情图片 0不需要，1需要
    };

}
