/*
 * Splits a home-page task list into two stacked lists: entries with status 1 go to a
 * HomeReleaseTaskAdapter and all others go to a HomeOtherTaskAdapter. inflateView builds the
 * layout and stores its views in the shared ViewHolder. setData then rebuilds both adapters, shows
 * a "more" bar for any list of six or more entries, and hides empty lists. Only the release list
 * opens TaskDetailActivity on a tap. getInstance updates the one object's Context in place, so the
 * holder keeps the views of the last inflated layout.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.HomeOtherTaskAdapter;
import com.landaren.jike.adapter.task.HomeReleaseTaskAdapter;
import com.landaren.jike.domain.home.model.TaskRelease;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.view.FixListView;

import java.util.ArrayList;

public class HomeReleaseTaskView {

    /**
     * Copy of the last list passed to setData, cleared and refilled on each call.
     */
    private final ArrayList<TaskRelease> mTaskReleases = new ArrayList<>();
    private static HomeReleaseTaskView INSTANCE;
    private ViewHolder mViewHolder;
    private Context mContext;

    /**
     * The constructor is private, so getInstance is the only way in. The most recent Context passed
     * is kept.
     */
    private HomeReleaseTaskView(Context context) {
        this.mContext = context;
        this.mViewHolder = new ViewHolder();
    }

    public static HomeReleaseTaskView getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new HomeReleaseTaskView(context);
        } else if (INSTANCE.mContext != context) {
            INSTANCE.mContext = context;
        }
        return INSTANCE;
    }

    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.release_task_order_list, null);
        this.mViewHolder.releaseTaskListView = (FixListView) convertView.findViewById(R.id.release_task_list);
        this.mViewHolder.otherStatuListView = (FixListView) convertView.findViewById(R.id.other_task_list);
        this.mViewHolder.tv_more_other = (TextView)convertView.findViewById(R.id.tv_more_other);
        this.mViewHolder.tv_more_release = (TextView)convertView.findViewById(R.id.tv_more_release);
        this.mViewHolder.ll_one = (LinearLayout)convertView.findViewById(R.id.ll_one);
        this.mViewHolder.ll_two = (LinearLayout)convertView.findViewById(R.id.ll_two);
        convertView.setTag(mViewHolder);
        return convertView;
    }

    public void setData(final ArrayList<TaskRelease> taskReleases) {
        // taskReleases must not be null, because ArrayList.addAll throws NullPointerException on a
        // null collection.
        mTaskReleases.clear();
        mTaskReleases.addAll(taskReleases);
        final ArrayList<TaskRelease> releaseTasks = new ArrayList<>();
        final ArrayList<TaskRelease> otherStatusTasks = new ArrayList<>();
        // Example: statuses 1, 3, 1, 0 give two release tasks and two other tasks, each kept in
        // input order.
        for(TaskRelease taskRelease: mTaskReleases){
            if(taskRelease.status == 1){
                releaseTasks.add(taskRelease);
            }else {
                otherStatusTasks.add(taskRelease);
            }
        }

        // A new adapter is made on each call, so read-more state from an earlier setData does not
        // carry over.
        final HomeReleaseTaskAdapter homeReleaseTaskAdapter = new HomeReleaseTaskAdapter(mContext,R.layout.task_release_inflater);
        // Six or more release tasks show ll_one with read-more on; five or fewer hide it.
        if(releaseTasks == null || releaseTasks.size() < 6){
            homeReleaseTaskAdapter.setReadMoreEnable(false);
            mViewHolder.ll_one.setVisibility(View.GONE);
        }else{
            homeReleaseTaskAdapter.setReadMoreEnable(true);
            mViewHolder.ll_one.setVisibility(View.VISIBLE);
            // The listener captures this call's adapter, so tapping the bar hides it and turns
            // read-more off only for the current list.
            mViewHolder.tv_more_release.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewHolder.ll_one.setVisibility(View.GONE);
                    homeReleaseTaskAdapter.setReadMoreEnable(false);
                }
            });
        }
        mViewHolder.releaseTaskListView.setAdapter(homeReleaseTaskAdapter);
        homeReleaseTaskAdapter.putItems(releaseTasks);
        // Only the release list gets an item listener; the tapped task's tid goes into the "tid"
        // extra.
        mViewHolder.releaseTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TaskRelease taskRelease = (TaskRelease) parent.getItemAtPosition(position);
                Intent itemClickIntent = new Intent(mContext,TaskDetailActivity.class);
                itemClickIntent.putExtra("tid",taskRelease.tid);
                mContext.startActivity(itemClickIntent);
            }
        });

        // The same six-entry rule applies to the second list through ll_two.
        final HomeOtherTaskAdapter otherStatusTaskAdapter = new HomeOtherTaskAdapter(mContext,R.layout.task_inflater);
        if(otherStatusTasks == null || otherStatusTasks.size() < 6){
            otherStatusTaskAdapter.setReadMoreEnable(false);
            mViewHolder.ll_two.setVisibility(View.GONE);
        }else{
            otherStatusTaskAdapter.setReadMoreEnable(true);
            mViewHolder.ll_two.setVisibility(View.VISIBLE);
            mViewHolder.tv_more_other.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewHolder.ll_two.setVisibility(View.GONE);
                    otherStatusTaskAdapter.setReadMoreEnable(false);
                }
            });
        }
        mViewHolder.otherStatuListView.setAdapter(otherStatusTaskAdapter);
        otherStatusTaskAdapter.putItems(otherStatusTasks);

        // With no release tasks, both lists are hidden first, but the check below sets the other
        // list again. For example, 0 release and 2 other tasks leave only the other list showing.
        if(releaseTasks.size() == 0){
            mViewHolder.releaseTaskListView.setVisibility(View.GONE);
            mViewHolder.otherStatuListView.setVisibility(View.GONE);
        }else{
            mViewHolder.releaseTaskListView.setVisibility(View.VISIBLE);
        }

        if(otherStatusTasks.size() == 0){
            mViewHolder.otherStatuListView.setVisibility(View.GONE);
        }else{
            mViewHolder.otherStatuListView.setVisibility(View.VISIBLE);
        }

    }
    
    /**
     * Non-static inner class, so each holder keeps a reference to its enclosing
     * HomeReleaseTaskView.
     */
    public class ViewHolder {
        public FixListView releaseTaskListView;
        public FixListView otherStatuListView;
        public TextView tv_more_other;
        public TextView tv_more_release;
        public LinearLayout ll_one;
        public LinearLayout ll_two;
    }
}
