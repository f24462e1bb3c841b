/*
 * Turns task and payment calls into requests on the shared Retrofit API and converts each server
 * envelope into a single-value Observable. Each method follows one shape: the API Observable is
 * flatMapped, a code of 0 emits the payload (or the literal "success" for replies without data),
 * and any other code becomes an error carrying the message HttpErrorUtil builds from the code and
 * server message. No method subscribes or picks a scheduler, so callers decide when and where the
 * request runs.
 */
package com.landaren.jike.domain.task.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.NoDataModel;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.pay.data.ChargeModel;
import com.landaren.jike.domain.task.TaskDataSource;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.domain.task.model.TaskList;
import com.landaren.jike.domain.task.model.TaskSquareList;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.HashMap;

import rx.Observable;
import rx.functions.Func1;

public class TaskRemoteDataSource implements TaskDataSource {
    /**
     * API proxy fetched once in the constructor and reused by every request method.
     */
    private APIService mApi;
    private static TaskRemoteDataSource INSTANCE = null;

    private TaskRemoteDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    /**
     * Lazily creates the single instance on first call and returns the same object afterwards, so
     * every caller shares one mApi.
     */
    public static TaskRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new TaskRemoteDataSource();
        }
        return INSTANCE;
    }

    /**
     * Sends the tid and params map to the patch endpoint; the reply has no payload, so success is
     * reported as the fixed string "success" rather than server data.
     */
    @Override
    public Observable<String> patchTask(@NonNull String tid, @NonNull HashMap<String, Object> params) {
        return mApi.patchTask(tid, params).flatMap(new Func1<NoDataModel, Observable<String>>() {
            @Override
            public Observable<String> call(NoDataModel jsonObject) {
                Observable<String> observable;
                int code = jsonObject.code;
                String msg = jsonObject.msg;

                // Only code 0 counts as success: code 0 yields "success", while a non-zero code
                // such as 3 with message m goes to the error branch as requestError(3, m).
                if (code == 0) {
                    observable = Observable.just("success");
                } else {
                    String errorMsg = HttpErrorUtil.requestError(code, msg);
                    // The error is a plain Throwable, so subscribers read the text through
                    // getMessage(); no error type distinguishes one server code from another.
                    observable = Observable.error(new Throwable(errorMsg));
                }
                return observable;
            }
        });
    }


    /**
     * Posts the params map to create a task and emits the Task the server returns in data.
     */
    @Override
    public Observable<Task> releaseTask(@NonNull HashMap<String, Object> params) {
        return mApi.releaseTask(params)
                .flatMap(new Func1<BaseModel<Task>, Observable<Task>>() {
                    @Override
                    public Observable<Task> call(BaseModel<Task> taskBaseModel) {
                        Observable<Task> observable;
                        if (taskBaseModel.code == 0) {
                            // Unlike paymentOrderByPing and getTaskList, data is not checked for
                            // null here, so a code 0 reply without data emits a null Task.
                            observable = Observable.just(taskBaseModel.data);
                        } else {
                            String errMsg = HttpErrorUtil.requestError(taskBaseModel.code, taskBaseModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    /**
     * Both "mine" list calls differ only in endpoint and hand the envelope to getMineTask for the
     * shared code check.
     */
    @Override
    public Observable<TaskList> getMineReleasesTask() {
        return mApi.getMineReleasesTask().flatMap(new Func1<BaseModel<TaskList>, Observable<TaskList>>() {
            @Override
            public Observable<TaskList> call(BaseModel<TaskList> taskListBaseModel) {
                return getMineTask(taskListBaseModel);
            }
        });
    }

    /**
     * Same unwrapping as getMineReleasesTask, against the acceptances endpoint.
     */
    @Override
    public Observable<TaskList> getMineAcceptionsTask() {
        return mApi.getMineAcceptionsTask().flatMap(new Func1<BaseModel<TaskList>, Observable<TaskList>>() {
            @Override
            public Observable<TaskList> call(BaseModel<TaskList> taskListBaseModel) {
                return getMineTask(taskListBaseModel);
            }
        });
    }


    /**
     * Unwraps the square list with the same code-only check as releaseTask, so data is emitted
     * even when null.
     */
    @Override
    public Observable<TaskSquareList> getTasksFromSquare() {
        return mApi.getTasksFromSquare().flatMap(new Func1<BaseModel<TaskSquareList>, Observable<TaskSquareList>>() {
            @Override
            public Observable<TaskSquareList> call(BaseModel<TaskSquareList> taskSquareListBaseModel) {
                Observable<TaskSquareList> observable;
                if (taskSquareListBaseModel.code == 0) {
                    observable = Observable.just(taskSquareListBaseModel.data);
                } else {
                    String errMsg = HttpErrorUtil.requestError(taskSquareListBaseModel.code, taskSquareListBaseModel.msg);
                    observable = Observable.error(new Throwable(errMsg));
                }
                return observable;
            }
        });
    }

    /**
     * Requests one task by tid and unwraps it with the same code-only check as releaseTask.
     */
    @Override
    public Observable<Task> getDetailTask(@NonNull String tid) {
        return mApi.getDetailTask(tid)
                .flatMap(new Func1<BaseModel<Task>, Observable<Task>>() {
                    @Override
                    public Observable<Task> call(BaseModel<Task> taskBaseModel) {
                        Observable<Task> observable;
                        if (taskBaseModel.code == 0) {
                            observable = Observable.just(taskBaseModel.data);
                        } else {
                            String errMsg = HttpErrorUtil.requestError(taskBaseModel.code, taskBaseModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    /**
     * Submits payment for order oid with the mode and password as passed; success maps to
     * "success" since the reply carries no data.
     */
    @Override
    public Observable<String> postPaymentOrder(@NonNull String oid, @NonNull String mode, @NonNull String password) {
        return mApi.postPaymentOrder(oid, mode, password)
                .flatMap(new Func1<NoDataModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NoDataModel noDataModel) {
                        Observable<String> observable;
                        if (noDataModel.code == 0) {
                            observable = Observable.just("success");
                        } else {
                            String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    /**
     * Asks the server for a charge for order oid and mode, then unwraps the nested charge from the
     * ChargeModel payload.
     */
    @Override
    public Observable<Charge> paymentOrderByPing(@NonNull String oid, @NonNull String mode) {
        return mApi.paymentOrderByPing(oid, mode)
                .flatMap(new Func1<BaseModel<ChargeModel>, Observable<Charge>>() {
                    @Override
                    public Observable<Charge> call(BaseModel<ChargeModel> chargeBaseModel) {
                        Observable<Charge> observable;
                        // Both checks are needed because data.charge is dereferenced; if code is 0
                        // but data is null, the error branch runs and requestError receives code 0
                        // with the server message.
                        if (chargeBaseModel.code == 0 && chargeBaseModel.data != null) {
                            observable = Observable.just(chargeBaseModel.data.charge);
                        } else {
                            String errMsg = HttpErrorUtil.requestError(chargeBaseModel.code, chargeBaseModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    /**
     * Sends an action for order oid and reports "success" on code 0, with the same error mapping
     * as patchTask.
     */
    @Override
    public Observable<String> patchPaymentOrder(@NonNull String oid, @NonNull String action) {
        return mApi.patchPaymentOrder(oid, action)
                .flatMap(new Func1<NoDataModel, Observable<String>>() {
                    @Override
                    public Observable<String> call(NoDataModel noDataModel) {
                        Observable<String> observable;
                        if (noDataModel.code == 0) {
                            observable = Observable.just("success");
                        } else {
                            String errMsg = HttpErrorUtil.requestError(noDataModel.code, noDataModel.msg);
                            observable = Observable.error(new Throwable(errMsg));
                        }
                        return observable;
                    }
                });
    }

    /**
     * status must not be null because equals is called on it; the match is case-sensitive, so
     * "Pending" takes the paged branch.
     */
    @Override
    public Observable<TaskList> getTaskList(String status, String type, int skip, int limit) {
        Observable<TaskList> observable;
        // pending tasks are requested without paging
        if (status.equals("pending")) {
            // Here null is passed for skip and limit; both branches require code 0 and non-null
            // data, so a missing data field surfaces as an error rather than a null list.
            observable = mApi.getTaskList(status, null, null).flatMap(new Func1<BaseModel<TaskList>, Observable<TaskList>>() {
                        @Override
                        public Observable<TaskList> call(BaseModel<TaskList> taskListBaseModel) {
                            Observable<TaskList> observable;
                            if (taskListBaseModel.code == 0 && taskListBaseModel.data != null) {
                                observable = Observable.just(taskListBaseModel.data);
                            } else {
                                String errMsg = HttpErrorUtil.requestError(taskListBaseModel.code, taskListBaseModel.msg);
                                observable = Observable.error(new Throwable(errMsg));
                            }
                            return observable;
                        }
                    });
        } else {
            // The ints are sent as strings, so skip 20 and limit 10 become "20" and "10".
            observable = mApi.getTaskList(status, skip + "", limit + "")
                    .flatMap(new Func1<BaseModel<TaskList>, Observable<TaskList>>() {
                        @Override
                        public Observable<TaskList> call(BaseModel<TaskList> taskListBaseModel) {
                            Observable<TaskList> observable;
                            if (taskListBaseModel.code == 0 && taskListBaseModel.data != null) {
                                observable = Observable.just(taskListBaseModel.data);
                            } else {
                                String errMsg = HttpErrorUtil.requestError(taskListBaseModel.code, taskListBaseModel.msg);
                                observable = Observable.error(new Throwable(errMsg));
                            }
                            return observable;
                        }
                    });
        }
        return observable;
    }


    /**
     * Shared unwrapping for the two "mine" lists: code 0 emits data as is, including null, and any
     * other code becomes a Throwable with the requestError message. It makes no request itself, so
     * it only works on an envelope already received.
     */
    public Observable<TaskList> getMineTask(BaseModel<TaskList> taskListBaseModel) {
        Observable<TaskList> observable;
        if (taskListBaseModel.code == 0) {
            observable = Observable.just(taskListBaseModel.data);
        } else {
            String errMsg = HttpErrorUtil.requestError(taskListBaseModel.code, taskListBaseModel.msg);
            observable = Observable.error(new Throwable(errMsg));
        }
        return observable;
    }

}
