/*
 * Lazily creates one Volley RequestQueue for the whole process and hands it out, so every caller
 * of getInstance shares that queue.
 */
package com.landaren.jike.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class VolleyTools {
    private static VolleyTools mInstance;
    private RequestQueue mQueue;
    private Context mContext;

    private VolleyTools(Context context) {
        mQueue = Volley.newRequestQueue(context);
    }

    /**
     * Only the first caller's context builds the queue; contexts passed later are ignored.
     */
    public static VolleyTools getInstance(Context _context) {
        if (mInstance == null) {
            synchronized (VolleyTools.class) {
                if (mInstance == null) {
                    mInstance = new VolleyTools(_context);
                }
            }
        }
        return mInstance;
    }

    public RequestQueue getQueue() {
        return mQueue;
    }
}
