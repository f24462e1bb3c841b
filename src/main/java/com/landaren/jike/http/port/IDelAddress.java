/*
 * Holds the parameter name a request uses to delete one address.
 */
package com.landaren.jike.http.port;

public interface IDelAddress {

    //删除一个地址
    static String[] DELADDRESS = {
            "id"        //地址id

    };

}
