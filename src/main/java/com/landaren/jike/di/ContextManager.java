/*
 * Process-wide holder of a dependency-injecting factory. init builds the single instance once,
 * registering the given Context and a fixed set of provider, manager and cache classes. get then
 * returns any registered type through that factory. getInstance must follow an init call, or it
 * throws.
 */
package com.landaren.jike.di;

import android.content.Context;

import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.provider.AddressProvider;
import com.landaren.jike.provider.ChannelProvider;
import com.landaren.jike.provider.ChatProvider;
import com.landaren.jike.provider.ServiceProvider;
import com.landaren.jike.provider.StatisticsProvider;
import com.landaren.jike.provider.TaskProvider;
import com.landaren.jike.provider.UserProvider;

public class ContextManager {
    private static ContextManager manager;
    private DependencyInjectingObjectFactory factory;

    /**
     * Only the first call's context is kept; later calls return the existing instance and ignore
     * their argument.
     */
    public static ContextManager init(Context context) {
        if (manager == null) {
            manager = new ContextManager(context);
        }
        return manager;
    }

    public static ContextManager getInstance() {
        if (manager == null) throw new RuntimeException("INIT CONTEXT MANAGER FIRST");
        return manager;
    }

    private ContextManager(Context context) {
        factory = new DependencyInjectingObjectFactory();
        // The Context is registered before the providers, so it is already in the factory before
        // any provider class is added.
        factory.registerImplementationObject(Context.class, context);
        registerProvider(UserProvider.class);
        registerProvider(ChatProvider.class);
        registerProvider(AddressProvider.class);
        registerProvider(TaskProvider.class);
        registerProvider(ServiceProvider.class);
        registerProvider(ChannelProvider.class);
        registerProvider(DialogManager.class);
        registerProvider(StatisticsProvider.class);
        registerProvider(LocationCache.class);
    }

    /**
     * Registers the class as its own implementation, as a singleton.
     */
    private <T> void registerProvider(Class<T> cls) {
        factory.registerSingletonImplementationClass(cls, cls);
    }

    public <T> T get(Class<T> cls) {
        return factory.getObject(cls);
    }
}
