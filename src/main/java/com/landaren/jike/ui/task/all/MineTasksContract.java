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
         * size is the page length and page the page index. The View has showOrderTaskMore in
         * addition to showOrderTask for further pages.
         */
        void getTaskList(String uid, String postStatus, int size, int page, boolean isTaskNurse);

        void pullMineReleasesTask();

        void pullMineAcceptionsTask();
    }
}
