/*
 * Shares one ACache, built from the JiKeApp instance, with implementors.
 */
package com.landaren.jike.util.port;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.util.ACache;

public interface IACache {
    ACache mACache = ACache.get(JiKeApp.getInstance());
}
