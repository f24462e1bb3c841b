// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.messages.AVIMImageMessage (`_lctype` -2, file in `_lcfile`, saved when sent).
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.im.v2.AVIMMessageField;
import com.avos.avoscloud.im.v2.AVIMMessageType;
import com.avos.avoscloud.im.v2.AVIMTypedMessage;

import java.util.Map;

@AVIMMessageType(type = -2)
public class AVIMImageMessage extends AVIMTypedMessage {
    @AVIMMessageField(name = "_lctext")
    private String text;
    @AVIMMessageField(name = "_lcfile")
    private AVFile file;

    public AVIMImageMessage() {
    }

    public AVIMImageMessage(AVFile file) {
        this.file = file;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getFileUrl() {
        return file == null ? null : file.getUrl();
    }

    public Map<String, Object> getFileMetaData() {
        return file == null ? null : file.getMetaData();
    }
}
