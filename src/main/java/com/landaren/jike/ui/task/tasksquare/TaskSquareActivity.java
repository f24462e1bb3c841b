/*
 * Shows the task square, a list of tasks loaded through a presenter, where tapping a task opens
 * its detail page. onCreate builds the presenter over the task repository and creates the list
 * adapter. initView then wires up the list and asks the presenter to load. The presenter answers
 * through two callbacks: putItems fills the adapter, and turnToTaskDetail starts
 * TaskDetailActivity with the task id. onDestroy unsubscribes the presenter.
 */
package com.landaren.jike.ui.task.tasksquare;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.TaskSquareAdapter;
import com.landaren.jike.domain.task.TaskRepository;
import com.landaren.jike.domain.task.local.TaskLocalDataSource;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.remote.TaskRemoteDataSource;
import com.landaren.jike.presenter.task.TaskSquarePresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;

import java.util.List;

/**
 * 任务广场
 */
public class TaskSquareActivity extends BaseActivity implements 
        TaskSquareContract.View {

    private ListView mTasksView;
    private TaskSquareAdapter mTaskAdapter;
    private TaskSquareContract.Presenter mPresenter;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_square_list);
        mPresenter = new TaskSquarePresenter(this, mDecorView,
                TaskRepository.getInstance(TaskRemoteDataSource.getInstance(),
                        TaskLocalDataSource.getInstance()),
                this);
        mTaskAdapter = new TaskSquareAdapter(mContext, R.layout.task_square_item);
        // This runs last because initView attaches the adapter and calls the presenter, so both
        // must already exist.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.unsubscribe();
    }

    @Override
    public void putItems(@NonNull List<Task> taskSquares) {
        mTaskAdapter.putItems(taskSquares);

    }

    @Override
    public void turnToTaskDetail(@NonNull String tid) {
        Intent intent = new Intent(this, TaskDetailActivity.class);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }

    @Override
    public void setPresenter(@NonNull TaskSquareContract.Presenter presenter) {

    }

    public void initView() {
        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.task_square_title);
        setNormalTitle(titleView, "任务广场");
        mTasksView = (ListView) findViewById(R.id.task_square_list);
        mTasksView.setAdapter(mTaskAdapter);
        mTasksView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's item is the Task itself. A null item is skipped; otherwise only
                // its tid goes to the presenter, which handles the tap from there.
                Task taskSquare = (Task) parent.getItemAtPosition(position);
                if (taskSquare != null) {
                    mPresenter.onClickItem(taskSquare.tid);
                }
            }
        });
        // Loading starts only after the adapter is attached, so the items the presenter puts land
        // in a list that is already on screen.
        mPresenter.getTasksFromSquare();
    }
}
