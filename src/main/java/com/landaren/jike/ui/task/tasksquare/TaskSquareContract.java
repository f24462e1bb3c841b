/*
 * Pairs the task square's view and presenter. The presenter loads tasks and handles a tap on a
 * task id, and the view receives the task list and opens a task's detail page.
 */
package com.landaren.jike.ui.task.tasksquare;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * 任务广场模块与业务层和主界面的交互接口
 */
public interface TaskSquareContract {
    interface View extends IBaseView<Presenter> {

        void putItems(@NonNull List<Task> taskSquares);

        void turnToTaskDetail(@NonNull String tid);

    }

    interface Presenter extends IBasePresenter {

        void getTasksFromSquare();

        void onClickItem(@NonNull String tid);

    }
}
