/*
 * Lets a component receive the chat conversation it should work on.
 */
package com.landaren.jike.ui.message;

import com.avos.avoscloud.im.v2.AVIMConversation;

public interface IConver {
    void setConversation(AVIMConversation conversation);
}
