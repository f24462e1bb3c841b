/*
 * Registers this device's push installation with the cloud service, through one instance created
 * on first use.
 */
package com.avoscloud.chat.service;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;

/**
 * Registers this device's installation so that pushes can reach it.
 */
public class PushManager {
    private static PushManager sInstance;

    public static synchronized PushManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushManager();
        }
        return sInstance;
    }

    public void init(Context context) {
        // Saves the current installation in the background. init returns at once and does not use
        // context.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e != null) {
                    // A failed save is only logged, and nothing retries it.
                    Log.e("PushManager", "installation not saved: " + e.getMessage());
                }
            }
        });
    }
}
