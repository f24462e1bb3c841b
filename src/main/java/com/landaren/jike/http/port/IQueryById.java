/*
 * Holds the parameter names used to fetch one service by id, along with onlyDesc.
 */
package com.landaren.jike.http.port;

public interface IQueryById {


    //通过服务id查询服务
    static String[] QUERYBYID = {
            "serviceId",
            "onlyDesc"


    };
}
