/*
 * Holds the parameter name used to request an SMS code by phone number.
 */
package com.landaren.jike.http.port;

public interface ISmsCode {

    //根据手机号获取验证码
    static String[] SMSCODE = {
            "mobilePhoneNumber",             //手机号
    };

}
