/*
 * Classes implementing this interface share one ServiceProvider through mServiceProvider, fetched
 * from ContextManager once when the interface is initialized.
 */
package com.landaren.jike.provider.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.ServiceProvider;

public interface IServiceProvider {
    public final ServiceProvider mServiceProvider=ContextManager.getInstance().get(ServiceProvider.class);
}
