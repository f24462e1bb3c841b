/*
 * Holds the paging parameter names, start and count, used to list addresses.
 */
package com.landaren.jike.http.port;

public interface IGetAddressByUserId {


    //通过用户id查询所有的地址list
    static String[] GETADDRESSBYUSERID = {
            "start",
            "count"
    };

}
