/*
 * Hosts the task-release screen: it reads any prefilled task values from the launching Intent,
 * attaches a TaskReleaseFragment holding them, and builds a TaskReleasePresenter. The presenter
 * receives this activity, a TaskRepository built from the remote and local task sources, the
 * fragment as its view and mDecorView. The request-code constants identify the address-picker and
 * explanation screens this flow opens for a result.
 */
package com.landaren.jike.ui.task.release;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.domain.task.TaskRepository;
import com.landaren.jike.domain.task.local.TaskLocalDataSource;
import com.landaren.jike.domain.task.remote.TaskRemoteDataSource;
import com.landaren.jike.presenter.task.TaskReleasePresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;

/*
 * 发布任务
 */

public class TaskReleaseActivity extends BaseActivity {
    /**
     * 请求跳转到选择地址代码
     */
    public static final int ADDRESS_RESULT_CODE = 1;
    /**
     * 请求跳转到填写说明代码
     */
    public static final int EXPLAIN_CODE = 3;
    private TaskReleaseFragment mTaskReleaseFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the system UI before the layout is set, so the content is laid out for the full
        // screen from the start.
        hideSystemUi();
        setContentView(R.layout.task_release_activity);
        // 读取传入的任务信息
        String taskContent = null;
        Address address = null;
        long time = 0;
        // Missing extras fall back to these defaults, except ng, which defaults to 1 when read
        // from an Intent without it.
        int ng = 0;
        String fee = null;
        Intent intent = getIntent();
        if(intent!=null){
            taskContent = intent.getStringExtra("task_name");
            // getParcelableExtra returns null when no address was passed, and the fragment is
            // created with that null.
            address = (Address) intent.getParcelableExtra("address");
            time =intent.getLongExtra("time",0);
            ng = intent.getIntExtra("ng",1);
            fee = intent.getStringExtra("fee");
        }
        //  添加Fragment并实例化
        mTaskReleaseFragment = (TaskReleaseFragment) getSupportFragmentManager().findFragmentById(R.id.task_release_fragment);
        // After a configuration change the fragment manager already holds the fragment, so reusing
        // it avoids adding a second copy into the same container.
        if (mTaskReleaseFragment == null) {
            mTaskReleaseFragment = TaskReleaseFragment.newInstance(taskContent,address,time,ng,fee);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), mTaskReleaseFragment, R.id.task_release_fragment);
        }
        // 添加presenter
        new TaskReleasePresenter(this,
                TaskRepository.getInstance(TaskRemoteDataSource.getInstance(),TaskLocalDataSource.getInstance()),
                mTaskReleaseFragment,
                mDecorView);
    }
}
