/*
 * Builds the home-screen block listing accepted tasks: inflateView inflates task_list and fills
 * the shared ViewHolder, and setData copies the given TaskAccept list, binds it through a fresh
 * adapter, and wires the "more" text and row taps. Six or more tasks start the adapter in
 * read-more mode with the "more" text shown; tapping it hides the text and turns the mode off. A
 * row tap opens the task detail screen with that task's tid. inflateView must run before setData.
 */
package com.landaren.jike.adapter.home.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.task.HomeAcceptAdapter;
import com.landaren.jike.domain.home.model.TaskAccept;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.view.FixListView;

import java.util.ArrayList;

public class HomeAcceptTaskView {
    private static HomeAcceptTaskView INSTANCE;
    private final Context mContext;
    private ViewHolder mViewHolder;
    /**
     * A private copy of the last list passed to setData; each call clears and refills it rather
     * than replacing it.
     */
    private ArrayList<TaskAccept> mTaskAccept;

    public HomeAcceptTaskView(Context context) {
        mContext = context;
        mViewHolder = new ViewHolder();
        mTaskAccept = new ArrayList<>();
    }

    /**
     * The instance is rebuilt whenever a different context is passed.
     */
    public static HomeAcceptTaskView getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.mContext != context) {
            INSTANCE = new HomeAcceptTaskView(context);
        }
        return INSTANCE;
    }

    public View inflateView() {
        View convertView = View.inflate(mContext, R.layout.task_list, null);
        mViewHolder.acceptionsTaskListView = (FixListView) convertView.findViewById(R.id.task_list);
        mViewHolder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
        convertView.setTag(mViewHolder);
        return convertView;
    }

    public void setData(ArrayList<TaskAccept> taskAccepts) {
        mTaskAccept.clear();
        // taskAccepts must not be null, because addAll throws NullPointerException on a null
        // collection.
        mTaskAccept.addAll(taskAccepts);

        // A new adapter per call means read-more state never carries over from an earlier setData.
        final HomeAcceptAdapter releaseTaskAdapter = new HomeAcceptAdapter(mContext, R.layout.task_inflater_accept);

        // With 5 tasks the else branch hides the text; with 6 the text is shown and read-more is
        // on.
        if ((mTaskAccept != null && mTaskAccept.size() >= 6)) {
            releaseTaskAdapter.setReadMoreEnable(true);
            mViewHolder.tv_more.setVisibility(View.VISIBLE);
            mViewHolder.tv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mViewHolder.tv_more.setVisibility(View.GONE);
                    releaseTaskAdapter.setReadMoreEnable(false);
                }
            });
        } else {
            releaseTaskAdapter.setReadMoreEnable(false);
            mViewHolder.tv_more.setVisibility(View.GONE);
        }
        mViewHolder.acceptionsTaskListView.setAdapter(releaseTaskAdapter);
        releaseTaskAdapter.putItems(mTaskAccept);
        mViewHolder.acceptionsTaskListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped item is cast to TaskAccept, so the adapter must hold only TaskAccept
                // items.
                TaskAccept taskAccept = (TaskAccept) parent.getItemAtPosition(position);
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("tid", taskAccept.tid);
                mContext.startActivity(intent);
            }
        });
    }

    public static class ViewHolder {
        public FixListView acceptionsTaskListView;
        public TextView tv_more;
    }
}
