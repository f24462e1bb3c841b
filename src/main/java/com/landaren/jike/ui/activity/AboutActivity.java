/*
 * Shows the static About screen: it inflates activity_about, titles the shared header, swaps in
 * the back icon, hides the add button, and leaves the screen when back is tapped.
 */
package com.landaren.jike.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;

public class AboutActivity extends BaseActivity {

    private ImageButton mBackBtn;

    private TextView mTitleTv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void findViews() {
        // The header's title TextView has the id publish, so that id is looked up here.
        mTitleTv = getViewById(R.id.publish);
        mBackBtn = getViewById(R.id.ib_back);
    }

    @Override
    protected void setListeners() {
        mBackBtn.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mTitleTv.setText("关于");
        mBackBtn.setImageResource(R.drawable.ico_nav_back);
        findViewById(R.id.ib_add).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }
}
