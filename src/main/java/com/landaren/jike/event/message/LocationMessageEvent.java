/*
 * Event pairing an instant-messaging location message with the conversation it belongs to. Both
 * public fields are set once by the constructor.
 */
package com.landaren.jike.event.message;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;

public class LocationMessageEvent {

    public LocationMessageEvent(AVIMLocationMessage msg, AVIMConversation conv) {
        avimLocationMessage = msg;
        avimConversation = conv;
    }

    public AVIMLocationMessage avimLocationMessage;
    public AVIMConversation avimConversation;
}
