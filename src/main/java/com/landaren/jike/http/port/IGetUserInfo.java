/*
 * Holds the parameter name that says whose user information a request fetches.
 */
package com.landaren.jike.http.port;

public interface IGetUserInfo {

    //获取用户信息接口
    static String[] GETUSERINFO = {
            "targetUserId",

    };
}
