/*
 * Holds the single parameter name that an update request uses.
 */
package com.landaren.jike.http.port;

public interface IUpdate {

    //更新接口参数
    static String[] UPDATE = {
            "key",             //json格式的字符串
    };
}
