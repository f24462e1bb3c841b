/*
 * Callback that reports upload progress as bytes written against the total length, with a flag set
 * once finished.
 */
package com.landaren.jike.http.okhttp;

public interface ProgressRequestListener {

    public void onRequestProgress(long bytesWritten, long contentLength, boolean done);

}
