/*
 * Screen for the user's task list: initView binds a list view, a refresh layout and a title view,
 * and initData sets the title text. initData relies on initView having bound mTitleTv first.
 */
package com.landaren.jike.ui.fragment.service;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.base.CommonAdapter;
import com.landaren.jike.base.ViewHolder;
import com.landaren.jike.model.Task;
import com.landaren.jike.provider.port.ITaskProvider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import java.util.List;

public class AssignmentFragment extends BaseFragment implements ITaskProvider {

    private ListView mListView;
    private SwipyRefreshLayout mRefreshLayout;
    private TextView mTitleTv;

    private TaskListAdapter mAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_assignment);
        mListView = getViewById(R.id.listView);
        mRefreshLayout = getViewById(R.id.refreshlayout);
        // The title view uses the id publish, the same id PublicFragment uses for its title.
        mTitleTv = getViewById(R.id.publish);
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void initData() {
        mTitleTv.setText("我的任务单");
    }

    private class TaskListAdapter extends CommonAdapter<Task> {

        public TaskListAdapter(Context context, List<Task> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, Task task) {

        }
    }
}
