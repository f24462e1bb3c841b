package com.landaren.jike.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.content.ContextCompat;
import android.util.Base64;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.geo.Gps;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import rx.Observable;
import rx.functions.Action1;

/**
 * Keeps the latest location fix and encodes it (AES, then Base64) for the "pin" request header.
 */
public class LocationUtil {
    /** AES-128 key shared with the backend for the pin header. */
    private static final byte[] GEO_KEY = "jike.geo.aes.key".getBytes(Charset.forName("UTF-8"));
    private static LocationUtil mLocationUtil;

    private LocationInfo mLocationInfo;
    private LocationInfo mEncodedInfo;
    private boolean mHasGeo;
    private boolean mFailLocation;
    private boolean mClose;
    private boolean mRetry;

    /** A fix: WGS-84 coordinates and when it was taken (epoch ms). */
    public class LocationInfo {
        public Gps location;
        public long locationTime;
    }

    private LocationUtil() {
    }

    public static LocationUtil getInstance() {
        if (mLocationUtil == null) {
            mLocationUtil = new LocationUtil();
        }
        return mLocationUtil;
    }

    public static boolean ismHasPermissions() {
        return ContextCompat.checkSelfPermission(JiKeApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(JiKeApp.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Takes a new fix for the geo header and keeps it as the latest one. */
    public Observable<LocationInfo> getAesGeo() {
        mClose = false;
        return AmapUtil.getInstance().startLocation().doOnNext(new Action1<LocationInfo>() {
            @Override
            public void call(LocationInfo locationInfo) {
                mLocationInfo = locationInfo;
            }
        });
    }

    /** Whether the latest fix differs from the one last encoded. */
    public boolean locationIsChange() {
        if (mLocationInfo == null) {
            return false;
        }
        return mEncodedInfo == null
                || mEncodedInfo.location.getWgLat() != mLocationInfo.location.getWgLat()
                || mEncodedInfo.location.getWgLon() != mLocationInfo.location.getWgLon();
    }

    /**
     * The pin header value. With changed, the latest fix is encoded and saved; otherwise the value
     * saved last is returned ("" when there is none).
     */
    public String locationToAESBase64(boolean changed) {
        if (changed && mLocationInfo != null) {
            Gps gps = mLocationInfo.location;
            String plain = String.format(Locale.US, "{\"coordinates\":[%.6f,%.6f],\"time\":%d}",
                    gps.getWgLon(), gps.getWgLat(), mLocationInfo.locationTime);
            String geo = encrypt(plain);
            AppConfig.getInstance().saveConfig("geo", geo);
            JiKeApp.mGlobalGeo = geo;
            mEncodedInfo = mLocationInfo;
            return geo;
        }
        String geo = AppConfig.getInstance().getGeo();
        return geo == null ? "" : geo;
    }

    /** AES/CBC/PKCS5 with a random IV; Base64 of IV + cipher text. */
    private static String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(GEO_KEY, "AES"), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(Charset.forName("UTF-8")));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Metres from the latest fix to the point; 0 without a fix. */
    public float getDistance(double lat, double lng) {
        if (mLocationInfo == null) {
            return 0f;
        }
        float[] results = new float[1];
        Location.distanceBetween(mLocationInfo.location.getWgLat(), mLocationInfo.location.getWgLon(), lat, lng, results);
        return results[0];
    }

    public boolean getLocationIsSuccess() {
        return mLocationInfo != null;
    }

    public boolean isHasGeo() {
        return mHasGeo;
    }

    public void setHasGeo(boolean hasGeo) {
        mHasGeo = hasGeo;
    }

    public boolean isFailLocation() {
        return mFailLocation;
    }

    public void setFailLocation(boolean failLocation) {
        mFailLocation = failLocation;
    }

    public boolean isClose() {
        return mClose;
    }

    public void setClose(boolean close) {
        mClose = close;
    }

    public boolean isRetry() {
        return mRetry;
    }

    public void setRetry(boolean retry) {
        mRetry = retry;
    }
}
