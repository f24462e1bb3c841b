/*
 * Fetches a list of tasks with a GET and splits it into current tasks and history for a list
 * screen. Tasks with status 1, 3 or 7 count as current, and every other status goes to history.
 * For each group the view is first told whether to show its section and is then given the list
 * itself. Network errors are only logged, so the view is left unchanged.
 */
package com.landaren.jike.presenter.task;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.task.Task;
import com.landaren.jike.domain.task.TaskList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.util.VolleyUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskListPresenter extends BasePresenter {
    private TaskListInterFace mTaskListView;

    public TaskListPresenter(Context context, TaskListInterFace taskListInterFace, View decorView) {
        super(context, decorView);
        mTaskListView = taskListInterFace;
    }

    /**
     * The url is a path passed to strcatGetUrl with no query parameters.
     */
    public void getTask(String url) {

        VolleyUtil.getInstance().ajaxJson(mContext, Request.Method.GET, mStringUtil.strcatGetUrl(url, null), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                BaseModel<TaskList> datas = mGsonUtil.parseJsonValue(response, new TypeToken<BaseModel<TaskList>>() {
                });
                // A missing data object gives a null list, which skips every view update below.
                List<Task> data = datas.data != null ? datas.data.list : null;
                if (mHttpErrorUtil.requestError(mContext, mDecorView, datas.code) && null != data) {
                    List<Task> taskList = new ArrayList<>();
                    List<Task> historyList = new ArrayList<>();

                    // Example: statuses [1, 2, 7] give a current list of the first and third tasks
                    // and a history list of the second.
                    for (Task task : data) {
                        if (task.status == 1 || task.status == 3 || task.status == 7) {
                            taskList.add(task);
                        } else {
                            historyList.add(task);
                        }
                    }

                    // Each section is shown only when its list is non-empty, but both lists are
                    // still passed to the view even when empty.
                    if (taskList.size() == 0) {
                        mTaskListView.showTaskList(false);
                    } else {
                        mTaskListView.showTaskList(true);
                    }

                    if (historyList.size() == 0) {
                        mTaskListView.showHistory(false);
                    } else {
                        mTaskListView.showHistory(true);
                    }

                    mTaskListView.putTaskList(taskList);
                    mTaskListView.putHistoryList(historyList);

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("TaskListPresenter", error.toString());
            }
        }, null);
    }

    /**
     * Implemented by the screen that displays the current and history sections.
     */
    public interface TaskListInterFace {
        void putTaskList(List<Task> list);

        void putHistoryList(List<Task> taskList);

        void showTaskList(boolean bool);

        void showHistory(boolean bool);
    }

}
