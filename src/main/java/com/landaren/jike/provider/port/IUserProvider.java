/*
 * Implementers get one UserProvider through mUserProvider, fetched from ContextManager once when
 * the interface is initialized.
 */
package com.landaren.jike.provider.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.UserProvider;

public interface IUserProvider  {
    public final UserProvider mUserProvider = ContextManager.getInstance().get(UserProvider.class);
}
