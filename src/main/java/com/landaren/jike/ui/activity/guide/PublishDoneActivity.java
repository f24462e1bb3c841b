/*
 * Shows the screen after a task is published, with the task id taken from the "taskId" extra. The
 * confirm and close buttons both open MainActivity and finish. Cancel asks the task provider to
 * cancel the task. It returns home only when the reply code is "0"; otherwise it shows a toast and
 * stays.
 */
package com.landaren.jike.ui.activity.guide;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.request.UpdateTaskRequest;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.provider.port.ITaskProvider;
import com.landaren.jike.ui.activity.MainActivity;

public class PublishDoneActivity extends BaseActivity implements ITaskProvider {

    ImageButton mBackIb;

    UpdateTaskRequest mCancelRequest;

    /**
     * Set to -1 when the extra is missing; the cancel button then does nothing.
     */
    int taskId;
    public static final String TASK_ID = "taskId";


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_publish_done);
    }

    @Override
    protected void findViews() {
        mBackIb = getViewById(R.id.ib_back);
        mBackIb.setImageResource(R.drawable.ico_nav_close);
    }

    @Override
    protected void setListeners() {
        getViewById(R.id.btn_submit).setOnClickListener(this);
        getViewById(R.id.tv_cancel).setOnClickListener(this);
        mBackIb.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mBackIb.setImageResource(R.drawable.ico_nav_close);
        taskId = getIntent().getIntExtra(TASK_ID, -1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                okAndJump();
                break;
            case R.id.ib_back:
                // Closing behaves the same as confirming: the task stays published and the user
                // returns to the main screen.
                startActivity(new Intent(PublishDoneActivity.this, MainActivity.class));
                finish();
                break;
            case R.id.tv_cancel:
                cancelTask();
                break;
            default:
                break;
        }
    }

    // 发布任务成功后跳转到首页
    private void okAndJump() {
        startActivity(new Intent(PublishDoneActivity.this, MainActivity.class));
        finish();
    }

    // 取消任务并返回主页
    private void cancelTask() {
        // With no task id, no request is sent and the user gets no feedback.
        if (taskId != -1) {
            mTaskProvider.cancel(taskId, new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse msg, Object model, VolleyError error) {
                    // On any other code the screen stays open so the user can try the cancellation
                    // again.
                    if ("0".equals(msg.code)) {
                        Intent intent = new Intent(PublishDoneActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "取消失败!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
