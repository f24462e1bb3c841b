/*
 * Fragment that shows either the tasks the user released or the tasks the user accepted, chosen by
 * the TASK_TYPE argument. initView reads that argument, builds two list views (current tasks and a
 * history list with a hidden header), and creates a MineTaskPresenter that calls back through the
 * MineTasksContract.View methods. The presenter is subscribed in onResume and unsubscribed in
 * onPause. Tapping any item with a tid opens TaskDetailActivity. When there is nothing to show,
 * showEmpty swaps the whole scroll container for an empty view whose tip text depends on the task
 * type.
 */
package com.landaren.jike.ui.fragment.task;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.TaskListAdapter;
import com.landaren.jike.domain.task.TaskRepository;
import com.landaren.jike.domain.task.local.TaskLocalDataSource;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.remote.TaskRemoteDataSource;
import com.landaren.jike.presenter.task.MineTaskPresenter;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.task.all.MineTasksContract;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.view.FixListView;

import java.util.List;

public class TaskListOfReleaseFragment extends BaseFragment implements MineTasksContract.View {

    /**
     * Accepted values for the TASK_TYPE argument; initView and initEmptyView compare against them.
     */
    public static final String ACCEPTION_TASK = "acception_task";
    public static final String RELEASE_TASK = "release_task";

    /**
     * Bundle key under which callers pass RELEASE_TASK or ACCEPTION_TASK.
     */
    public static final String TASK_TYPE = "task_type";

    private ScrollView mParentView;
    private FixListView mReleaseTaskListView;
    private FixListView mHistoryListView;
    private LinearLayout mHistoryHead;
    private RelativeLayout mEmptyView;
    private TaskListAdapter mReleaseTaskAdapter;
    private TaskListAdapter mHistoryAdapter;

    private String mTaskType;

    /**
     * Assigned in initView, not through setPresenter, so onResume and onPause rely on initView
     * having already run.
     */
    private MineTasksContract.Presenter mMineTaskPresenter;

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.task_list_fragment);
    }

    /**
     * Intentionally ignores the argument; the presenter is created in initView.
     */
    @Override
    public void setPresenter(@NonNull MineTasksContract.Presenter presenter) {

    }

    @Override
    public void onResume() {
        super.onResume();
        mMineTaskPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMineTaskPresenter.unsubscribe();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        // Must run first, because initEmptyView and the type dispatch below call equals on
        // mTaskType; without a TASK_TYPE argument mTaskType stays null and those calls fail.
        initData();
        mParentView = view.findViewById(R.id.task_list_layout);
        mReleaseTaskListView =  view.findViewById(R.id.task_list_view);
        mHistoryListView = view.findViewById(R.id.history_list_view);
        // Inflated with no parent, so it only appears once added as a list header; it starts
        // hidden until showHistory(true).
        mHistoryHead = (LinearLayout)LayoutInflater.from(mContext)
                        .inflate(R.layout.history_task_head,null,false);
        mEmptyView = view.findViewById(R.id.task_empty_view);
        initEmptyView(view);
        mHistoryHead.setVisibility(View.GONE);
        // The header is added before setAdapter, which older ListView versions require.
        mHistoryListView.addHeaderView(mHistoryHead);
        mHistoryListView.setHeaderDividersEnabled(false);

        mReleaseTaskAdapter = new TaskListAdapter(mContext,R.layout.task_list_inflater);
        mReleaseTaskListView.setAdapter(mReleaseTaskAdapter);

        mHistoryAdapter = new TaskListAdapter(mContext,R.layout.task_list_inflater);
        mHistoryListView.setAdapter(mHistoryAdapter);

        mReleaseTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * check release task
                 */
                Task task = (Task) parent.getItemAtPosition(position);
                // getItemAtPosition already accounts for any header, so positions map directly to
                // Task items.
                if (task != null && task.tid != null){
                    startTaskDetail(task.tid);
                }
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * check history task
                 */
                Task task = (Task) parent.getItemAtPosition(position);
                // Position 0 here is the history header, which was added without data, so its item
                // is null and the check skips it.
                if (task != null && task.tid != null){
                    startTaskDetail(task.tid);
                }
            }
        });

        mMineTaskPresenter = new MineTaskPresenter(mContext,
                TaskRepository.getInstance(TaskRemoteDataSource.getInstance(),
                        TaskLocalDataSource.getInstance()),this,mParentView);

        // Only the two known types trigger a fetch; any other value leaves both lists empty and no
        // request is made.
        if (mTaskType.equals(RELEASE_TASK)){
            mMineTaskPresenter.pullMineReleasesTask();
        }else if (mTaskType.equals(ACCEPTION_TASK)){
            mMineTaskPresenter.pullMineAcceptionsTask();
        }

    }

    public void initData(){
        Bundle bundle = getArguments();
        if (bundle != null){
            mTaskType = bundle.getString(TASK_TYPE);
        }
    }

    /**
     * putTaskList and putHistoryList also receive empty lists, so the adapters reflect an empty
     * result.
     */
    public void putTaskList(List<Task> taskList) {
        mReleaseTaskAdapter.putItems(taskList);
    }

    public void putHistoryList(List<Task> historyList) {
        mHistoryAdapter.putItems(historyList);
    }

    public void showTaskList(boolean show) {
        if (show){
            mReleaseTaskListView.setVisibility(View.VISIBLE);
        }else {
            mReleaseTaskListView.setVisibility(View.GONE);
        }
    }

    public void showHistory(boolean show) {
        if (show){
            mHistoryHead.setVisibility(View.VISIBLE);
        }else {
            mHistoryHead.setVisibility(View.GONE);
        }
    }

    /**
     * For example, zero tasks sets the list view to GONE, but the empty list is still handed to
     * the adapter.
     */
    @Override
    public void showNowTask(List<Task> tasks) {
        showTaskList(tasks.size() > 0);
        putTaskList(tasks);
    }

    /**
     * Only the history header is toggled; the history list view itself stays visible and simply
     * has no rows.
     */
    @Override
    public void showOrderTask(List<Task> tasks) {
        showHistory(tasks.size() > 0);
        putHistoryList(tasks);
    }

    /**
     * Appends a further page without changing header visibility, which showOrderTask already set.
     */
    @Override
    public void showOrderTaskMore(List<Task> tasks) {
        mHistoryAdapter.addItems(tasks);
    }

    /**
     * The empty view and the scroll container are always shown one at a time, never both.
     */
    @Override
    public void showEmpty(boolean show) {
        if (show){
            mEmptyView.setVisibility(View.VISIBLE);
            mParentView.setVisibility(View.GONE);
        }else {
            mEmptyView.setVisibility(View.GONE);
            mParentView.setVisibility(View.VISIBLE);
        }
    }

    public void startTaskDetail(String tid){
        Intent intent = new Intent(mActivity, TaskDetailActivity.class);
        // The detail screen reads the id under the "tid" key.
        intent.putExtra("tid",tid);
        startActivity(intent);
    }

    /**
     * Any type other than RELEASE_TASK, including ACCEPTION_TASK, gets the second tip text.
     */
    public void initEmptyView(View view){
        RelativeLayout emptyView = view.findViewById(R.id.task_empty_view);
        ImageView emptyImge = emptyView.findViewById(R.id.empty_image);
        emptyImge.setImageResource(R.drawable.ico_empty_tasks);
        TextView emptyTip = emptyView.findViewById(R.id.empty_tip);
        if (mTaskType.equals(RELEASE_TASK)){
            emptyTip.setText("没有发布过任务");
        }else {
            emptyTip.setText("没有认领过任务");
        }
    }
}
