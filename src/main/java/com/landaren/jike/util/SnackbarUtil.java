package com.landaren.jike.util;

import android.support.design.widget.Snackbar;
import android.view.View;

/**
 * Shows short messages at the bottom of a screen.
 */
public class SnackbarUtil {
    private static SnackbarUtil mSnackbarUtil;

    private SnackbarUtil() {
    }

    public static SnackbarUtil getInstance() {
        if (mSnackbarUtil == null) {
            mSnackbarUtil = new SnackbarUtil();
        }
        return mSnackbarUtil;
    }

    /**
     * @param duration a Snackbar duration: 0 is LENGTH_LONG, -1 LENGTH_SHORT
     */
    public void make(View view, String text, int duration) {
        Snackbar.make(view, text, duration).show();
    }
}
