// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMMessageHandler: receives messages delivered to an open client.
package com.avos.avoscloud.im.v2;

public abstract class AVIMMessageHandler {
    public abstract void onMessage(AVIMMessage message, AVIMConversation conversation, AVIMClient client);

    public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
    }
}
