/*
 * Loads task lists from a TaskDataSource on a new thread and hands them to a
 * MineTasksContract.View on the Android main thread. getTaskList loads the current ("pending") and
 * history sections as separate requests, and shows the empty page only once both have arrived
 * empty. pullMineReleasesTask and pullMineAcceptionsTask each load one combined list and split it
 * by status. Every request is added to one CompositeSubscription, which unsubscribe clears.
 */
package com.landaren.jike.presenter.task;

import android.content.Context;
import android.view.View;

import com.landaren.jike.domain.task.TaskDataSource;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.model.TaskList;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.task.all.MineTasksContract;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 我的任务
 */
public class MineTaskPresenter extends BasePresenter implements MineTasksContract.Presenter {

    private MineTasksContract.View mMineTasksView;
    private CompositeSubscription mCompositeSubscription;

    private TaskDataSource mTaskDataSource;
    /**
     * Last non-paged "pending" result, which the history branch reads to decide whether both
     * sections are empty.
     */
    private TaskList mNowList;
    /**
     * Last non-paged result for any other status, which the pending branch reads for the same
     * check.
     */
    private TaskList mHistory;
    /**
     * These flags record that each section has arrived at least once; until both are true, an
     * empty result never shows the empty page, because the other section may still fill.
     */
    private boolean hasSendNow;
    private boolean hasSendHistory;

    public MineTaskPresenter(Context context, TaskDataSource dataSource,
                             MineTasksContract.View view, View decorView) {
        super(context, decorView);
        mTaskDataSource = dataSource;
        mMineTasksView = view;
        mCompositeSubscription = new CompositeSubscription();
        // The presenter registers itself with its view as soon as it is built.
        mMineTasksView.setPresenter(this);
    }

    @Override
    public void subscribe() {
        Logger.i("subscribe");
    }

    @Override
    public void unsubscribe() {
        Logger.i("unsubscribe");
        // clear unsubscribes in-flight requests so their callbacks no longer reach the view, and
        // the composite stays usable for later requests.
        mCompositeSubscription.clear();
    }

    @Override
    public void getTaskList(final String status, String type, int skip, int limit, final boolean isMore) {
        // The request runs on a new thread and its result comes back on the main thread, because
        // every callback calls the view.
        Subscription subscription = mTaskDataSource.getTaskList(status, type, skip, limit)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the message goes to the error-code helper and a snackbar, and
                        // the stored lists and flags stay as they were.
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(TaskList taskList) {
                        // Extra pages go straight to showOrderTaskMore whatever the status, and
                        // leave the stored lists, flags and empty state untouched.
                        if (isMore) {
                            mMineTasksView.showOrderTaskMore(taskList.list);
                        } else {
                            // Only the exact status "pending" counts as current, and any other
                            // value is treated as history. For example, if pending arrives empty
                            // before history, hasSendHistory is false, so showEmpty(false) is
                            // called; when an empty history then arrives, hasSendNow is true and
                            // mNowList is empty, so showEmpty(true) is called.
                            if (status.equals("pending")) {
                                hasSendNow = true;
                                mNowList = taskList;
                                //两个都为空时，显示空缺页面
                                if ((taskList.list == null || taskList.list.size() < 1)
                                        && (mHistory == null || mHistory.list == null || mHistory.list.size() < 1)
                                        && hasSendHistory) {
                                    mMineTasksView.showEmpty(true);
                                } else {
                                    mMineTasksView.showEmpty(false);
                                    mMineTasksView.showNowTask(taskList.list);
                                }
                            } else {
                                hasSendHistory = true;
                                mHistory = taskList;
                                if ((taskList.list == null || taskList.list.size() < 1)
                                        && (mNowList == null || mNowList.list == null || mNowList.list.size() < 1)
                                        && hasSendNow) {
                                    mMineTasksView.showEmpty(true);
                                } else {
                                    mMineTasksView.showEmpty(false);
                                    mMineTasksView.showOrderTask(taskList.list);
                                }
                            }
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void pullMineReleasesTask() {
        pullMineTask(mTaskDataSource.getMineReleasesTask());
    }

    @Override
    public void pullMineAcceptionsTask() {
        pullMineTask(mTaskDataSource.getMineAcceptionsTask());
    }

    /**
     * Status 1, 3 or 7 is a current task; any other status goes to history.
     */
    private void pullMineTask(Observable<TaskList> observable) {
        mCompositeSubscription.add(observable.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TaskList>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(TaskList taskList) {
                        // Fresh lists are built for each emission, so items from an earlier pull
                        // never carry over. A null result or list leaves both lists empty and
                        // shows the empty page.
                        List<Task> now = new ArrayList<>();
                        List<Task> history = new ArrayList<>();
                        if (taskList != null && taskList.list != null) {
                            for (Task task : taskList.list) {
                                (task.status == 1 || task.status == 3 || task.status == 7 ? now : history).add(task);
                            }
                        }
                        // Both sections are pushed even when empty, so old content is replaced.
                        // For example, statuses 1, 2 and 7 give two current tasks and one history
                        // task.
                        mMineTasksView.showEmpty(now.isEmpty() && history.isEmpty());
                        mMineTasksView.showNowTask(now);
                        mMineTasksView.showOrderTask(history);
                    }
                }));
    }

}
