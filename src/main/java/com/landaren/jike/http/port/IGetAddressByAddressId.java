/*
 * Holds the parameter name used to look up one address by its id.
 */
package com.landaren.jike.http.port;

public interface IGetAddressByAddressId {


    //通过地址id查询地址信息
    static String[] GETADDRESSBYADDRESSID = {
            "id", //地址id
    };

}
