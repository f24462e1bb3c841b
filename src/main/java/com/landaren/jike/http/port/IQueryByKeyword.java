/*
 * Holds the parameter names for a paged keyword search of services, with an image option.
 */
package com.landaren.jike.http.port;

public interface IQueryByKeyword {

    //通过关键字查询服务
    static String[] QUERYBYKEYWORD = {
            "keyWord",
            "start",
            "count",
            "needServiceImg"

    };

}
