/*
 * Callback that reports download progress as bytes read against the total length, with a flag set
 * once finished.
 */
package com.landaren.jike.http.okhttp;

public interface ProgressResponseListener {

    public void onResponseProgress(long bytesRead, long contentLength, boolean done);

}
