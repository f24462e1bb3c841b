/*
 * Event wrapping an insertion-ordered set of unread chat messages. The constructor keeps the set
 * by reference.
 */
package com.landaren.jike.event.message;

import com.landaren.jike.domain.message.model.ChatMessage;

import java.util.LinkedHashSet;

public class UnReadMessage {

    public UnReadMessage(LinkedHashSet<ChatMessage> chatMessages) {
        mChatMessages = chatMessages;
    }

    public LinkedHashSet<ChatMessage> mChatMessages;
}
