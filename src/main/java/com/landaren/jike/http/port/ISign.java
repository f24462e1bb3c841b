package com.landaren.jike.http.port;

/**
 * The order is loginName, smsCode, key, and any code that reads by index depends on it.
 */
public interface ISign {

    //验证短信验证码
    static String[] SIGN = {
            "loginName",    //账号 手机号或邮箱
            "smsCode",      //手机短信验证码
            "key"           //json格式的用户字符串
    };

}
