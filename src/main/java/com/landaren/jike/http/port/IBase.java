/*
 * Parameter-name lists shared by requests; NEEDLOGINBASE is BASE with key and userId added, for
 * calls that need a login.
 */
package com.landaren.jike.http.port;

/**
 * 请求的基本参数
 */
public interface IBase {

    static String[] BASE = {
            "plat",
            "app_version",
            "app_build"
    };

    static String[] NEEDLOGINBASE = {
            "plat",
            "app_version",
            "app_build",
            "key",
            "userId"
    };

}
