/*
 * Shows one order, loaded by the "oid" intent extra, with its status banner, countdown and action
 * button, and sends the user's actions back to an OrderDetailPresenter. Every onResume asks the
 * presenter for the order. The presenter then calls setOrderDetailView, which stores mOrderDetail
 * and fills in the fixed fields, and one of the setOrderStatus* methods, which reads mOrderDetail,
 * so it depends on that call having run first. Status actions go back to the presenter as
 * patchOrderDetail action strings or payment calls. mTimer holds the single running countdown;
 * each status that starts a new one cancels the old one first, and patchOrderDetail(), the
 * finished states and onDestroy stop it.
 */
package com.landaren.jike.ui.order.detail;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.order.detail.OrderDetailRepository;
import com.landaren.jike.domain.order.detail.local.OrderDetailLocalDataSource;
import com.landaren.jike.domain.order.detail.model.OrderDetail;
import com.landaren.jike.domain.order.detail.remote.OrderDetailRemoteDataSource;
import com.landaren.jike.domain.order.model.SingleOrder;
import com.landaren.jike.domain.report.model.Reson;
import com.landaren.jike.domain.service.model.Cc;
import com.landaren.jike.handler.encryption.Sha256;
import com.landaren.jike.presenter.order.detail.OrderDetailPresenter;
import com.landaren.jike.presenter.seek.TelePhonyPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.comment.CommentActivity;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.report.ReportActivity;
import com.landaren.jike.ui.task.detail.TaskCancelActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.view.PasswordView;
import com.landaren.jike.widget.PayWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the presenter's OrderDetailContract.View and as the click listener for the call and chat
 * buttons, which setOrderDetailView registers.
 */
public class OrderDetailActivity extends BaseActivity implements OrderDetailContract.View,View.OnClickListener{

    private String TAG = "OrderDetailActivity";
    private LinearLayout ll_load_view;
    private RelativeLayout rl_order_status_normal;
    private TextView tv_order_status;
    private ImageView iv_status_bar_one_point;
    private TextView tv_status_bar_one_icon;
    private ImageView iv_status_bar_two_point;
    private TextView tv_status_bar_two_icon;
    private ImageView iv_status_bar_three_point;
    private TextView tv_status_bar_three_icon;
    private ImageView iv_status_bar_four_point;
    private TextView tv_status_bar_four_icon;
    private TextView tv_status_bar_one_text;
    private TextView tv_status_bar_two_text;
    private TextView tv_status_bar_three_text;
    private TextView tv_status_bar_four_text;
    private RelativeLayout rl_order_status_cancel;
    private TextView tv_order_status_cancel;
    private TextView tv_order_status_cancel_icon;
    private RelativeLayout rl_order_status_time;
    private TextView tv_order_status_time;
    private TextView tv_order_status_time_hour;
    private TextView tv_order_status_time_hour_text;
    private TextView tv_order_status_time_minute;
    private TextView tv_order_status_time_minute_text;
    private TextView tv_order_status_time_second;
    private TextView tv_order_status_time_second_text;
    private RelativeLayout rl_coupon;
    private TextView tv_coupon_label;
    private TextView tv_coupon_fee;
    private SimpleDraweeView sdv_service_avatar;
    private TextView tv_servicer_name;
    private TextView tv_call;
    private TextView tv_chat;
    private TextView tv_service_name;
    private TextView tv_service_time;
    private TextView tv_service_price;
    private TextView tv_service_count;
    private TextView tv_sum;
    private TextView tv_orderer_name;
    private TextView tv_orderer_phone;
    private TextView tv_orderer_address;
    private RelativeLayout rl_address;
    private TextView tv_order_time;
    private TextView tv_pay_time;
    private TextView tv_order_id;
    private TextView tv_remark;
    private RelativeLayout rl_remark;
    private RelativeLayout rl_pay_time;
    private RelativeLayout rl_bottom;
    private TextView tv_action;
    private ImageView iv_pay_icon;
    private Object intentData;
    private RelativeLayout rl_service_cur;
    /**
     * Rebuilt on every tap of the confirm button in setOrderStatusConfirmingU; the cancel button
     * and the completion callback in initPasswordDialog dismiss whatever instance this field holds
     * when they fire.
     */
    private BottomSheetDialog mPasswordDialog;
    /**
     * Assigned by initPasswordDialog, so it must run before mPasswordView.showSoftInput() is
     * called on the new dialog.
     */
    private PasswordView mPasswordView;
    /**
     * Milliseconds left until the current status deadline, computed as the deadline (cfmExp,
     * payExp or acptExp, in epoch milliseconds) minus System.currentTimeMillis(); it is negative
     * if the deadline has already passed.
     */
    private long mDelTime;

    private OrderDetailPresenter mPresenter;
    private TelePhonyPresenter mTelePhonyPresenter;
    /**
     * Stays null until the user first taps pay; onResume uses it to finish a payment that was
     * started in another app.
     */
    private PayWidget mPayWidget;
    /**
     * Order id read from the launching intent; if the extra is missing, it is null and that null
     * is passed to getOrderDetail.
     */
    private String mOid;
    /**
     * Charge id that the presenter supplies through setChargeId; onResume hands it to mPayWidget
     * to look up the payment result.
     */
    private String mChargeId;

    /**
     * Latest order from the presenter; the status setters, the click handlers and the timer all
     * read it, so none of them may run before setOrderDetailView.
     */
    private OrderDetail mOrderDetail;

    /**
     * Runs the countdown task once a second; null means no countdown is running, and MyTimerTask
     * checks for null to drop stale ticks.
     */
    private Timer mTimer;

    private int mCurrentStatus;
    /**
     * Set to 1 by the unpaid state, 2 by the awaiting-confirmation state and 3 by the newly
     * created state, each when it starts its countdown.
     */
    private int mTimeOverStatus;
    private LinearLayout ll_cc;
    private TextView tv_sku_name;

    /**
     * True between onResume and onPause; the timer's expiry branch reloads the order only while
     * this is true, because otherwise the next onResume reloads it anyway.
     */
    private boolean mIsActivityResume = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        initView();
        getIntentData();
        mPresenter = new OrderDetailPresenter(this,this,mDecorView,
                OrderDetailRepository.getInstance(OrderDetailRemoteDataSource.getInstance(),
                        OrderDetailLocalDataSource.getInstance()));
        mTelePhonyPresenter = new TelePhonyPresenter(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsActivityResume = true;
        mPresenter.getOrderDetail(mOid);
        if(mPresenter.mIsRefresh && mPayWidget != null){
            mPresenter.mIsRefresh = false;
            showProgress();
            mPayWidget.setTransferId(mChargeId);
            mPayWidget.isGetResult();
            mPayWidget.closeTransferDialog();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityResume = false;
    }

    @Override
    protected void onDestroy() {
        mPresenter.unsubscribe();
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        super.onDestroy();
    }

    /**
     * setColor runs first because it reads the first child of the content view set by
     * setContentView in onCreate. The back icon opens HomeActivity rather than finishing, which
     * matches onKeyDown.
     */
    private void initView(){
        setColor();
        RelativeLayout rl_title = (RelativeLayout) findViewById(R.id.order_detail_title);
        setMenuTitle(rl_title,"订单详情", R.menu.task_detail_menu);
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderDetailActivity.this, HomeActivity.class);
                startActivity(intent);
            }
        });
        setTitleColor(rl_title);

        ll_load_view = (LinearLayout) findViewById(R.id.loading_view);

        rl_order_status_normal = (RelativeLayout) findViewById(R.id.rl_order_status_normal);
        tv_order_status = (TextView) findViewById(R.id.tv_order_status);
        iv_status_bar_one_point = (ImageView) findViewById(R.id.iv_status_bar_one_point);
        tv_status_bar_one_icon = (TextView) findViewById(R.id.tv_status_bar_one_icon);
        iv_status_bar_two_point = (ImageView) findViewById(R.id.iv_status_bar_two_point);
        tv_status_bar_two_icon = (TextView) findViewById(R.id.tv_status_bar_two_icon);
        iv_status_bar_three_point = (ImageView) findViewById(R.id.iv_status_bar_three_point);
        tv_status_bar_three_icon = (TextView) findViewById(R.id.tv_status_bar_three_icon);
        iv_status_bar_four_point = (ImageView) findViewById(R.id.iv_status_bar_four_point);
        tv_status_bar_four_icon = (TextView) findViewById(R.id.tv_status_bar_four_icon);
        tv_status_bar_one_text = (TextView) findViewById(R.id.tv_status_bar_one_text);
        tv_status_bar_two_text = (TextView) findViewById(R.id.tv_status_bar_two_text);
        tv_status_bar_three_text = (TextView) findViewById(R.id.tv_status_bar_three_text);
        tv_status_bar_four_text = (TextView) findViewById(R.id.tv_status_bar_four_text);

        rl_order_status_cancel = (RelativeLayout) findViewById(R.id.rl_order_status_cancel);
        tv_order_status_cancel = (TextView) findViewById(R.id.tv_order_status_cancel);
        tv_order_status_cancel_icon = (TextView) findViewById(R.id.tv_order_status_cancel_icon);

        rl_order_status_time = (RelativeLayout) findViewById(R.id.rl_order_status_time);
        tv_order_status_time = (TextView) findViewById(R.id.tv_order_status_time);
        tv_order_status_time_hour = (TextView) findViewById(R.id.tv_order_status_time_hour);
        tv_order_status_time_hour_text = (TextView) findViewById(R.id.tv_order_status_time_hour_text);
        tv_order_status_time_minute = (TextView) findViewById(R.id.tv_order_status_time_minute);
        tv_order_status_time_minute_text = (TextView) findViewById(R.id.tv_order_status_time_minute_text);
        tv_order_status_time_second = (TextView) findViewById(R.id.tv_order_status_time_second);
        tv_order_status_time_second_text = (TextView) findViewById(R.id.tv_order_status_time_second_text);

        rl_coupon = (RelativeLayout) findViewById(R.id.rl_coupon);
        tv_coupon_label = (TextView) findViewById(R.id.tv_coupon_label);
        tv_coupon_fee = (TextView) findViewById(R.id.tv_coupon_fee);

        sdv_service_avatar = (SimpleDraweeView) findViewById(R.id.sdv_service_avatar);
        tv_servicer_name = (TextView) findViewById(R.id.tv_servicer_name);
        tv_call = (TextView) findViewById(R.id.tv_call);
        tv_chat = (TextView) findViewById(R.id.tv_chat);

        tv_service_name = (TextView) findViewById(R.id.tv_service_name);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);
        tv_service_price = (TextView) findViewById(R.id.tv_service_price);
        tv_service_count = (TextView) findViewById(R.id.tv_service_count);
        tv_sum = (TextView) findViewById(R.id.tv_sum);

        tv_orderer_name = (TextView) findViewById(R.id.tv_orderer_name);
        tv_orderer_phone = (TextView) findViewById(R.id.tv_orderer_phone);
        tv_orderer_address = (TextView) findViewById(R.id.tv_orderer_address);
        rl_address = (RelativeLayout)findViewById(R.id.rl_address);

        tv_order_time = (TextView) findViewById(R.id.tv_order_time);
        tv_pay_time = (TextView) findViewById(R.id.tv_pay_time);
        tv_order_id = (TextView) findViewById(R.id.tv_order_id);
        tv_remark = (TextView) findViewById(R.id.tv_orderer_remark);
        rl_remark = (RelativeLayout) findViewById(R.id.rl_remark);
        rl_pay_time = (RelativeLayout) findViewById(R.id.rl_pay_time);

        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        tv_action = (TextView) findViewById(R.id.tv_action);
        iv_pay_icon = (ImageView)findViewById(R.id.iv_pay_icon);

        tv_sku_name = (TextView)findViewById(R.id.tv_sku_name);
        ll_cc = (LinearLayout)findViewById(R.id.ll_cc);

        // These views show glyphs from the shared mTypeFace and not plain text, so any new icon
        // TextView needs the same call.
        tv_call.setTypeface(mTypeFace);
        tv_chat.setTypeface(mTypeFace);
        tv_status_bar_one_icon.setTypeface(mTypeFace);
        tv_status_bar_two_icon.setTypeface(mTypeFace);
        tv_status_bar_three_icon.setTypeface(mTypeFace);
        tv_status_bar_four_icon.setTypeface(mTypeFace);
        tv_order_status_cancel_icon.setTypeface(mTypeFace);
    }

    /**
     * Turns the shared title bar into a blue bar with white back, menu and title text, and hides
     * its bottom divider.
     */
    private void setTitleColor(RelativeLayout rl_title){
        TextView tv_back_button = (TextView)rl_title.findViewById( R.id.back_button);
        TextView tv_menu_button = (TextView)rl_title.findViewById(R.id.menu_button);
        TextView tv_title_text = (TextView)rl_title.findViewById(R.id.title_text);
        View view_divider = rl_title.findViewById(R.id.view_divider_four);

        rl_title.setBackgroundColor(getResources().getColor(R.color.base_blue));
        tv_back_button.setTextColor(getResources().getColor(R.color.white));
        tv_menu_button.setTextColor(getResources().getColor(R.color.white));
        tv_title_text.setTextColor(getResources().getColor(R.color.white));
        view_divider.setVisibility(View.GONE);
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        mPresenter.onMenuClick(item);
    }

    @Override
    public void showProgress() {
          ll_load_view.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgress() {
          ll_load_view.setVisibility(View.GONE);
    }

    @Override
    public void clearMenu() {
         mMenu.clear();
    }

    @Override
    public void addCancelMenu() {
        // Each add*Menu method first checks for an existing item with the same id, because the
        // presenter can apply the menu again on every reload; the order values 100 to 104 keep the
        // items sorted as cancel, refuse, report, complain, help.
        MenuItem menuItem = mMenu.findItem(R.id.task_cancel);
        if(menuItem == null){
            mMenu.add(R.id.task_detail_menu,R.id.task_cancel,100,"取消订单");
        }

    }

    @Override
    public void addRefuseMenu() {
        MenuItem menuItem = mMenu.findItem(R.id.task_refuse);
        if(menuItem == null){
            mMenu.add(R.id.task_detail_menu,R.id.task_refuse,101,"拒绝受理");
        }
    }

    @Override
    public void addReportMenu() {
        MenuItem menuItem = mMenu.findItem(R.id.task_report);
        if(menuItem == null){
            mMenu.add(R.id.task_detail_menu,R.id.task_report,102,"举报");
        }
    }

    @Override
    public void addComplainMenu() {
        MenuItem menuItem = mMenu.findItem(R.id.task_complain);
        if(menuItem == null){
            mMenu.add(R.id.task_detail_menu,R.id.task_complain,103,"投诉");
        }
    }

    @Override
    public void addHelpMenu() {
        MenuItem menuItem = mMenu.findItem(R.id.task_help);
        if(menuItem == null){
            mMenu.add(R.id.task_detail_menu,R.id.task_help,104,"客服帮助");
        }
    }

    @Override
    public void setOrderDetailView(OrderDetail orderDetail) {
        mOrderDetail = orderDetail;
        // The avatar path from the server is relative and gets StringUtil's image host prefix
        // before it is parsed into a Uri.
        String uri_str = StringUtil.getImageUrlHead() + orderDetail.sinfo.avatar;
        sdv_service_avatar.setImageURI(Uri.parse(uri_str));
        tv_servicer_name.setText(mOrderDetail.sinfo.name);

        tv_chat.setOnClickListener(this);
        tv_call.setOnClickListener(this);

        SingleOrder singleOrder = mOrderDetail.list.get(0);
        tv_service_name.setText(singleOrder.name);
        tv_service_price.setText("¥ " + MathUtil.get2PointNumber(singleOrder.price));
        tv_service_count.setText("x " + singleOrder.num);

        // With a null skuName the previous text is left in place and not cleared.
        if(singleOrder.skuName != null){
            tv_sku_name.setText(singleOrder.skuName);
        }
        ll_cc.removeAllViews();
        if(singleOrder.cc != null && singleOrder.cc.size()>0){
            for(int i = 0;i < singleOrder.cc.size();i++){
                View view = View.inflate(mContext, R.layout.view_order_detail_cc,null);

                TextView tv_label = (TextView)view.findViewById(R.id.tv_lable);
                TextView tv_count = (TextView)view.findViewById(R.id.tv_count);

                tv_label.setText(singleOrder.cc.get(i).label);
                tv_count.setText("x" + singleOrder.cc.get(i).num);

                ll_cc.addView(view);
            }
        }
        // A time of 0 means no appointment, and the row is hidden; otherwise the value in seconds
        // is turned into milliseconds in long arithmetic before DateUtil formats it.
        if(singleOrder.time == 0){
            tv_service_time.setVisibility(View.GONE);
        }
        else {
            String s = DateUtil.showAppointTime(singleOrder.time * 1000L);
            tv_service_time.setText("预约于" + s);
        }
        tv_sum.setText("¥ " + MathUtil.get2PointNumber(mOrderDetail.amountFinal));

        tv_orderer_name.setText(mOrderDetail.uinfo.name);
        tv_orderer_phone.setText(mOrderDetail.uinfo.phone);
        if(mOrderDetail.address == null){
            rl_address.setVisibility(View.GONE);
        }else {
            String s;
            // Building takes precedence over street. The parts are joined with no separator, for
            // example province, city, district, building and details run together as one string.
            if (mOrderDetail.address.getBuilding() == null) {
                s = mOrderDetail.address.getStreet();
            } else {
                s = mOrderDetail.address.getBuilding();
            }
            tv_orderer_address.setText(mOrderDetail.address.getProvince() + mOrderDetail.address.getCity()
                    + mOrderDetail.address.getDistrict() + s
                    + mOrderDetail.address.getDetails());
        }
        // A remark that is null or empty hides the remark row; paidAt works the same way below,
        // where 0 means the order has not been paid and the row is hidden.
        if (mOrderDetail.remarks == null || mOrderDetail.remarks.equals("")) {
            rl_remark.setVisibility(View.GONE);
        } else {
            tv_remark.setText(mOrderDetail.remarks);
        }

        tv_order_time.setText("20" + DateUtil.showOrderTime(mOrderDetail.createdAt));
        if (mOrderDetail.paidAt == 0) {
            rl_pay_time.setVisibility(View.GONE);
        } else {
            tv_pay_time.setText("20" + DateUtil.showOrderTime(mOrderDetail.paidAt));
        }
        tv_order_id.setText(mOrderDetail.no);

        // Only the first discount is shown, with its fee formatted to two decimals behind a minus
        // sign; no discount hides the coupon row.
        if(mOrderDetail.discount != null && mOrderDetail.discount.size() > 0){
            rl_coupon.setVisibility(View.VISIBLE);
            OrderDetail.Discount discount = mOrderDetail.discount.get(0);
            tv_coupon_label.setText(discount.label);
            tv_coupon_fee.setText("-￥ " + MathUtil.get2PointNumber(discount.fee));
        }else {
            rl_coupon.setVisibility(View.GONE);
        }
    }

    @Override
    public void setOrderStatusPosted() {
        String status_html_str = "<b>订单已生成,</b> 请等待服务商确认";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status.setText(spanned);
        tv_order_status.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_status_bar_one_icon.setVisibility(View.VISIBLE);
        tv_status_bar_one_text.setTextColor(Color.WHITE);
    }

    @Override
    public void setOrderStatusAccepted() {
        // Lights step two. setOrderStatusConfirme uses the same step, so its label is set
        // explicitly each time.
        String status_html_str = "<b>订单已受理,</b> 请等待服务";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status.setText(spanned);
        tv_order_status.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_status_bar_two_icon.setVisibility(View.VISIBLE);
        tv_status_bar_two_text.setTextColor(Color.WHITE);
        tv_status_bar_two_text.setText("服务商已受理");
    }

    @Override
    public void setOrderStatusDodingU() {
        String status_html_str = "<b>服务正在进行中</b>";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status.setText(spanned);
        tv_order_status.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_status_bar_three_icon.setVisibility(View.VISIBLE);
        tv_status_bar_three_text.setTextColor(Color.WHITE);
    }

    @Override
    public void setOrderStatusDodingS() {
        String status_html_str = "<b>服务正在进行中</b>";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status.setText(spanned);
        tv_order_status.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_status_bar_three_icon.setVisibility(View.VISIBLE);
        tv_status_bar_three_text.setTextColor(Color.WHITE);

        rl_bottom.setVisibility(View.VISIBLE);
        tv_action.setText("服务完成");

        // Sends action "complete" with no password for the loaded order.
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.patchOrderDetail(mOrderDetail.oid,"complete",null);
            }
        });
    }

    @Override
    public void setOrderStatusDoneS() {
        // Lights step four with no action; setOrderStatusDoneU and setUserComment also use step
        // four.
        String status_html_str = "<b>服务已完成,</b> 等待买家确认验收";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status.setText(spanned);
        tv_order_status.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_status_bar_four_icon.setVisibility(View.VISIBLE);
        tv_status_bar_four_text.setTextColor(Color.WHITE);
    }

    @Override
    public void setOrderStatusConfirmingU() {
        // Uses the countdown banner and not the step bar. The countdown runs to cfmExp; for
        // example, a cfmExp 90,000 ms ahead makes the first tick show 01 min 30 s. This timer is
        // created as a daemon, unlike the ones in the unpaid and created states.
        mTimeOverStatus = 2;

        String status_html_str = "<b>服务已完成,</b> 请确认验收";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status_time.setText(spanned);
        tv_order_status_time.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_time.setVisibility(View.VISIBLE);
        mDelTime = mOrderDetail.cfmExp - System.currentTimeMillis();

        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer(true);
        mTimer.schedule(new MyTimerTask(mDelTime),0,1000);

        rl_bottom.setVisibility(View.VISIBLE);
        tv_action.setVisibility(View.VISIBLE);
        tv_action.setText("确认验收");

        // Each tap builds a new bottom sheet; initPasswordDialog must run before showSoftInput
        // because it is what assigns mPasswordView.
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPasswordDialog = new BottomSheetDialog(mContext);
                String amountFinal_str = MathUtil.get2PointNumber(mOrderDetail.amountFinal);
                View passwordView = initPasswordDialog(amountFinal_str);
                mPasswordDialog.setContentView(passwordView);
                mPasswordView.showSoftInput();
                mPasswordDialog.show();
            }
        });
    }

    /**
     * Builds the password sheet for the confirm action and returns its root view. The caller must
     * have assigned mPasswordDialog already, since the cancel and completion handlers dismiss it.
     */
    public View initPasswordDialog(@NonNull String amount) {
        RelativeLayout rl_dialog = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.input_transfer_password_dialog, null);
        TextView tv_cancel = (TextView) rl_dialog.findViewById(R.id.cancel);
        TextView tv_title = (TextView) rl_dialog.findViewById(R.id.title);
        TextView tv_amount = (TextView) rl_dialog.findViewById(R.id.amount);
        TextView tv_set_password = (TextView) rl_dialog.findViewById(R.id.set_password);
        mPasswordView = (PasswordView) rl_dialog.findViewById(R.id.input_password);

        tv_cancel.setTypeface(mTypeFace);

        tv_title.setText("输入支付密码");
        tv_amount.setText("￥" + amount);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPasswordDialog.dismiss();
            }
        });

        tv_set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startSetPassword();
            }
        });

        // After the last digit the sheet closes. The digits go through Sha256.encrypt, the bytes
        // of the resulting string are base64-encoded by Sha256.turnBase64, and that value is sent
        // as the password of a "confirm" patch.
        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                mPasswordDialog.dismiss();
                String sha256Number = Sha256.encrypt(num,"");
                String base64Number = Sha256.turnBase64(sha256Number.getBytes());
                mPresenter.patchOrderDetail(mOrderDetail.oid,"confirm",base64Number);
            }
        });

        return rl_dialog;
    }

    /**
     * Opens PayPasswordActivity so a user without a payment password can set one; the sheet stays
     * open behind it.
     */
    public void startSetPassword(){

        Intent intent = new Intent(mContext, PayPasswordActivity.class);
        mContext.startActivity(intent);
    }

    @Override
    public void setOrderStatusUnpayed() {
        // payExp is held as a string and parsed as epoch milliseconds, so a null or non-numeric
        // value makes Long.parseLong throw a NumberFormatException here, before the timer starts.
        mTimeOverStatus = 1;

        String status_html_str = "<b>等待支付,</b> 逾期未支付订单将自动关闭";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status_time.setText(spanned);
        tv_order_status_time.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_time.setVisibility(View.VISIBLE);
        mDelTime = Long.parseLong(mOrderDetail.payExp) - System.currentTimeMillis();

        rl_bottom.setVisibility(View.VISIBLE);
        tv_action.setText("付款");
        iv_pay_icon.setVisibility(View.VISIBLE);

        // The pay button also shows the pay icon, which patchOrderDetail() and setUserComment hide
        // again.
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amount_str = MathUtil.get2PointNumber(mOrderDetail.amountFinal);
                onClickPay(amount_str,mOrderDetail.sinfo.name);
            }
        });

        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new MyTimerTask(mDelTime),0,1000);
    }

    /**
     * Creates a new PayWidget on every tap and stores it in mPayWidget so that onResume can check
     * an external payment later. The first listener receives the chosen mode and password and
     * picks one of the two presenter payment calls.
     */
    public void onClickPay(@NonNull String amount, @NonNull String nickName) {

        mPayWidget = new PayWidget(mContext,mDecorView);
        mPayWidget.setmIsClosedToOrderDetail(true);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode, @NonNull String passwrod) {
                if (mode == "bal") {
                    mPresenter.postPaymentOrder(mode,passwrod);

                } else {
                    mPresenter.paymentOrderByPing(mode);
                }
            }
        });
        mPayWidget.showPayWay(amount, "订单付款");

        // On success the spinner is reset, the order is reloaded and the countdown stops, so its
        // expiry cannot trigger a second reload. On failure the retry dialog is shown. Closing the
        // widget hides the spinner and the transfer dialog.
        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                hideProgress();
                Log.d(TAG,"支付成功");
                showProgress();
                mPresenter.getOrderDetail(mOrderDetail.oid);
                if(mTimer != null){
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
            }

            @Override
            public void failListener(String errorMsg) {
                hideProgress();
                Log.d(TAG,"支付失败");
                showGoDialog();
            }

            @Override
            public void onClosedDialog() {
                hideProgress();
                mPayWidget.closeTransferDialog();
            }
        });
    }

    @Override
    public void setOrderStatusClosed() {
        String status_html_str = "<b>已关闭,</b> 15分钟内未完成支付自动关闭";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status_cancel.setText(spanned);
        tv_order_status_cancel.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_cancel.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOrderStatusCreated() {
        // Countdown to acptExp with an accept button; it follows the same replace-the-timer order
        // as the unpaid state.
        mTimeOverStatus = 3;
        String status_html_str = "<b>订单已生成,</b> 请尽快确认订单";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status_time.setText(spanned);
        tv_order_status_time.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_time.setVisibility(View.VISIBLE);
        mDelTime = mOrderDetail.acptExp - System.currentTimeMillis();

        rl_bottom.setVisibility(View.VISIBLE);
        tv_action.setText("确认受理");

        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.patchOrderDetail(mOrderDetail.oid,"accept",null);
            }
        });

        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        mTimer = new Timer();
        mTimer.schedule(new MyTimerTask(mDelTime),0,1000);
    }

    @Override
    public void setOrderStatusConfirme() {
        String status_html_str = "<b>订单已确认,</b> 请尽快执行服务";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status.setText(spanned);
        tv_order_status.setMovementMethod(LinkMovementMethod.getInstance());

        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_status_bar_two_icon.setVisibility(View.VISIBLE);
        tv_status_bar_two_text.setTextColor(Color.WHITE);
        tv_status_bar_two_text.setText("订单已确认");

        rl_bottom.setVisibility(View.VISIBLE);
        tv_action.setText("开始执行");

        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.patchOrderDetail(mOrderDetail.oid,"start",null);
            }
        });
    }

    @Override
    public void startOfficialChat() {
        startChat("570c059bb63104799f6923fb");
    }

    @Override
    public void setPresenter(@NonNull OrderDetailContract.Presenter presenter) {

    }
    private void getIntentData(){
        mOid = getIntent().getStringExtra("oid");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_chat:
                onClickChat();
                break;
            case R.id.tv_call:
                onClickCall();
                break;
        }
    }

    /**
     * Both buttons report to TelePhonyPresenter: "否" reports false without dialling, and "是" dials
     * the provider's phone and reports true. If CALL_PHONE has not been granted, "是" does nothing,
     * because no permission request is made here.
     */
    private void onClickCall(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否拨打"+mOrderDetail.sinfo.phone)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mTelePhonyPresenter.startPhoneRequest("call","servdetails",false,mOrderDetail.uid,mOrderDetail.oid,null);
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mOrderDetail.sinfo.phone));
                        if (ActivityCompat.checkSelfPermission(OrderDetailActivity.this, Manifest.permission.CALL_PHONE)== PackageManager.PERMISSION_GRANTED) {
                            startActivity(intent);
                            mTelePhonyPresenter.startPhoneRequest("call","servdetails",true,mOrderDetail.uid,mOrderDetail.oid,null);
                        }
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Compares the provider uid with the signed-in uid from AppConfig to block chatting with
     * oneself. A logged-out user is sent to LoginActivity with the chat activity's class name, so
     * the login screen can go on to the chat.
     */
    private void onClickChat() {
        if(mOrderDetail.suid.equals(AppConfig.getInstance().getUid())){
            SnackbarUtil.getInstance().make(mDecorView,"不能跟自己聊天",0);
        }
        else {
            Intent intent;
            if(UserManager.getInstance().getUser().getUid() != null){
                intent = new Intent(mContext, SigleChatActivity.class);
                intent.putExtra("memberId",mOrderDetail.suid);
            }
            else{
                intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("activity_name",new ComponentName(mContext.getPackageName(), SigleChatActivity.class.getName()).getClassName());
            }
            startActivity(intent);
        }
    }

    /**
     * From API 19 on, the status bar is made translucent and a blue view of its height is added to
     * the decor. The root content view is set to fit system windows, so the layout is padded below
     * that bar and not drawn under it.
     */
    public void setColor() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View statusView  = createStatusView(this, getResources().getColor(R.color.base_blue));
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            decorView.addView(statusView);
            ViewGroup rootView = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
            if (rootView != null) {
                rootView.setFitsSystemWindows(true);
                rootView.setClipToPadding(true);
            }
        }
    }

    /**
     * Returns a full-width view whose height is the platform status_bar_height dimension, in the
     * given color; it does not attach the view.
     */
    private static View createStatusView(Activity activity, int color) {
        // 获得状态栏高度
        int resourceId = activity.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);

        // 绘制一个和状态栏一样高的矩形
        View statusView = new View(activity);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                statusBarHeight);
        statusView.setLayoutParams(layoutParams);
        statusView.setBackgroundColor(color);
        return statusView;
    }

    /**
     * Unlike onClickChat, the logged-out path opens LoginActivity with no activity_name extra, and
     * there is no check against the user's own uid.
     */
    public void startChat(String uid) {
        Intent intent ;
        if(UserManager.getInstance().getUser().getUid() != null){
            intent = new Intent(mContext, SigleChatActivity.class);
            intent.putExtra("memberId",uid);
        }
        else{
            intent = new Intent(mContext, LoginActivity.class);
        }
        mActivity.startActivity(intent);
    }

    @Override
    public void turnToComplain(@NonNull String options , @NonNull String type , @NonNull String typeId , @NonNull String reportId) {
        ReportActivity.startRepor(mContext,options,type,typeId,reportId);
    }

    @Override
    public void turnToOrderCancel(@NonNull String type,@NonNull String action) {
        Intent intent = new Intent(this, TaskCancelActivity.class);
        intent.putExtra("reson_type", type);
        intent.putExtra("action",action);
        startActivityForResult(intent,2);
    }


    /**
     * Resets every status view to hidden, including each child of the countdown banner, so that
     * the next status setter and MyTimerTask only show what they need. The pay time row is shown
     * again if paidAt became non-zero after payment.
     */
    @Override
    public void patchOrderDetail() {
        // The countdown of the previous status stops too, or its ticks would show it again.
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        iv_pay_icon.setVisibility(View.GONE);
        rl_bottom.setVisibility(View.GONE);
        rl_order_status_cancel.setVisibility(View.GONE);
        rl_order_status_time.setVisibility(View.GONE);
        for(int i = 0;i < rl_order_status_time.getChildCount();i++){
            rl_order_status_time.getChildAt(i).setVisibility(View.GONE);
        }
        rl_order_status_normal.setVisibility(View.GONE);
        tv_status_bar_one_icon.setVisibility(View.GONE);
        tv_status_bar_two_icon.setVisibility(View.GONE);
        tv_status_bar_three_icon.setVisibility(View.GONE);
        tv_status_bar_four_icon.setVisibility(View.GONE);
        if (mOrderDetail.paidAt == 0) {
            rl_pay_time.setVisibility(View.GONE);
        } else {
            rl_pay_time.setVisibility(View.VISIBLE);
            tv_pay_time.setText("20" + DateUtil.showOrderTime(mOrderDetail.paidAt));
        }

    }

    @Override
    public void setOrderStatusDoneU() {
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_order_status.setText("交易完成");
        tv_status_bar_four_icon.setVisibility(View.VISIBLE);

    }

    @Override
    public void setOrderStatusCancelS() {
        rl_order_status_time.setVisibility(View.GONE);
        rl_order_status_normal.setVisibility(View.GONE);
        rl_order_status_cancel.setVisibility(View.VISIBLE);

        String status_html_str = "<b>已取消,</b> 并退款给用户";
        Spanned spanned = Html.fromHtml(status_html_str);
        tv_order_status_cancel.setText(spanned);
        tv_order_status_cancel.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void setChargeId(String chargeId) {
        mChargeId = chargeId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && requestCode == 2){
            if(data != null && data.getExtras() != null){
                Reson reson = (Reson) data.getParcelableExtra("cancel_reson");
                String action = data.getStringExtra("action");

                HashMap<String,Object> params = new HashMap<>();
                params.put("action",action);
                params.put("code",reson.getCode());
                params.put("reason",reson.getText());
                mPresenter.patchOrderDetail(mOrderDetail.oid,params);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && event.getRepeatCount() == 0) {
            Intent intent = new Intent(OrderDetailActivity.this , HomeActivity.class);
            startActivity(intent);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void showGoDialog() {
        // The retry button has an empty handler, so pressing it only dismisses the dialog; a new
        // payment starts only from the pay button.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("支付失败")
                .setPositiveButton("重新支付", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        builder.create();
        builder.show();
    }

    @Override
    public void setOrderStatusCancelU(String reason) {
        rl_order_status_time.setVisibility(View.GONE);
        rl_order_status_normal.setVisibility(View.GONE);
        rl_order_status_cancel.setVisibility(View.VISIBLE);
        tv_order_status_cancel.setText(reason);
    }

    @Override
    public void setUserComment() {
        if(mTimer != null){
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
        rl_order_status_normal.setVisibility(View.VISIBLE);
        tv_order_status.setText("交易完成");
        tv_status_bar_four_icon.setVisibility(View.VISIBLE);

        rl_bottom.setVisibility(View.VISIBLE);
        tv_action.setText("请评价");
        iv_pay_icon.setVisibility(View.GONE);
        rl_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,CommentActivity.class);
                intent.putExtra("oid",mOrderDetail.oid);
                intent.putExtra("sinfo",mOrderDetail.sinfo);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void setSkuAndCC(String sku, List<Cc> ccs) {

    }

    /**
     * Holds the remaining milliseconds and updates the countdown banner once a second. Timer runs
     * it on a background thread, so the view work is posted to the UI thread, and mTime is only
     * read and changed there.
     */
    class MyTimerTask extends TimerTask {
        long mTime = 0;
        public MyTimerTask(long t) {
            mTime = t;
        }

        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A tick posted just before the countdown was stopped shows nothing.
                    if (mTimer == null) return;
                    rl_order_status_time.setVisibility(View.VISIBLE);
                    // Splits the remaining time into units. For example, mTime = 3,725,000 ms is
                    // 3725 s, so hour = 1, minute = 125 / 60 = 2 and second = 5, shown as 01 : 02
                    // : 05.
                    long hour = mTime / 1000L / 3600L ;
                    long minute = mTime / 1000L % 3600L / 60L ;
                    long second = mTime / 1000L % 3600L % 60L;

                    if(hour != 0){
                        if(!tv_order_status_time_hour.getText().equals(hour)){
                            String time_str = hour < 10L ? "0" + hour : "" + hour;
                            tv_order_status_time_hour.setText(time_str);
                            tv_order_status_time_hour.setVisibility(View.VISIBLE);
                            tv_order_status_time_hour_text.setVisibility(View.VISIBLE);
                        }
                    }
                    if(minute != 0){
                        if(!tv_order_status_time_minute.getText().equals(minute)){
                            String time_str = minute < 10L ?"0" + minute : "" + minute;
                            tv_order_status_time_minute.setText(time_str);
                            tv_order_status_time_minute.setVisibility(View.VISIBLE);
                            tv_order_status_time_minute_text.setVisibility(View.VISIBLE);
                        }
                    }
                    if(second != 0){
                        String time_str = second < 10L ?"0" + second : "" + second;
                        tv_order_status_time_second.setText(time_str);
                        tv_order_status_time_second.setVisibility(View.VISIBLE);
                        tv_order_status_time_second_text.setVisibility(View.VISIBLE);
                    }
                    // Once a larger unit is non-zero, the smaller units are rewritten with zero
                    // padding even when they are 0, so 1 h 0 m 0 s shows 01 : 00 : 00 and not a
                    // lone hour.
                    if(hour != 0){
                        String minute_str = minute < 10L ? "0" + minute : "" + minute;
                        tv_order_status_time_minute.setText(minute_str);
                        tv_order_status_time_minute.setVisibility(View.VISIBLE);
                        tv_order_status_time_minute_text.setVisibility(View.VISIBLE);

                        String second_str = second < 10L ?"0" + second : "" + second;
                        tv_order_status_time_second.setText(second_str);
                        tv_order_status_time_second.setVisibility(View.VISIBLE);
                        tv_order_status_time_second_text.setVisibility(View.VISIBLE);
                    }
                    if(minute != 0){
                        String s_str = second < 10L ?"0" + second : "" + second;
                        tv_order_status_time_second.setText(s_str);
                        tv_order_status_time_second.setVisibility(View.VISIBLE);
                        tv_order_status_time_second_text.setVisibility(View.VISIBLE);
                    }
                    // Units hide from the largest down: the hour goes when it reaches 0, the
                    // minute only when the hour is also 0, and the second only when both are 0.
                    if(hour == 0){
                        tv_order_status_time_hour.setVisibility(View.GONE);
                        tv_order_status_time_hour_text.setVisibility(View.GONE);
                        if(minute == 0){
                            tv_order_status_time_minute.setVisibility(View.GONE);
                            tv_order_status_time_minute_text.setVisibility(View.GONE);
                            if(second == 0){
                                tv_order_status_time_second.setVisibility(View.GONE);
                                tv_order_status_time_second_text.setVisibility(View.GONE);
                            }
                        }
                    }
                    // All three parts below 1 means the deadline has passed; a deadline already
                    // past when the task starts gives a negative mTime, so the first tick lands
                    // here. The task then stops its own timer and hides the banner, and the reload
                    // brings the next status.
                    if(hour < 1 && minute < 1 && second < 1){
                        //更新订单细节
                        if(mIsActivityResume)
                            mPresenter.getOrderDetail(mOrderDetail.oid);
                        if(mTimer != null){
                            mTimer.cancel();
                            mTimer.purge();
                            mTimer = null;
                        }
                        rl_order_status_time.setVisibility(View.GONE);
                    }
                    else {
                        // Each tick subtracts 1000 ms, matching the one-second schedule period;
                        // the tick with delay 0 shows the full remaining time before the first
                        // subtraction.
                        mTime -= 1000;
                    }
                }
            });
        }
    }
}
