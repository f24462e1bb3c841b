/*
 * Collects device and system facts as strings from Build, Settings.Secure, TelephonyManager and
 * the display metrics, reaching the app context through JiKeApp. One lazily created instance
 * serves every caller and holds no state of its own.
 */
package com.landaren.jike.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.landaren.jike.JiKeApp;

/**
 * Facts about this device for the guest/login payload.
 */
public class DeviceUtil {
    private static DeviceUtil mDeviceUtil;

    private DeviceUtil() {
    }

    public static DeviceUtil getInstance() {
        // The instance is created on the first call and reused afterwards, since it holds nothing.
        if (mDeviceUtil == null) {
            mDeviceUtil = new DeviceUtil();
        }
        return mDeviceUtil;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(JiKeApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceName() {
        // Manufacturer and device code joined by a single space.
        return Build.MANUFACTURER + " " + Build.DEVICE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getSystemType() {
        return "android";
    }

    public String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    /** Name of the mobile network operator ("" without a SIM). */
    public String getOperator() {
        TelephonyManager tm = (TelephonyManager) JiKeApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // A null telephony service gives "" rather than null.
        return tm == null ? "" : tm.getNetworkOperatorName();
    }

    /** Screen size as "widthxheight" in pixels. */
    public String getResolution() {
        DisplayMetrics dm = JiKeApp.getContext().getResources().getDisplayMetrics();
        // Width 1080 and height 1920 give "1080x1920".
        return dm.widthPixels + "x" + dm.heightPixels;
    }
}
