package com.landaren.jike.domain.message;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.domain.user.User;

/**
 * Pairs a conversation's last AVIMMessage with a User record.
 */
public class ConversationAttr {

    public AVIMMessage last_message;
    public User user_info;
}
