// Stand-in for the LeanCloud SDK class com.avos.avoscloud.LogUtil: debug log, written only when AVOSCloud.setDebugLogEnabled(true).
package com.avos.avoscloud;

public class LogUtil {
    public static class log {
        public static void d(String tag, String message) {
            if (AVOSCloud.debugLog) android.util.Log.d(tag, String.valueOf(message));
        }
    }
}
