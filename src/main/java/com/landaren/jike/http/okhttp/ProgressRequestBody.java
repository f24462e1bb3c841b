/*
 * Forwards the type and length of the wrapped body and, while writing, counts each chunk that
 * reaches the real sink and reports the running total to the listener.
 */
package com.landaren.jike.http.okhttp;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

/**
 * Wraps a request body and reports the bytes written to the listener.
 */
public class ProgressRequestBody extends RequestBody {
    private final RequestBody mRequestBody;
    private final ProgressRequestListener mListener;

    public ProgressRequestBody(RequestBody requestBody, ProgressRequestListener listener) {
        mRequestBody = requestBody;
        mListener = listener;
    }

    @Override
    public MediaType contentType() {
        return mRequestBody.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return mRequestBody.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        // The counter is new for each writeTo call, so a body written twice starts again at zero;
        // a length of 10000 written as 8192 then 1808 bytes reports 8192 with done false, then
        // 10000 with done true.
        BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
            private long mWritten;

            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                super.write(source, byteCount);
                mWritten += byteCount;
                if (mListener != null) {
                    mListener.onRequestProgress(mWritten, contentLength, mWritten == contentLength);
                }
            }
        });
        mRequestBody.writeTo(counting);
        // Pushes the bytes still held in the buffer through the counting sink; without it the last
        // chunk and the final report would be missing.
        counting.flush();
    }
}
