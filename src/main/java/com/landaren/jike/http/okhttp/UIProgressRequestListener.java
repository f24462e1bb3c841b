/*
 * Moves each progress report from the thread writing the body onto the main looper, where
 * subclasses receive it in onUIRequestProgress.
 */
package com.landaren.jike.http.okhttp;

import android.os.Handler;
import android.os.Looper;

/**
 * Upload progress listener whose callback runs on the main thread.
 */
public abstract class UIProgressRequestListener implements ProgressRequestListener {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onRequestProgress(final long bytesWritten, final long contentLength, final boolean done) {
        // Each post carries its own copy of the three values, so reports arrive in order and
        // unchanged.
        sMainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUIRequestProgress(bytesWritten, contentLength, done);
            }
        });
    }

    public abstract void onUIRequestProgress(long bytesWritten, long contentLength, boolean done);
}
