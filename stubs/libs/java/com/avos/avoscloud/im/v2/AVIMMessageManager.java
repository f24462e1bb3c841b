// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMMessageManager: message handlers and typed-message classes.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.im.v2.messages.AVIMImageMessage;
import com.avos.avoscloud.im.v2.messages.AVIMLocationMessage;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AVIMMessageManager {
    private static final Map<Class<?>, AVIMMessageHandler> HANDLERS = new HashMap<>();
    private static final Map<Integer, Class<? extends AVIMTypedMessage>> TYPES = new HashMap<>();
    private static AVIMMessageHandler defaultHandler;

    static {
        // Only the text, image and location classes are registered here, so audio, video or file
        // content parses as a plain AVIMMessage; the LeanCloud SDK registers its audio, video and
        // file message classes as well.
        registerAVIMMessageType(AVIMTextMessage.class);
        registerAVIMMessageType(AVIMImageMessage.class);
        registerAVIMMessageType(AVIMLocationMessage.class);
    }

    /** The handler gets the messages of this class and its subclasses (the most specific registered class wins). */
    public static synchronized void registerMessageHandler(Class<? extends AVIMMessage> clazz, AVIMMessageHandler handler) {
        HANDLERS.put(clazz, handler);
    }

    /** Gets the messages no class handler takes. */
    public static synchronized void registerDefaultMessageHandler(AVIMMessageHandler handler) {
        defaultHandler = handler;
    }

    public static synchronized void registerAVIMMessageType(Class<? extends AVIMTypedMessage> clazz) {
        TYPES.put(clazz.getAnnotation(AVIMMessageType.class).type(), clazz);
    }

    /** Builds the message a client receives from the stored one: the class registered for `_lctype`, else a plain AVIMMessage. */
    static AVIMMessage parse(AVIMMessage wire) {
        Class<? extends AVIMTypedMessage> clazz = null;
        if (wire.getContent() != null) {
            try {
                JSONObject json = new JSONObject(wire.getContent());
                if (json.has("_lctype")) {
                    synchronized (AVIMMessageManager.class) {
                        clazz = TYPES.get(json.getInt("_lctype"));
                    }
                }
            } catch (JSONException e) {
                clazz = null;
            }
        }
        AVIMMessage message;
        try {
            message = clazz == null ? new AVIMMessage() : clazz.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        message.setContent(wire.getContent());
        message.copyMeta(wire);
        return message;
    }

    static void dispatch(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {
        AVIMMessageHandler handler = null;
        synchronized (AVIMMessageManager.class) {
            for (Class<?> c = message.getClass(); handler == null && c != null; c = c.getSuperclass()) handler = HANDLERS.get(c);
            if (handler == null) handler = defaultHandler;
        }
        if (handler != null) handler.onMessage(message, conversation, client);
    }
}
