/*
 * Subclass of the chat library's ChatRoomActivity that adds nothing and inherits all its behavior.
 */
package com.landaren.jike.ui.activity;

import com.avoscloud.chat.ui.chat.ChatRoomActivity;

public class JiKeChatActivity extends ChatRoomActivity {
}
