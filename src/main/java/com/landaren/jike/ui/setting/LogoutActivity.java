/*
 * Holds an activity that only runs the base setup and sets no layout or views of its own.
 */
package com.landaren.jike.ui.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.ui.BaseActivity;

public class LogoutActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
