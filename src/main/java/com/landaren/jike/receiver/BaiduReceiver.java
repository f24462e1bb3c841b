/*
 * Turns Baidu map SDK broadcasts into short toasts. The action "permission check error" shows the
 * map-key error text, and "network error" asks the user to check the network. Any other action is
 * ignored.
 */
package com.landaren.jike.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.landaren.jike.R;

/**
 * 百度地图SDK中错误的反馈
 */
public class BaiduReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        String s = intent.getAction();

        if (s.equals("permission check error")) {
            Toast.makeText(context, context.getString(R.string.chat_location_mapKeyErrorTips), Toast.LENGTH_SHORT).show();
        }
        else if (s.equals("network error")) {
            Toast.makeText(context, context.getString(R.string.chat_pleaseCheckNetwork), Toast.LENGTH_SHORT).show();
        }
    }

}
