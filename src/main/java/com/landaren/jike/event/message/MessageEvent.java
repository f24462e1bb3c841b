/*
 * Event pairing any instant-messaging message with its conversation. The public fields are set by
 * the constructor.
 */
package com.landaren.jike.event.message;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

public class MessageEvent {

    public MessageEvent(AVIMMessage msg,AVIMConversation conv) {
        message = msg;
        conversation = conv;
    }

    public AVIMMessage message;
    public AVIMConversation conversation;

}
