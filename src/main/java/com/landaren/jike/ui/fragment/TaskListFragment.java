/*
 * Shows the user's tasks as a current list above a paged history list, both inside one scrolling
 * parent, with a history header hidden until history arrives. initView wires the views and builds
 * a MineTaskPresenter over the task repository. It then requests the "pending" tasks and the first
 * 20 "history" tasks, and the presenter answers through the show* callbacks of
 * MineTasksContract.View. Scrolling to the bottom asks for the next history page, guarded by a
 * flag so that only one request is in flight. Tapping a row opens the task's detail screen.
 */
package com.landaren.jike.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.TaskListAdapter;
import com.landaren.jike.domain.task.TaskRepository;
import com.landaren.jike.domain.task.local.TaskLocalDataSource;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.remote.TaskRemoteDataSource;
import com.landaren.jike.presenter.task.MineTaskPresenter;
import com.landaren.jike.ui.task.all.MineTasksContract;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.view.FixListView;
import com.landaren.jike.view.JiKeScrollView;

import java.util.List;

public class TaskListFragment extends BaseFragment implements MineTasksContract.View {

    private FixListView mNowTaskListView;
    private FixListView mHistoryListView;

    private TaskListAdapter mNowTaskAdapter;
    private TaskListAdapter mHistoryAdapter;

    private RelativeLayout mEmptyView;
    private LinearLayout mHistoryHead;

    /**
     * Built in initView rather than taken from setPresenter, so onResume and onPause depend on
     * initView having run first.
     */
    private MineTasksContract.Presenter mMineTaskPresenter;
    /**
     * Cleared when onBottom sends a request and set again from the size of each returned history
     * page.
     */
    private boolean isLoadMoreEnable = true;

    private String mTaskType;
    private JiKeScrollView mParentView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.task_list_fragment);
    }

    /**
     * The given presenter is ignored; initView constructs the one used.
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
        mParentView = (JiKeScrollView) view.findViewById(R.id.task_list_layout);
        mNowTaskListView = (FixListView)view.findViewById(R.id.task_list_view);
        mHistoryListView = (FixListView) view.findViewById(R.id.history_list_view);
        // Inflated without a parent since the history list attaches it as a header; hidden until
        // history has items.
        mHistoryHead = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.history_task_head, null);
        mEmptyView = (RelativeLayout)view.findViewById(R.id.task_empty_view);
        mHistoryHead.setVisibility(View.GONE);
        // As a plain header it occupies position 0 with a null item, which the click handler's
        // null check skips.
        mHistoryListView.addHeaderView(mHistoryHead);
        mHistoryListView.setHeaderDividersEnabled(false);

        mNowTaskAdapter = new TaskListAdapter(mContext, R.layout.item_task);
        mNowTaskListView.setAdapter(mNowTaskAdapter);
        mHistoryAdapter = new TaskListAdapter(mContext, R.layout.item_task);
        mHistoryListView.setAdapter(mHistoryAdapter);

        mNowTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Task task = (Task) parent.getItemAtPosition(position);
                // Ignores rows without an item or task id, including the history header.
                if (task != null && task.tid != null) {
                    startTaskDetail(task.tid);
                }
            }
        });

        mHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Task task = (Task) parent.getItemAtPosition(position);
                if (task != null && task.tid != null) {
                    startTaskDetail(task.tid);
                }
            }
        });
        mParentView.setOnBottomListener(new JiKeScrollView.OnBottomListener() {
            @Override
            public void onBottom() {
                // Clearing the flag first stops repeated bottom events from sending duplicate
                // requests until a response arrives.
                if (isLoadMoreEnable) {
                    isLoadMoreEnable = false;
                    // Skips the tasks already loaded. For example, 40 loaded tasks request 20
                    // starting at the 41st.
                    mMineTaskPresenter.getTaskList("history", "", mHistoryAdapter.getCount(), 20, true);
                }
            }
        });
        mMineTaskPresenter = new MineTaskPresenter(mContext, TaskRepository.getInstance(TaskRemoteDataSource.getInstance(),
                TaskLocalDataSource.getInstance()), this, mParentView);
        // Current tasks are requested under "pending" with offset and count both 0; history's
        // first page is requested with offset 0 and 20 items.
        mMineTaskPresenter.getTaskList("pending", "", 0, 0, false);
        mMineTaskPresenter.getTaskList("history", "", 0, 20, false);
    }

    @Override
    public void showEmpty(boolean isShow) {
        // Shows either the empty placeholder or the scrolling content, never both.
        if (isShow) {
            mEmptyView.setVisibility(View.VISIBLE);
            mParentView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.GONE);
            mParentView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showOrderTask(List<Task> list) {
        // A page of at least 20 re-enables loading; a page of 5, for example, leaves it off for
        // good.
        isLoadMoreEnable = list != null && list.size() >=20;
        if (null != list && list.size() > 0) {
            // The header is shown only when the first history page has items.
            mHistoryHead.setVisibility(View.VISIBLE);
        }
        mHistoryAdapter.putItems(list);
    }

    @Override
    public void showNowTask(List<Task> list) {
        mNowTaskAdapter.putItems(list);
    }

    @Override
    public void showOrderTaskMore(List<Task> list) {
        // Same rule for later pages: after pages of 20 and then 20, loading continues, but a page
        // of 19 ends it.
        isLoadMoreEnable = list != null && list.size() >=20;
        mHistoryAdapter.addItems(list);
    }

    public void startTaskDetail(String tid) {
        // Starts the detail screen from the hosting activity, passing the task id under "tid".
        Intent intent = new Intent(mActivity, TaskDetailActivity.class);
        intent.putExtra("tid", tid);
        startActivity(intent);
    }
}
