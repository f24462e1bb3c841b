/*
 * Fetches the task-hall list from the data source and hands it to the view, and forwards item
 * clicks to the task detail screen by task id. The fetch runs on a new thread with results
 * delivered on the main thread, and its subscription is kept in a composite that unsubscribe
 * clears.
 */
package com.landaren.jike.presenter.task;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.landaren.jike.domain.task.TaskDataSource;
import com.landaren.jike.domain.task.TaskRepository;
import com.landaren.jike.domain.task.model.TaskSquareList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.task.tasksquare.TaskSquareContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 任务大厅的Presenter，这里仅仅对服务端数据的显示
 */
public class TaskSquarePresenter extends BasePresenter implements TaskSquareContract.Presenter {
    private TaskSquareContract.View mTaskView;
    private CompositeSubscription mCompositeSubscription;
    private TaskDataSource mData;

    public TaskSquarePresenter(Context context, View decorView, TaskRepository taskRepository, TaskSquareContract.View view) {
        super(context, decorView);
        mTaskView = view;
        mData = taskRepository;
        mCompositeSubscription = new CompositeSubscription();
        mTaskView.setPresenter(this);
    }

    @Override
    public void subscribe() {

    }

    @Override
    public void unsubscribe() {
        // Cancels any fetch still in flight so no callback reaches a view that is no longer bound.
        mCompositeSubscription.clear();
    }

    @Override
    public void getTasksFromSquare() {
        // 用于获取服务端任务大厅的数据
        Subscription squareTasks = mData.getTasksFromSquare()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskSquareList>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(e.getMessage());
                        // The error message is used both for the error-code check and as the
                        // snackbar text.
                        HttpErrorUtil.checkoutErrCode(mContext,e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(TaskSquareList taskSquareList) {
                        // A null result is skipped; otherwise its list is passed to the view.
                        if (taskSquareList != null) {
                            mTaskView.putItems(taskSquareList.list);
                        }
                    }
                });
        mCompositeSubscription.add(squareTasks);
    }

    @Override
    public void onClickItem(@NonNull String tid) {
        // 查看项目详情
        mTaskView.turnToTaskDetail(tid);
    }
}
