/*
 * Reads the signed-in chat user's notification switches from a preferences file kept for that user
 * alone. A switch that was never written reads as on.
 */
package com.avoscloud.chat.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.avoscloud.leanchatlib.controller.ChatManager;

/**
 * Notification settings of the signed-in chat user; each is on until turned off.
 */
public class PreferenceMap {
    private final SharedPreferences mPrefs;

    private PreferenceMap(Context context, String userId) {
        // The file name includes the user id, so each user keeps separate settings. A null id
        // gives the file "chat_pref_null".
        mPrefs = context.getSharedPreferences("chat_pref_" + userId, Context.MODE_PRIVATE);
    }

    public static PreferenceMap getCurUserPrefDao(Context context) {
        // The self id is read when this is called, so build a new instance after a different user
        // signs in.
        return new PreferenceMap(context, ChatManager.getInstance().getSelfId());
    }

    public boolean isNotifyWhenNews() {
        return mPrefs.getBoolean("notifyWhenNews", true);
    }

    public boolean isVoiceNotify() {
        return mPrefs.getBoolean("voiceNotify", true);
    }

    public boolean isVibrateNotify() {
        return mPrefs.getBoolean("vibrateNotify", true);
    }
}
