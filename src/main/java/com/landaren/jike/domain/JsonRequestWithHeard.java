package com.landaren.jike.domain;

/**
 * Stores a pin flag and a header object set by the caller.
 */
public class JsonRequestWithHeard {
    private boolean mIsPin;

    public void setIsPin(boolean pin) {
        mIsPin = pin;
    }

    private Hearder mHearder;

    public void setHearder(Hearder header) {
        mHearder = header;
    }

}
