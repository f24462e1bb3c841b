/*
 * Declares the task operations as RxJava Observables: editing, publishing, listing, detail lookup
 * and order payment. Callers get each result or error asynchronously.
 */
package com.landaren.jike.domain.task;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.model.TaskList;
import com.landaren.jike.domain.task.model.TaskSquareList;

import java.util.HashMap;

import rx.Observable;

public interface TaskDataSource {

    Observable<String> patchTask(@NonNull String tid, @NonNull HashMap<String, Object> params);

    Observable<Task> releaseTask(@NonNull HashMap<String, Object> params);

    Observable<TaskList> getMineReleasesTask();

    Observable<TaskList> getMineAcceptionsTask();

    Observable<TaskSquareList> getTasksFromSquare();

    Observable<Task> getDetailTask(@NonNull String tid);

    /**
     * The password is part of the payment call, so implementations receive it in plain form.
     */
    Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String password);

    /**
     * Returns a Charge object rather than a status string.
     */
    Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String mode);

    Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action);

    /**
     * skip and limit are plain ints, so paging values always arrive and cannot be null.
     */
    Observable<TaskList> getTaskList(String status, String type, int skip, int limit);

}
