package com.landaren.jike.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * WeChat opens this screen with the result of a share; the app keeps no result, so it closes at
 * once and the user is back on the screen that shared.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
