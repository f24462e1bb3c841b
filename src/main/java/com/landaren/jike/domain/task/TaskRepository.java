/*
 * Exposes the task operations through one shared repository. Each method passes its arguments
 * unchanged to the remote data source and returns that source's Observable as it is. The first
 * getInstance call fixes both data sources. Later calls return the same instance and ignore their
 * arguments, so swapping a source needs a new process or a change here.
 */
package com.landaren.jike.domain.task;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.task.local.TaskLocalDataSource;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.model.TaskList;
import com.landaren.jike.domain.task.model.TaskSquareList;
import com.landaren.jike.domain.task.remote.TaskRemoteDataSource;

import java.util.HashMap;

import rx.Observable;

public class TaskRepository implements TaskDataSource {

    private static TaskRepository INSTANCE = null;
    /**
     * Every method in this class delegates to this source.
     */
    private TaskRemoteDataSource mTaskRemoteDataSource;
    /**
     * Stored at construction alongside the remote source.
     */
    private TaskLocalDataSource mTaskLocalDataSource;

    private TaskRepository(@NonNull TaskRemoteDataSource taskRemoteDataSource,
                           @NonNull TaskLocalDataSource taskLocalDataSource) {
        mTaskRemoteDataSource = taskRemoteDataSource;
        mTaskLocalDataSource = taskLocalDataSource;
    }

    /**
     * Arguments matter only on the first call; once INSTANCE is set they are not used.
     */
    public static TaskRepository getInstance(@NonNull TaskRemoteDataSource taskRemoteDataSource,
                                             @NonNull TaskLocalDataSource taskLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new TaskRepository(taskRemoteDataSource, taskLocalDataSource);
        }
        return INSTANCE;
    }

    /**
     * 更新任务
     */
    @Override
    public Observable<String> patchTask(@NonNull String tid, @NonNull HashMap<String, Object> params) {
        // Result and errors come straight from the remote source; nothing is cached or retried
        // here.
        return mTaskRemoteDataSource.patchTask(tid, params);
    }

    /**
     * 发布任务
     */
    @Override
    public Observable<Task> releaseTask(@NonNull HashMap<String, Object> params) {
        return mTaskRemoteDataSource.releaseTask(params);
    }

    /**
     * 获取我发布的任务
     */
    @Override
    public Observable<TaskList> getMineReleasesTask() {
        return mTaskRemoteDataSource.getMineReleasesTask();
    }

    /**
     * 获取我接受的任务
     */
    @Override
    public Observable<TaskList> getMineAcceptionsTask() {
        return mTaskRemoteDataSource.getMineAcceptionsTask();
    }


    /**
     * 获取大厅内的任务
     */
    @Override
    public Observable<TaskSquareList> getTasksFromSquare() {
        return mTaskRemoteDataSource.getTasksFromSquare();
    }

    /**
     * 获取任务详情
     */
    @Override
    public Observable<Task> getDetailTask(@NonNull String tid) {
        return mTaskRemoteDataSource.getDetailTask(tid);
    }

    /**
     * 支付任务订单
     */
    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode,
                                               @NonNull String password) {
        // The password is forwarded untouched to the remote source.
        return mTaskRemoteDataSource.postPaymentOrder(oid, mode, password);
    }

    /**
     * 获取pingxx charge
     */
    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String mode) {
        // Emits the remote source's Charge for the order and payment mode as is.
        return mTaskRemoteDataSource.paymentOrderByPing(oid, mode);
    }

    /**
     * 更新支付订单
     */
    @Override
    public Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action) {
        return mTaskRemoteDataSource.patchPaymentOrder(oid, action);
    }

    /**
     * 获取任务列表
     */
    @Override
    public Observable<TaskList> getTaskList(String status, String type, int skip, int limit) {
        // The paging values skip and limit reach the remote source exactly as given, with no
        // bounds check here.
        return mTaskRemoteDataSource.getTaskList(status, type, skip, limit);
    }

}
