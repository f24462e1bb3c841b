/*
 * Shows two role buttons built in code. A tap on either one forwards to the next guide screen and
 * finishes this one, so pressing back does not return to the role choice.
 */
package com.landaren.jike.ui.activity.guide;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.landaren.jike.base.BaseActivity;

/**
 * First step of the guide for a new account: the user goes on to BasicInfoActivity, a service
 * provider to CompleteInfoActivity.
 */
public class ChooseRoleActivity extends BaseActivity {
    private Button mUserBtn;
    private Button mProviderBtn;

    @Override
    protected void initView(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mUserBtn = new Button(this);
        mUserBtn.setText("我是用户，找服务");
        mProviderBtn = new Button(this);
        mProviderBtn.setText("我是服务商，提供服务");
        root.addView(mUserBtn);
        root.addView(mProviderBtn);
        setContentView(root);
    }

    @Override
    protected void setListeners() {
        mUserBtn.setOnClickListener(this);
        mProviderBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any view other than the user button, in practice the provider button, leads to
        // CompleteInfoActivity. finish() then removes this step from the back stack.
        startActivity(v == mUserBtn ? BasicInfoActivity.class : CompleteInfoActivity.class);
        finish();
    }
}
