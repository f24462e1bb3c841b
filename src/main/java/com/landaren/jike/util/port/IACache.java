package com.landaren.jike.util.port;

import com.avoscloud.chat.base.App;
import com.landaren.jike.util.ACache;

public interface IACache {
    /**
     * Interface fields are static and final, so this cache is created once, from the App instance.
     */
    ACache mACache = ACache.get(App.getInstance());
}
