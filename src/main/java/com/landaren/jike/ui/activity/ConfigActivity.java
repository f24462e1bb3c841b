/*
 * Builds a two-button settings screen in code and routes both clicks through the activity's own
 * onClick, which tells the buttons apart by comparing the view against the stored fields. The
 * about button opens AboutActivity, and the logout button hands off to mUserProvider.
 */
package com.landaren.jike.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.provider.port.IUserProvider;

/**
 * Settings of the signed-in user: the about page and signing out.
 */
public class ConfigActivity extends BaseActivity implements IUserProvider {
    private Button mAboutBtn;
    private Button mLogoutBtn;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle("设置");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mAboutBtn = new Button(this);
        mAboutBtn.setText("关于");
        mLogoutBtn = new Button(this);
        mLogoutBtn.setText("退出登录");
        root.addView(mAboutBtn);
        root.addView(mLogoutBtn);
        setContentView(root);
    }

    @Override
    protected void setListeners() {
        // Both buttons share this activity as their listener, so onClick must compare views
        // against these fields. This relies on initView having created the buttons already;
        // otherwise setOnClickListener would be called on null.
        mAboutBtn.setOnClickListener(this);
        mLogoutBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mAboutBtn) {
            startActivity(AboutActivity.class);
        } else if (v == mLogoutBtn) {
            // clears the saved login and returns to the phone entry screen
            mUserProvider.reEnter();
        }
    }
}
