/*
 * Provides the task data source contract as a lazily created single instance in which each
 * operation, from task edits and listings to payment orders, returns null rather than an
 * Observable. It holds no field besides the instance itself, so calling any method has no effect
 * and repeated calls give the same null result.
 */
package com.landaren.jike.domain.task.local;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.task.TaskDataSource;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.model.TaskList;
import com.landaren.jike.domain.task.model.TaskSquareList;

import java.util.HashMap;

import rx.Observable;

public class TaskLocalDataSource implements TaskDataSource {
    /**
     * Set on the first getInstance call and never reset, so every later call returns the same
     * object.
     */
    private static TaskLocalDataSource INSTANCE = null;

    private TaskLocalDataSource() {
    }

    /**
     * The private constructor leaves this method as the only way to obtain an instance.
     */
    public static TaskLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TaskLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<String> patchTask(@NonNull String tid, @NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<Task> releaseTask(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<TaskList> getMineReleasesTask() {
        return null;
    }

    @Override
    public Observable<TaskList> getMineAcceptionsTask() {
        return null;
    }

    @Override
    public Observable<TaskSquareList> getTasksFromSquare() {
        return null;
    }

    @Override
    public Observable<Task> getDetailTask(@NonNull String tid) {
        return null;
    }

    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String password) {
        return null;
    }

    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String mode) {
        return null;
    }

    @Override
    public Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action) {
        return null;
    }

    @Override
    public Observable<TaskList> getTaskList(String status, String type, int skip, int limit) {
        return null;
    }

}
