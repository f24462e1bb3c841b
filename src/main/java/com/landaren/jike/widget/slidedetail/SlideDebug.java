/*
 * Enables verbose slide logging only when the "slide" tag is loggable.
 */
package com.landaren.jike.widget.slidedetail;

import android.util.Log;

public class SlideDebug {
    public static final String TAG = "slide";
    public final static boolean DEBUG = Log.isLoggable(TAG, Log.VERBOSE);
}
