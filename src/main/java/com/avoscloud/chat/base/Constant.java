/*
 * Shared constants for the app: string codes, key names, record field names, result codes,
 * activity request codes, a page size and third-party key strings. All are public static final, so
 * other classes read them without an instance, and the compiler may inline the primitive and
 * String values into the classes that use them.
 */
package com.avoscloud.chat.base;

public class Constant {

	public static final String QUANGUO="1";
	public static final String TONGCHENG="2";
	public static final String Ten_Km="3";
	public static final String Five_Km="4";
	public static final String Three_Km="5";
	
	public static final String PHONE_NUMBER="PhoneNumber";
	public static final String MY_CITY="MyCity";
	public static final String MY_AREA="MyArea";
	public static final String PLATFORM = "android";
	public static final String LOGIN_EXPIRED = "1101";
	public static final String USER = "User";
	/**
	 * CROP_REQUEST and IMAGE_PICK_REQUEST differ (2 and 1), so a result handler can tell a crop
	 * result from a pick result by request code.
	 */
	public static final int CROP_REQUEST = 2;
	public static final int IMAGE_PICK_REQUEST = 1;

	public static final String OBJECT_ID = "objectId";
	public static final String CREATED_AT = "createdAt";
	public static final String UPDATED_AT = "updatedAt";

	public static final String RESULT_CODE_SUCCESS = "0";
	public static final int PAGE_SIZE = 10;

	public static final String WEIBO_SHORTLEN_SOURCE = "YOUR_WEIBO_APP_KEY";
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
	public static final String GAO_DE_MAP_KEY = "YOUR_GAODE_MAP_KEY";
	public static final String BAIDU_MAP_KEY = "YOUR_BAIDU_MAP_KEY";
	
}
