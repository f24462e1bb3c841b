// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.messages.AVIMLocationMessage (`_lctype` -5, point in `_lcloc`).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVGeoPoint;
import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

@AVIMMessageType(type = -5)
public class AVIMLocationMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lctext")
    private String text;
    @AVIMMessageField(name = "_lcloc")
    private AVGeoPoint location;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public AVGeoPoint getLocation() {
        return location;
    }

    public void setLocation(AVGeoPoint location) {
        this.location = location;
    }
}
