package com.landaren.jike.ui.task.all;

import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.List;

/**
 * @explain 我的任务页面的View和Presenter区域
 */
public interface MineTasksContract {
    interface View extends IBaseView<Presenter> {
        void showEmpty(boolean isEmpty);

        void showNowTask(List<Task> tasks);

        void showOrderTask(List<Task> tasks);

        void showOrderTaskMore(List<Task> tasks);
    }

    interface Presenter extends IBasePresenter {
        /**
         * skip is the number of tasks already shown and limit the page length. With isMore the
         * result goes to showOrderTaskMore.
         */
        void getTaskList(String status, String type, int skip, int limit, boolean isMore);

        void pullMineReleasesTask();

        void pullMineAcceptionsTask();
    }
}
