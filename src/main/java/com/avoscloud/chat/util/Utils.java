/*
 * Shows a short toast from a string or a string resource, with the application as context, so code
 * without an activity can call it.
 */
package com.avoscloud.chat.util;

import android.widget.Toast;

import com.landaren.jike.JiKeApp;

public class Utils {
    public static void toast(String text) {
        Toast.makeText(JiKeApp.getInstance(), text, Toast.LENGTH_SHORT).show();
    }

    public static void toast(int resId) {
        Toast.makeText(JiKeApp.getInstance(), resId, Toast.LENGTH_SHORT).show();
    }
}
