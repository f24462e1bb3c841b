package com.landaren.jike.ui.message.siglechat;

import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

/**
 * Transfer message (`_lctype` 10). Readers take the amount and the sender's nickname from
 * `_lcattrs`; the amount is also sent in its own field.
 */
@AVIMMessageType(type = 10)
public class AVIMAmountMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "amount")
    private String amount;

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
