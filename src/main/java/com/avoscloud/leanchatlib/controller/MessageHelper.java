package com.avoscloud.leanchatlib.controller;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;
import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

public class MessageHelper {
    /**
     * One line for a notification: the text of a text message, a tag for other kinds.
     */
    public static CharSequence outlineOfMsg(AVIMTypedMessage msg) {
        if (msg instanceof AVIMTextMessage) {
            return ((AVIMTextMessage) msg).getText();
        } else if (msg instanceof AVIMImageMessage) {
            return "[图片]";
        } else if (msg instanceof AVIMLocationMessage) {
            return "[位置]";
        }
        return "[消息]";
    }
}
