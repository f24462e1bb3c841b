/*
 * Classes implementing this interface share one ChannelProvider through mChannelProvider, fetched
 * from ContextManager once when the interface is initialized.
 */
package com.landaren.jike.provider.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.ChannelProvider;

public interface IChannelProvider {
    public final ChannelProvider mChannelProvider=ContextManager.getInstance().get(ChannelProvider.class);
}
