/*
 * Holds the two parameter names, key and userId, that requests needing a login carry.
 */
package com.landaren.jike.http.port;

public interface INeedLogin {

    //需要登录的基本参数 必须带上key和UesrId
    static String[] NEEDLOGIN = {
        "key",
            "userId"

    };
}
