// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.callback.AVIMConversationCallback.
package com.avos.avoscloud.im.v2.callback;

import com.avos.avoscloud.im.v2.AVIMException;

public abstract class AVIMConversationCallback {
    public abstract void done(AVIMException e);
}
