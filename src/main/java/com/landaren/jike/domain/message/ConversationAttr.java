/*
 * Attaches the last AVIMMessage and a user Profile to a conversation.
 */
package com.landaren.jike.domain.message;

import com.avos.avoscloud.im.v2.AVIMMessage;
import com.landaren.jike.domain.account.user.Profile;

public class ConversationAttr {

    public AVIMMessage last_message;
    public Profile user_info;
}
