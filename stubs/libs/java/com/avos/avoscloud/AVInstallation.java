// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVInstallation: a generated id kept in the app's SharedPreferences.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class AVInstallation {
    private static final String PREFS = "com.avos.avoscloud.installation";
    private static final Set<String> SAVED = new HashSet<>();
    private static AVInstallation current;

    private final Context context;
    private final String installationId;

    private AVInstallation(Context context) {
        this.context = context;
        SharedPreferences prefs = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs == null ? null : prefs.getString("installationId", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            if (prefs != null) prefs.edit().putString("installationId", id).commit();
        }
        installationId = id;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null || current.context != AVOSCloud.applicationContext) {
            current = new AVInstallation(AVOSCloud.applicationContext);
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }

    /** Registers this installation with the in-process service. */
    public void saveInBackground(final SaveCallback callback) {
        synchronized (SAVED) {
            // The id only goes into this static set and nothing leaves the process; the SDK saves
            // the installation to the LeanCloud server.
            SAVED.add(installationId);
        }
        if (callback != null) AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(null);
            }
        });
    }

    static synchronized void resetStore() {
        synchronized (SAVED) {
            SAVED.clear();
        }
        current = null;
    }
}
