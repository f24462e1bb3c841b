package com.landaren.jike.util.fresco;

import android.app.ActivityManager;
import android.os.Build;

import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

/**
 * Supplies built-in default parameters for Bitmap memory cache.
 */
public class LollipopBitmapMemoryCacheParamsSupplier implements Supplier<MemoryCacheParams> {

    private ActivityManager activityManager;

    public LollipopBitmapMemoryCacheParamsSupplier(ActivityManager activityManager) {
        this.activityManager = activityManager;
    }

    @Override
    public MemoryCacheParams get() {
        // Entry cap is 56 on API 21 and above and 256 below; the byte cap comes from
        // getMaxCacheSize.
        final int MAX_CACHE_ENTRIES;
        if (Build.VERSION.SDK_INT >= 21) {
            MAX_CACHE_ENTRIES = 56;
        } else {
            MAX_CACHE_ENTRIES = 256;
        }

        int maxCacheSize = getMaxCacheSize();
        // The three Integer.MAX_VALUE arguments leave the eviction queue size, eviction queue
        // entries and single entry size unbounded.
        return new MemoryCacheParams(maxCacheSize, MAX_CACHE_ENTRIES, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Gets the max cache size to use based on the memory class of the device.
     */
    private int getMaxCacheSize() {
        // memory class of the app in bytes
        int maxMemory = Math.min(activityManager.getMemoryClass() * ByteConstants.MB, Integer.MAX_VALUE);
        // A memory class of 128 MB gives a 32 MB cache; 48 MB gives 6 MB.
        if (maxMemory < 32 * ByteConstants.MB) {
            return 4 * ByteConstants.MB;
        } else if (maxMemory < 64 * ByteConstants.MB) {
            return 6 * ByteConstants.MB;
        } else if (Build.VERSION.SDK_INT <= 9) {
            return 8 * ByteConstants.MB;
        } else {
            return maxMemory / 4;
        }
    }

}
