// Stand-in for the LeanCloud SDK class com.avos.avoscloud.im.v2.AVIMException.
package com.avos.avoscloud.im.v2;

import com.avos.avoscloud.AVException;

public class AVIMException extends AVException {
    public AVIMException(int code, String message) {
        super(code, message);
    }
}
