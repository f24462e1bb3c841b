/*
 * Declares the contract between the task detail screen and its presenter. The presenter loads a
 * task by id through getDetailTask, changes it with patchTask, and drives the View through show,
 * hide and menu calls for the title, address, time, remark, images, name, amount, map and the
 * bottom sections for each status. Navigation calls on the View open the map, the user profile,
 * and the cancel, complete, complain and report screens. The View hands menu taps and activity
 * results back to the presenter, which also runs the fee, transfer and payment steps.
 */
package com.landaren.jike.ui.task.detail;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.domain.task.model.Pinfo;
import com.landaren.jike.presenter.IBasePresenter;
import com.landaren.jike.ui.IBaseView;

import java.util.HashMap;
import java.util.List;

public interface TaskDetailContract {

    interface View extends IBaseView<Presenter> {
        /**
         * Lets the presenter read the task id from the View instead of keeping its own copy.
         */
        String getTid();
        void setOrderId(@NonNull String orderId);
        void showTitle(@NonNull String title);
        void showProgress();
        void hideProgress();
        void isRefresh();
        void clearMenu();
        void addReportMenu();
        void addHelpMenu();
        void addCancelMenu();
        void addComplainMenu();

        void showAddressTitle(@NonNull String title);
        void showAddressContent(@NonNull String content);
        void showPublishPhone(boolean isShow, boolean hasPhone, String phone, String uid);
        void showTime(@NonNull String date, @NonNull String time);
        void showRemark(@NonNull String remark);
        void showImages(@NonNull List<String> images);
        void showTaskName(@NonNull String name);
        void showTaskAmount(@NonNull String amount);

        void showMap(@NonNull String url);

        void showCancel();
        void showClaimTask();
        void showAccept(@NonNull String uid, @NonNull Pinfo pinfo);
        void showPayDialog(@NonNull String amount, @NonNull String nickName);
        void startOfficialChat(@NonNull String chatId);
        void showPay(@NonNull String amount);
        void showWaitPay(@NonNull String amount, @NonNull String uid);
        void hideAllBottom();

        void showStartTask();
        void showCompleteTask(@NonNull String amount);
        void showAcceptTaskStatu(@NonNull String statu);

        /**
         * The numbered status views differ in what they take: One, Two and Four take nothing,
         * while the others take a uid, a Pinfo and a status string.
         */
        void showPublishStatuOne();
        void showPublishStatuTwo();
        void showPublishStatuThree(@NonNull String uid, @NonNull Pinfo ainfo, @NonNull String statu);
        void showPublishStatuFour();
        void showPublishStatuFive(@NonNull String uid, @NonNull Pinfo ainfo, @NonNull String statu);
        void showPublishStatuSix(@NonNull String uid, @NonNull Pinfo ainfo, @NonNull String statu);
        void showPublishStatuSeven(@NonNull String uid, @NonNull Pinfo ainfo, @NonNull String statu);
        void showPublishStatuEight(@NonNull String uid, @NonNull Pinfo ainfo, @NonNull String statu);
        void showPublishStatuNineAndTen(@NonNull String uid, @NonNull Pinfo ainfo, @NonNull String statu);

        void turnToMap(double latitude, double longitude, Address address);
        void turnToPerson(@NonNull String uid);
        void turnToTaskCancel(@NonNull String type, @NonNull String action);
        void turnToTaskComplete();
        void turnToComplain(@NonNull String options, @NonNull String type, @NonNull String typeId, @NonNull String reportId);
        void turnToReport(@NonNull String options, @NonNull String type, @NonNull String typeId, @NonNull String reportId);

        void postTaskCompleteFee(@NonNull String amount);

        void hideDate();
    }

    /**
     * Each method receives user actions or results from the View; all of them return nothing, so
     * results reach the screen only through View calls.
     */
    interface Presenter extends IBasePresenter {
        void getDetailTask(@NonNull String tid);
        void patchTask(@NonNull String tid, @NonNull HashMap<String, Object> params);
        void onClickMap();
        void onClickUser(@NonNull String uid);
        /**
         * Takes the raw MenuItem, so the presenter itself works out which menu entry was tapped.
         */
        void onMenuClick(MenuItem item);
        /**
         * Matches the Activity signature, so the View can forward results unchanged.
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void fillFee();
        void getTransferResult(@NonNull String orderId);
        void onCreatePayDialog(@NonNull String amount);
        /**
         * paymentOrderByPing needs only a payment mode, while postPaymentOrder also takes a
         * password.
         */
        void paymentOrderByPing(@NonNull String mode);
        void postPaymentOrder(@NonNull String mode, @NonNull String password);


    }
}
