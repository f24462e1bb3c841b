/*
 * Classes implementing this interface share one AddressProvider through mAddressProvider, fetched
 * from ContextManager once when the interface is initialized.
 */
package com.landaren.jike.provider.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.AddressProvider;

public interface IAddressProvider {
    public final AddressProvider mAddressProvider = ContextManager.getInstance()
            .get(AddressProvider.class);
}
