package com.landaren.jike.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.landaren.jike.ui.login.LoginActivity;

/**
 * Turns a failed reply (envelope code != 0) into the message shown to the user. A reply saying the
 * login is missing or expired gets one fixed message, by which checkoutErrCode recognises it later
 * (the errors passed along carry only the message).
 */
public class HttpErrorUtil {
    /** Envelope code for a missing, expired or guest-only token. */
    public static final int CODE_LOGIN_EXPIRED = 401;
    public static final String MSG_LOGIN_EXPIRED = "登录已过期，请重新登录";

    public static String requestError(int code, String msg) {
        if (code == CODE_LOGIN_EXPIRED) {
            return MSG_LOGIN_EXPIRED;
        }
        if (msg != null && !"".equals(msg)) {
            return msg;
        }
        return "请求失败(" + code + ")";
    }

    /** Opens the login screen when the message says the login has expired. */
    public static void checkoutErrCode(Context context, String message) {
        if (MSG_LOGIN_EXPIRED.equals(message)) {
            Intent intent = new Intent(context, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * True when the code means success; otherwise shows the error on decorView and returns false.
     * Static, so it also works through a presenter's unassigned HttpErrorUtil field.
     */
    public static boolean requestError(Context context, View decorView, int code) {
        if (code == 0) {
            return true;
        }
        String message = requestError(code, null);
        SnackbarUtil.getInstance().make(decorView, message, 0);
        checkoutErrCode(context, message);
        return false;
    }
}
