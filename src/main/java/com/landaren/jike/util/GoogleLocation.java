package com.landaren.jike.util;

import android.location.LocationListener;
import android.location.LocationManager;

/**
 * The system location service as a second source of fixes; callers shut it down once a fix has
 * been read.
 */
public class GoogleLocation {
    private static GoogleLocation mGoogleLocation;
    /** Set while this source is receiving updates. */
    private LocationManager mManager;
    private LocationListener mListener;

    private GoogleLocation() {
    }

    public static GoogleLocation getInstance() {
        if (mGoogleLocation == null) {
            mGoogleLocation = new GoogleLocation();
        }
        return mGoogleLocation;
    }

    /** Stops the updates of this source, if it is running. */
    public void closeLocation() {
        if (mManager != null && mListener != null) {
            mManager.removeUpdates(mListener);
        }
        mManager = null;
        mListener = null;
    }
}
