package com.landaren.jike.wxapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Only calls super and sets no content view, so it shows an empty window and never finishes
 * itself.
 */
public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
