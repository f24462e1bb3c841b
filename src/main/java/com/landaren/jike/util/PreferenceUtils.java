/*
 * Stores and reads the logged-in user's id and login key in the private "jike" preferences file,
 * which each instance opens from the application singleton when it is constructed.
 */
package com.landaren.jike.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.landaren.jike.JiKeApp;

/**
 * Utility class for managing SharedPreferences.
 */
public class PreferenceUtils {

    public static final String KEY_USER_ID	  = "userId";
    public static final String KEY_LOGIN_KEY = "loginKey";

    /**
     * Runs at construction, so JiKeApp.getInstance() must already return the application by then.
     */
    SharedPreferences mySharedPreferences = JiKeApp.getInstance().getSharedPreferences("jike", Context.MODE_PRIVATE);

    public void cacheUserId(int paramInt) {
      SharedPreferences.Editor editor=mySharedPreferences.edit();
      editor.putInt(KEY_USER_ID, paramInt);
      // commit writes synchronously, and its boolean result is ignored.
      editor.commit();
    }

    public void cacheLoginKey(String loginKey){
    	SharedPreferences.Editor editor=mySharedPreferences.edit();
        editor.putString(KEY_LOGIN_KEY, loginKey);
        editor.commit();
    }

    public String getCacheLoginKey(){
    	return mySharedPreferences.getString(KEY_LOGIN_KEY, "");
    }

    /**
     * Returns -1 when no id has been cached; getCacheLoginKey likewise returns an empty string
     * when no key is stored.
     */
    public int getLoginUserId() {
        return mySharedPreferences.getInt(KEY_USER_ID, -1);
    }
}
