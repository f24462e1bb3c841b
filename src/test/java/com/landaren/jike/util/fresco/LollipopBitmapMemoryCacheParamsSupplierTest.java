/*
 * Checks that LollipopBitmapMemoryCacheParamsSupplier sizes the bitmap cache from the memory
 * class, which paramsFor sets on the ActivityManager shadow before building a new supplier. The
 * expected sizes are 32 MB for 128, 6 MB for 48 and 4 MB for 16, with 56 entries at 128.
 */
package com.landaren.jike.util.fresco;

import android.app.ActivityManager;
import android.content.Context;

import com.facebook.common.util.ByteConstants;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

import com.landaren.jike.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LollipopBitmapMemoryCacheParamsSupplierTest {

    private MemoryCacheParams paramsFor(int memoryClassMb) {
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setMemoryClass(memoryClassMb);
        return new LollipopBitmapMemoryCacheParamsSupplier(am).get();
    }

    @Test
    public void cacheSizeFollowsTheMemoryClass() {
        assertEquals(32 * ByteConstants.MB, paramsFor(128).maxCacheSize);
        assertEquals(6 * ByteConstants.MB, paramsFor(48).maxCacheSize);
        assertEquals(4 * ByteConstants.MB, paramsFor(16).maxCacheSize);
        assertEquals(56, paramsFor(128).maxCacheEntries);
        assertFalse(RuntimeEnvironment.getApplication().getString(R.string.app_name).isEmpty());
    }
}
