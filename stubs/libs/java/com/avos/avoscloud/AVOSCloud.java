// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVOSCloud: app set-up and the in-process service's reset.
package com.avos.avoscloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.avos.avoscloud.im.v2.AVIMClient;

public class AVOSCloud {
    static Context applicationContext;
    static String applicationId;
    static String clientKey;
    static boolean debugLog;

    public static void initialize(Context context, String appId, String appKey) {
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        applicationId = appId;
        clientKey = appKey;
    }

    public static void setDebugLogEnabled(boolean enabled) {
        debugLog = enabled;
    }

    /** Clears the in-process service state (users, installations, IM clients, conversations, messages). */
    public static void reset() {
        AVUser.resetStore();
        AVInstallation.resetStore();
        AVIMClient.reset();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
