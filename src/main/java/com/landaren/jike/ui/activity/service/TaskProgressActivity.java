/*
 * Sets the task progress screen's layout, then looks up its list, the two portrait and name views,
 * and the price and task text views, and keeps them in fields. Nothing is filled in yet.
 */
package com.landaren.jike.ui.activity.service;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;

public class TaskProgressActivity extends BaseActivity {

    /**
     * listView用于显示任务执行的进度列表
     */
    private ListView mListView;
    /**
     * ImageView，TextView：四个，任务发布者和处理者的头像和用户名
     */
    private ImageView mPortraitIv1, mPortraitIv2;
    private TextView mNameTv1, mNameTv2;

    /**
     * TextView：两个，表示任务报酬和任务内容
     */
    private TextView mPriceTv, mTaskTv;

    @Override
    protected void initView(Bundle savedInstanceState) {
        // Inflates the layout whose ids findViews looks up.
        setContentView(R.layout.activity_task_progress);
    }

    @Override
    protected void findViews() {
        // Each lookup is cast to its view type, so each id must belong to a view of that type in
        // activity_task_progress.
        mListView = (ListView) getViewById(R.id.listView);

        mPortraitIv1 = (ImageView) getViewById(R.id.iv_person1);
        mPortraitIv2 = (ImageView) getViewById(R.id.iv_person2);

        mNameTv1 = (TextView) getViewById(R.id.tv_person1);
        mNameTv2 = (TextView) getViewById(R.id.tv_person2);

        mPriceTv = (TextView) getViewById(R.id.tv_pay);

        mTaskTv = (TextView) getViewById(R.id.tv_task);
    }
}
