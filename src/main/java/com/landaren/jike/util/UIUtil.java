package com.landaren.jike.util;

import android.app.Activity;
import android.util.DisplayMetrics;

import com.landaren.jike.JiKeApp;

/**
 * Screen helpers (older screens and image URLs).
 */
public class UIUtil {

    /** {width, height} of the screen in pixels. */
    public static int[] getScreenSize(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Density bucket of this screen (mdpi ... xxxhdpi), the image style an image URL asks for. */
    public static String getDpi() {
        int dpi = JiKeApp.getContext().getResources().getDisplayMetrics().densityDpi;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return "mdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_HIGH) {
            return "hdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XHIGH) {
            return "xhdpi";
        } else if (dpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return "xxhdpi";
        }
        return "xxxhdpi";
    }

    /** Size suffix of an image style: large or small image. */
    public static String isLagerImage(boolean isLager) {
        return isLager ? "_large" : "_small";
    }
}
