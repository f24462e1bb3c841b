/*
 * Drives the task detail screen by loading one task from the TaskDataSource on a new thread and
 * pushing its title, amount, status widgets, bottom action, time, map, address and menu to the
 * view on the main thread. What it shows depends on the task status code and on whether the
 * current user (from AppConfig) is the publisher, puid. Writes such as patchTask and
 * postPaymentOrder reload the task through getDetailTask when they succeed. The last loaded task's
 * order id, amount, puid, auid, accepter info, geo and address are cached in fields, so clicks,
 * menu actions and payments only work once a load has succeeded.
 */
package com.landaren.jike.presenter.task;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.pay.data.Charge;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.domain.task.TaskDataSource;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.domain.task.model.Payouts;
import com.landaren.jike.domain.task.model.Pinfo;
import com.landaren.jike.domain.task.model.Task;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.BasePresenter;
import com.landaren.jike.ui.pay.PingActivity;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.ui.task.detail.TaskDetailContract;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.orhanobut.logger.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class TaskDetailPresenter extends BasePresenter implements TaskDetailContract.Presenter {
    private TaskDataSource mTaskData;
    private TaskDetailContract.View mTaskDetailView;
    /**
     * Holds every request subscription so unsubscribe() can drop them together; clear() leaves the
     * composite usable for requests made after the screen resumes.
     */
    private CompositeSubscription mCompositeSubscription;

    /**
     * Re-read from the view on each subscribe(); used by payment reloads, the cancel patch,
     * reports and complaints.
     */
    private String mTid;
    /**
     * Read once at construction; each role decision compares it with the task's puid.
     */
    private String myUid;
    /**
     * Replaced on every load and may be null, in which case onCreatePayDialog passes an empty
     * nickname.
     */
    private Pinfo mAinfo;
    /**
     * Order id and amount change only when a load carries payouts, so a later load without payouts
     * keeps the previous values; mAmount stays 0 until one arrives.
     */
    private String mOid;
    private int mAmount;
    private boolean mIsRefresh = false;//全局变量,判断是否进行Activity的刷新
    /**
     * Like the order fields, geo and address are only overwritten when the loaded task has them.
     */
    private Geo mGeo;
    private Address mAddress;
    /**
     * The other party for reports and complaints: a publisher targets mAuid, anyone else targets
     * mPuid.
     */
    private String mPuid;
    private String mAuid;

    /**
     * The presenter registers itself with the view last, after its data source, subscription
     * holder and user id are set.
     */
    public TaskDetailPresenter(Context context, View decorView, TaskDataSource taskDataSource,
                               TaskDetailContract.View taskDetailView) {
        super(context, decorView);
        this.mTaskData = taskDataSource;
        this.mTaskDetailView = taskDetailView;
        mCompositeSubscription = new CompositeSubscription();
        myUid = AppConfig.getInstance().getUid();//得到当前用户的id
        mTaskDetailView.setPresenter(this);
    }

    /**
     * Does not load the task itself; it only refreshes mTid and consumes the refresh flag set
     * after a Ping payment.
     */
    @Override
    public void subscribe() {
        mTid = mTaskDetailView.getTid();

        // The flag is cleared before the view is asked to refresh, so each payment triggers at
        // most one refresh.
        if (mIsRefresh) {
            mIsRefresh = false;
            Logger.i("Task 开始刷新界面");
            mTaskDetailView.isRefresh();
        }
    }

    @Override
    public void unsubscribe() {
        mCompositeSubscription.clear();
    }

    /**
     * One load drives the whole screen: onNext caches the fields the other methods rely on and
     * calls the private show helpers in order, ending with the menu.
     */
    @Override
    public void getDetailTask(@NonNull String tid) {
        // The request runs on a new thread and results arrive on the main thread, where the view
        // methods are called.
        Subscription subscription = mTaskData.getDetailTask(tid)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Task>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the progress indicator is hidden, the message goes to
                        // HttpErrorUtil and the log, and it is shown in a snackbar.
                        mTaskDetailView.hideProgress();
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Task task) {
                    	Logger.i("Task 界面刷新成功");
                        mTaskDetailView.hideProgress();
                        // Resets the bottom bar before showAction picks at most one control, so
                        // statuses without a case leave it empty.
                        mTaskDetailView.hideAllBottom();

                        mAinfo = task.ainfo;
                        if (task.payouts != null) {
                            Payouts payouts = task.payouts;
                            mOid = payouts.oid;
                            mAmount = payouts.amount;
                        }
                        mPuid = task.puid;
                        mAuid = task.auid;

                        String title = getTitle(task.status, task.puid);
                        mTaskDetailView.showTitle(title);

                        mTaskDetailView.showTaskName(task.desc);

                        // When neg is 1 the amount is shown as a fixed label and showAction
                        // receives a fee of 0, so a non-publisher at status 7 gets the complete
                        // button with 0 formatted.
                        if (task.neg == 1) {
                            mTaskDetailView.showTaskAmount("另议");
                            showAction(task.status, 0, task.puid, mAmount);
                        } else {
                            String feeStr = MathUtil.getRealPointNumber(task.fee);
                            mTaskDetailView.showTaskAmount(feeStr);
                            showAction(task.status, task.fee, task.puid, mAmount);
                        }
                        // A publisher sees the accepter's id and info; anyone else sees the
                        // publisher's id and info.
                        if (task.puid.equals(myUid)) {
                            showPublishStatu(task.status, task.auid, task.ainfo);
                        } else {
                            showAcceptStatu(task.status, task.puid, task.pinfo);
                        }

                        // limit is in seconds, and the long literal keeps the product from
                        // overflowing: 1500000000 seconds times 1000 exceeds the int range but
                        // fits in a long.
                        long time = task.limit * 1000L;
                        showTime(task.lt, time);


                        if (task.geo != null) {
                            mGeo = task.geo;
                            int width = MetricUtil.getInstance().getWidthPx();
                            // The map height is the width scaled to a 360:202 ratio plus 72dp;
                            // coordinate index 1 is passed before index 0, the same order
                            // onClickMap uses.
                            int height = MetricUtil.getHeightByRatio(360, 202);
                            int diff = MetricUtil.getInstance().dp2px(72.0F);
                            String url = AmapUtil.getInstance().createStaticMap(mGeo.coordinates[1], mGeo.coordinates[0],
                                    width, height + diff, true, "14");
                            mTaskDetailView.showMap(url);
                        }
                        if (task.address != null) {
                            mAddress = task.address;
                            String addressTitle = showMapTitle(task.status, task.puid, mAddress);
                            mTaskDetailView.showAddressTitle(addressTitle);
                            // The four address parts are joined with no separator.
                            mTaskDetailView.showAddressContent(mAddress.province + mAddress.city + mAddress.district + mAddress.street);
                        }

                        mTaskDetailView.showRemark(task.remarks);
                        mTaskDetailView.showImages(task.imgs);
                        // The menu is rebuilt last, from the same status and puid.
                        addMenu(task.status, task.puid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Sends a state change for the given task and, on success, reloads that same tid, ignoring the
     * response string.
     */
    @Override
    public void patchTask(@NonNull final String tid, final @NonNull HashMap<String, Object> params) {
        Subscription subscription = mTaskData.patchTask(tid, params)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        getDetailTask(tid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }


    /**
     * The amount string is passed through unchanged; the nickname comes from the accepter info
     * cached by the last load.
     */
    @Override
    public void onCreatePayDialog(@NonNull String amount) {
        if (mAinfo != null) {
            mTaskDetailView.showPayDialog(amount, mAinfo.nickname);
        } else {
            mTaskDetailView.showPayDialog(amount, "");
        }
    }

    @Override
    public void getTransferResult(@NonNull String id) {

    }

    /**
     * Checks run in order: an empty password, then a missing order id; each shows a snackbar and
     * returns before any request is made.
     */
    @Override
    public void postPaymentOrder(@NonNull String mode, @NonNull String password) {
        if (password == null || "".equals(password)) {
            SnackbarUtil.getInstance().make(mDecorView, "请输入密码", 0);
            return;
        }

        if (mOid == null || "".equals(mOid)) {
            SnackbarUtil.getInstance().make(mDecorView, "获取订单失败", 0);
            return;
        }

        // The password is hashed with Sha256.encrypt, and the bytes of the resulting string are
        // Base64-encoded; only that encoded form goes to the data source.
        String sha256Password = Sha256.encrypt(password, "");
        String base64Password = Sha256.turnBase64(sha256Password.getBytes());
        Subscription subscription = mTaskData.postPaymentOrder(mOid, mode, base64Password)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(String s) {
                        // Reloads the task using the tid read in subscribe(), not an argument.
                        getDetailTask(mTid);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Requests a Charge for the cached order id and hands it to PingActivity as Gson-serialized
     * JSON, after passing its metadata id to the view.
     */
    @Override
    public void paymentOrderByPing(@NonNull String mode) {
        if (mOid == null || "".equals(mOid)) {
            SnackbarUtil.getInstance().make(mDecorView, "获取订单失败", 0);
            return;
        }

        Subscription subscription = mTaskData.paymentOrderByPing(mOid, mode).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Charge>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        HttpErrorUtil.checkoutErrCode(mContext, e.getMessage());
                        Logger.e(e.getMessage());
                        SnackbarUtil.getInstance().make(mDecorView, e.getMessage(), 0);
                    }

                    @Override
                    public void onNext(Charge charge) {
                    	// Once set, this flag makes the next subscribe() ask the view to
                    	// refresh. That is how the screen reloads after the payment activity.
                    	mIsRefresh = true;
                    	
                    	Logger.i("Task 获取数据成功");
                        mTaskDetailView.setOrderId(charge.metadata.id);
                        String data = new Gson().toJson(charge);
                        PingActivity.startPingActivity(mContext, data);
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Only opens the completion screen; the entered amount comes back through onActivityResult
     * with TASK_COMPLETE.
     */
    @Override
    public void fillFee() {
        mTaskDetailView.turnToTaskComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TASK_COMPLETE carries an "amount" extra and TASK_CANCEL carries a cancel reason.
        // Both need RESULT_OK and non-null extras.
        if (resultCode == Activity.RESULT_OK && requestCode == TaskDetailActivity.TASK_COMPLETE && data != null && data.getExtras() != null) {
            String amountStr = data.getStringExtra("amount");
            // MathUtil parses the returned string into a double before the conversion below.
            double amount = MathUtil.calculateAmount(amountStr);
            // Converts the entered amount to hundredths. For example, 12.5 is sent as "1250".
            mTaskDetailView.postTaskCompleteFee(Math.round(amount * 100) + "");
        }
        // Builds the patch body from the returned action plus the reason's code and text, and
        // patches the current tid, so a successful cancel reloads the screen.
        if (resultCode == Activity.RESULT_OK && requestCode == TaskDetailActivity.TASK_CANCEL && data != null && data.getExtras() != null) {
            final Reson reson = data.getParcelableExtra("cancel_reson");
            final String action = data.getStringExtra("action");
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("action", action);
            params.put("code", reson.getCode());
            params.put("reason", reson.getText());

            patchTask(mTid, params);
        }
    }

    /**
     * Needs a loaded task, because each branch compares the cached mPuid with the current user.
     */
    @Override
    public void onMenuClick(MenuItem item) {
    	int id = item.getItemId();
        switch (id) {
            // Cancel sends a role-specific action code: "t_cnl_p" for the publisher and "t_cnl_a"
            // for anyone else.
            case R.id.task_cancel:
                if (mPuid.equals(myUid)) {
                    mTaskDetailView.turnToTaskCancel("t_cnl_p", "cancel");
                } else {
                    mTaskDetailView.turnToTaskCancel("t_cnl_a", "cancel");
                }
                break;
            case R.id.task_report:
                if (mPuid.equals(myUid)) {
                	mTaskDetailView.turnToReport("rpt", "tak", mTid, mAuid);
                } else {
                	mTaskDetailView.turnToReport("rpt", "tak", mTid, mPuid);
                }
                break;
            case R.id.task_complain:
                if (mPuid.equals(myUid)) {
                	mTaskDetailView.turnToComplain("t_cpl", "tak", mTid, mAuid);
                } else {
                	mTaskDetailView.turnToComplain("t_cpl", "tak", mTid, mPuid);
                }
                break;
            case R.id.task_help:
                // Help opens the official chat with a fixed id, whatever the task state.
                mTaskDetailView.startOfficialChat("570c059bb63104799f6923fb");
                break;
            default:
                break;
        }
    }

    /**
     * Uses the geo and address cached by the last load that had them, with coordinate index 1
     * first, as in the static map.
     */
    @Override
    public void onClickMap() {
    	mTaskDetailView.turnToMap(mGeo.coordinates[1], mGeo.coordinates[0], mAddress);
    }

    @Override
    public void onClickUser(@NonNull String uid) {
    	mTaskDetailView.turnToPerson(uid);
    }

    // 获取任务标题信息
    private String getTitle(int status, String puid) {
        // Statuses with no case leave the title empty; for example, a non-publisher sees an empty
        // title at statuses 1, 2 and 4. Status 8 reads "待支付" for the publisher and "等待对方支付" for
        // anyone else.
        String title = "";
        if (puid.equals(myUid)) {//发布者显示的任务标题信息
            switch (status) {
                case 1:
                    title = "等待接单";
                    break;
                case 2:
                case 4:
                case 5://发布者放弃
                case 6:
                    title = "已取消";
                    break;
                case 3:
                    title = "已被认领";
                    break;
                case 7:
                    title = "执行中";
                    break;
                case 8:
                    title = "待支付";
                    break;
                case 9:
                case 10:
                    title = "已完成";
                    break;

            }
        } else {//领取者查看任务时显示的任务标题信息
            switch (status) {
                case 3:
                    title = "已认领";
                    break;
                case 5://发布者放弃任务
                case 6://领取者放弃了任务
                    title = "已取消";
                    break;
                case 7:
                    title = "执行中";
                    break;
                case 8:
                    title = "等待对方支付";
                    break;
                case 9:
                case 10:
                    title = "已收款";
                    break;
            }
        }

        return title;
    }

    /**
     * Statuses 1, 2 and 4 show a widget without user data, while 3 and 5 to 10 pass the accepter's
     * id and info with a message; other codes change nothing.
     */
    private void showPublishStatu(int status, String uid, Pinfo ainfo) {
        // 根据不同的status显示不同的控件
        switch (status) {
            case 1://任务待接单
                mTaskDetailView.showPublishStatuOne();
                break;
            case 2:
                mTaskDetailView.showPublishStatuTwo();
                break;
            case 3:
                mTaskDetailView.showPublishStatuThree(uid, ainfo, "已认领任务，等待服务");
                break;
            case 4:
                mTaskDetailView.showPublishStatuFour();
                break;
            case 5://发布者放弃
                mTaskDetailView.showPublishStatuFive(uid, ainfo, "任务已被您主动取消");
                break;
            case 6:
                mTaskDetailView.showPublishStatuSix(uid, ainfo, "已取消您的任务");
                break;
            case 7:
                mTaskDetailView.showPublishStatuSeven(uid, ainfo, "正在执行任务");
                break;
            case 8:
                mTaskDetailView.showPublishStatuEight(uid, ainfo, "已完成任务，请确认付款");
                break;
            case 9:
            case 10:
                mTaskDetailView.showPublishStatuNineAndTen(uid, ainfo, "任务已完结");
                break;
        }
    }

    /**
     * Status 1 shows the publisher with an empty phone and the first flag false; 3 to 8 pass
     * pinfo.phone with both flags true; 9 and 10 pass an empty phone with the second flag false.
     * Statuses 2 and 4 show nothing.
     */
    private void showAcceptStatu(int statu, String puid, Pinfo pinfo) {
        switch (statu) {
            case 1:
                mTaskDetailView.showAccept(puid, pinfo);
                mTaskDetailView.showPublishPhone(false, true, "", puid);
                mTaskDetailView.showAcceptTaskStatu("");
                break;
            case 3:
                mTaskDetailView.showAcceptTaskStatu("已认领，请尽快执行");
                mTaskDetailView.showAccept(puid, pinfo);
                mTaskDetailView.showPublishPhone(true, true, pinfo.phone, puid);
                break;
            case 5:
                mTaskDetailView.showAcceptTaskStatu("对方已取消任务");
                mTaskDetailView.showAccept(puid, pinfo);
                mTaskDetailView.showPublishPhone(true, true, pinfo.phone, puid);
                break;
            case 6:
                mTaskDetailView.showAcceptTaskStatu("您已取消任务");
                mTaskDetailView.showAccept(puid, pinfo);
                mTaskDetailView.showPublishPhone(true, true, pinfo.phone, puid);
                break;
            case 7:
                mTaskDetailView.showAcceptTaskStatu("已开始执行，请尽快完成");
                mTaskDetailView.showAccept(puid, pinfo);
                mTaskDetailView.showPublishPhone(true, true, pinfo.phone, puid);
                break;
            case 8:
                mTaskDetailView.showAcceptTaskStatu("已完成，等待对方支付");
                mTaskDetailView.showAccept(puid, pinfo);
                mTaskDetailView.showPublishPhone(true, true, pinfo.phone, puid);
                break;
            case 9:
            case 10:
                mTaskDetailView.showAccept(puid, pinfo);
                mTaskDetailView.showPublishPhone(true, false, "", puid);
                break;
        }
    }

    /**
     * lt 1 hides the date, 2 shows a deadline ("之前完成"), and 3 shows an appointment; any other lt
     * value neither hides nor shows the date.
     */
    private void showTime(int lt, long time) {
        if (lt == 1) {
            mTaskDetailView.hideDate();
        } else {
            String date = parseDate(time);
            String hour = parseHour(time);
            if (lt == 2) {
                mTaskDetailView.showTime(date, hour + "之前完成");
            } else if (lt == 3) {
                mTaskDetailView.showTime("预约于" + date, hour);
            }
        }
    }

    /**
     * A new formatter on each call avoids sharing a SimpleDateFormat, which is not thread-safe;
     * formatting uses the device's default time zone.
     */
    private String parseDate(long times) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
        return simpleDateFormat.format(new Date(times));
    }

    private String parseHour(long times) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        return simpleDateFormat.format(new Date(times));
    }

    /**
     * Null building or details become empty strings. A publisher always gets building, a space and
     * details, so building "A" with no details yields "A ". Others get details only at statuses 3,
     * 7 and 8, and otherwise the building alone.
     */
    private String showMapTitle(int statu, String puid, Address address) {
        String title;
        String building = "", details = "";
        if (address.building != null) {
            building = address.building;
        }
        if (address.details != null) {
            details = address.details;
        }
        title = building;
        if (puid.equals(myUid)) {
            title = building + " " + details;
        } else {
            if (statu == 3 || statu == 7 || statu == 8) {
                title = building + " " + details;
            }
        }
        return title;
    }

    /**
     * The publisher gets cancel at status 1 and pay at 8 with the payout amount. Others get claim
     * at 1, start at 3, complete at 7 with the task fee, and wait-pay at 8 with the payout amount.
     */
    private void showAction(int status, int fee, String puid, int amount) {
        if (puid.equals(myUid)) {//是发布者,显示底部bottom
            switch (status) {
                case 1:
                    mTaskDetailView.showCancel();
                    break;
                case 8:
                    String payAmount = MathUtil.getRealPointNumber(amount);
                    mTaskDetailView.showPay(payAmount);
                    break;
                default:
                    break;
            }
        } else {
            switch (status) {
                case 1:
                    mTaskDetailView.showClaimTask();
                    break;
                case 3:
                    mTaskDetailView.showStartTask();
                    break;
                case 7:
                    String feeStr = MathUtil.getRealPointNumber(fee);
                    mTaskDetailView.showCompleteTask(feeStr);
                    break;
                case 8:
                    String amountStr = MathUtil.getRealPointNumber(amount);
                    mTaskDetailView.showWaitPay(amountStr, puid);
                    break;
                default:
                    break;
            }
        }
    }

    // 添加右上角的menu菜单
    public void addMenu(int status, String puid) {
        // Clearing first keeps reloads from stacking duplicate items; help is then added in every
        // state.
        mTaskDetailView.clearMenu();//先将所有的menu都清空掉
        mTaskDetailView.addHelpMenu();//添加帮助按钮
        // Cancel appears only at status 3 for either role, report only at status 1 for
        // non-publishers, and complaint at 3 and 5 to 10, so statuses 2 and 4 offer help alone.
        if (status == 3) {
            mTaskDetailView.addCancelMenu();//添加取消按钮
        }
        if (status == 1 && !puid.equals(myUid)) {
            mTaskDetailView.addReportMenu();//添加举报按钮
        }
        if (status == 3 || status == 5 || status == 6 || status == 7 || status == 8 || status == 9 || status == 10) {
            mTaskDetailView.addComplainMenu();//添加投诉按钮
        }
    }

}
