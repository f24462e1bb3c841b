package com.landaren.jike.util;

import android.util.DisplayMetrics;

/**
 * Screen metrics, filled in by the activities (initMetric), for dp to px and screen sizes; until then (a screen
 * opened without StartActivity, e.g. from a notification) the system's display metrics.
 */
public class MetricUtil {
    private static MetricUtil mMetricUtil;
    private DisplayMetrics mMetrics;

    private MetricUtil() {
        mMetrics = android.content.res.Resources.getSystem().getDisplayMetrics();
    }

    public static MetricUtil getInstance() {
        if (mMetricUtil == null) {
            mMetricUtil = new MetricUtil();
        }
        return mMetricUtil;
    }

    public void initMetric(DisplayMetrics metrics) {
        mMetrics = metrics;
    }

    public DisplayMetrics getmMetrics() {
        return mMetrics;
    }

    public int dp2px(float dp) {
        return (int) (dp * mMetrics.density + 0.5f);
    }

    public int getWidthPx() {
        return mMetrics.widthPixels;
    }

    public int getHeightPx() {
        return mMetrics.heightPixels;
    }

    /** Height of a full-width view with the given width:height ratio. */
    public static int getHeightByRatio(int width, int height) {
        return getInstance().getWidthPx() * height / width;
    }
}
