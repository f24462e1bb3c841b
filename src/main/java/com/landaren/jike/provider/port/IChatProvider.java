/*
 * Implementers get one ChatProvider through mChatProvider, fetched from ContextManager once when
 * the interface is initialized.
 */
package com.landaren.jike.provider.port;

import com.landaren.jike.di.ContextManager;
import com.landaren.jike.provider.ChatProvider;

public interface IChatProvider {
    public final ChatProvider mChatProvider=ContextManager.getInstance().get(ChatProvider.class);
}
