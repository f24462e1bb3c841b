/*
 * Input checks for a mobile number and an SMS code; both methods ignore their argument and return
 * true.
 */
package com.landaren.jike.util;

public class CheckUtils {

	/**
	 * 手机号码校验，当前总是通过
	 */
	public static boolean isMobileNo(String tel) {
		return true;
	}
	
	/**
	 * 短信验证码校验，当前总是通过
	 */
	public static boolean isSmsCode(String smsCode) {
		return true;
	}

}
