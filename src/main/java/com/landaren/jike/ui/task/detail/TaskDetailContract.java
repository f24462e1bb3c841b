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

/**
 * Contract between the task detail screen and its presenter. The View side switches the menus,
 * bottom bars and status blocks shown.
 */
public interface TaskDetailContract {

    interface View extends IBaseView<Presenter> {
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
        void showPublishPhone(boolean isBusiness, boolean certified, String phone, String tag);
        void showTime(@NonNull String start, @NonNull String end);
        void showRemark(@NonNull String remark);
        void showImages(@NonNull List<String> images);
        void showTaskName(@NonNull String name);
        void showTaskAmount(@NonNull String amount);

        void showMap(@NonNull String address);

        void showCancel();
        void showClaimTask();
        void showAccept(@NonNull String status, @NonNull Pinfo pinfo);
        void showPayDialog(@NonNull String orderId, @NonNull String amount);
        void startOfficialChat(@NonNull String chatId);
        void showPay(@NonNull String amount);
        void showWaitPay(@NonNull String status, @NonNull String fee);
        void hideAllBottom();

        void showStartTask();
        void showCompleteTask(@NonNull String amount);
        void showAcceptTaskStatu(@NonNull String statu);

        void showPublishStatuOne();
        void showPublishStatuTwo();
        void showPublishStatuThree(@NonNull String status, @NonNull Pinfo pinfo, @NonNull String fee);
        void showPublishStatuFour();
        /**
         * Statuses nine and ten share a single method.
         */
        void showPublishStatuFive(@NonNull String status, @NonNull Pinfo pinfo, @NonNull String fee);
        void showPublishStatuSix(@NonNull String status, @NonNull Pinfo pinfo, @NonNull String fee);
        void showPublishStatuSeven(@NonNull String status, @NonNull Pinfo pinfo, @NonNull String fee);
        void showPublishStatuEight(@NonNull String status, @NonNull Pinfo pinfo, @NonNull String fee);
        void showPublishStatuNineAndTen(@NonNull String status, @NonNull Pinfo pinfo, @NonNull String fee);

        void turnToMap(double latitude, double longitude, Address address);
        void turnToPerson(@NonNull String uid);
        /**
         * TaskCancelActivity reads these as the "reson_type" and "action" extras and returns the
         * action with its result.
         */
        void turnToTaskCancel(@NonNull String type, @NonNull String action);
        /**
         * TaskCompleteActivity returns the entered fee as the string extra "amount".
         */
        void turnToTaskComplete();
        void turnToComplain(@NonNull String tid, @NonNull String orderId, @NonNull String uid, @NonNull String type);
        void turnToReport(@NonNull String tid, @NonNull String orderId, @NonNull String uid, @NonNull String type);

        void postTaskCompleteFee(@NonNull String amount);

        void hideDate();
    }

    interface Presenter extends IBasePresenter {
        void getDetailTask(@NonNull String tid);
        void patchTask(@NonNull String tid, @NonNull HashMap<String, Object> params);
        void onClickMap();
        void onClickUser(@NonNull String uid);
        void onMenuClick(MenuItem item);
        /**
         * Cancel results carry "cancel_reson" and "action". Complete results carry "amount".
         */
        void onActivityResult(int requestCode, int resultCode, Intent data);
        void fillFee();
        void getTransferResult(@NonNull String orderId);
        void onCreatePayDialog(@NonNull String orderId);
        void paymentOrderByPing(@NonNull String orderId);
        void postPaymentOrder(@NonNull String orderId, @NonNull String channel);


    }
}
