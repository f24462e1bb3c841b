/*
 * Shows one task's details and drives its lifecycle actions, while a TaskDetailContract presenter
 * decides what to show and does the network work. onCreate builds the presenter, reads the task id
 * from the launching intent, then binds views and asks the presenter to load the task; the
 * presenter answers through the show/hide/turnTo callbacks below. Those callbacks pick one of
 * three status header styles, fill the time, address, remark and image sections, and reveal bottom
 * action groups and menu items. User taps on those actions go back to the presenter as patchTask
 * calls carrying an "action" entry, or open other activities whose results come back through
 * onActivityResult.
 */
package com.landaren.jike.ui.task.detail;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.adapter.task.TaskImageAdapter;
import com.landaren.jike.domain.account.user.User;
import com.landaren.jike.domain.task.TaskRepository;
import com.landaren.jike.domain.task.local.TaskLocalDataSource;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.domain.task.model.Pinfo;
import com.landaren.jike.domain.task.remote.TaskRemoteDataSource;
import com.landaren.jike.presenter.seek.TelePhonyPresenter;
import com.landaren.jike.presenter.task.TaskDetailPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.map.MapActivity;
import com.landaren.jike.ui.message.siglechat.SigleChatActivity;
import com.landaren.jike.ui.person.serverperson.ServerPersonActivity;
import com.landaren.jike.ui.register.RegisterActivity;
import com.landaren.jike.ui.report.ReportActivity;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.view.FixGridView;
import com.landaren.jike.widget.PayWidget;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.litepal.crud.DataSupport;

public class TaskDetailActivity extends BaseActivity implements TaskDetailContract.View {

    /**
     * Key used both in the patchTask parameter maps (values "accept", "start", "complete") and as
     * an intent extra for TaskCancelActivity.
     */
    public static final String ACTION = "action";
    public static final String CANCEL_RESON = "cancel_reson";

    /**
     * Request codes for startActivityForResult; results with these codes are not handled here but
     * forwarded to the presenter in onActivityResult.
     */
    public static final int TASK_COMPLETE = 1;
    public static final int TASK_CANCEL = 2;

    /**
     * Task id taken from the "tid" intent extra, or null when the intent has no extras; reused for
     * every load and patch call.
     */
    private String mTid;

    private TaskDetailContract.Presenter mPresenter;
    /**
     * Reports whether the user chose to place a call from the call confirmation dialog.
     */
    private TelePhonyPresenter mTelePhonyPresenter;

    private ScrollView mTaskScrollView;
    private LinearLayout mTaskParentView;
    private TaskImageAdapter mTaskImageAdapter;
    private AlertDialog mProgressDialog;

    /**
     * 任务概要
     */
    private TextView mTaskDescView;

    private TextView mTaskFeeIcon;

    private TextView mTaskFeeView;

    /**
     * 接单者状态
     */
    private TextView mAcceptTaskStatuView;
    /**
     * 任务状态样式一
     */
    private LinearLayout mTaskStatuOneParent;
    /**
     * 图片
     */
    private SimpleDraweeView mTaskStatuOneImage;

    /**
     * 已经发布，正在等待接单
     */
    private TextView mTaskStatuOneText;

    /**
     * 任务状态样式二
     */
    private RelativeLayout mTaskStatuTwoParent;
    private SimpleDraweeView mAvatarView;
    private TextView mNameView;
    private TextView mStatuView;
    private TextView mCallView;
    private TextView mChatView;


    /**
     * 任务状态样式三
     */
    private LinearLayout mTaskStatuThreeParent;
    private TextView mTaskStatuThreeImage;
    private TextView mTaskStatuThreeText;

    /**
     * 任务截至日期
     */
    private TextView mDateIcon;
    /**
     * 任务截至日期
     */
    private TextView mDateView;
    /**
     * 时间横线
     */
    private View mTimeLine;
    /**
     * 任务截至时间
     */
    private TextView mTimeIcon;
    private TextView mTimeView;

    /**
     * 任务截至地址
     */
    private SimpleDraweeView mMapView;
    private TextView mAddressTitleView;
    private TextView mAddressContentView;

    /**
     * 任务说明
     */
    private TextView mExplainTitle;
    private TextView mExplainView;

    private View mLineView;
    /**
     * 任务图片
     */
    private TextView mImagesTitle;
    private FixGridView mImageGridView;
    /**
     * 底部按钮容器
     */
    private RelativeLayout mBottomView;

    /**
     * 发布者的撤回
     */
    private LinearLayout mRecallParent;
    private TextView mRecallIcon;

    /**
     * 任务完成，支付给对方费用
     */
    private LinearLayout mPayParent;

    /**
     * 接单者认领任务
     */
    private LinearLayout mClaimParent;

    /**
     * 开始任务
     */
    private LinearLayout mStartTaskParent;
    private TextView mStartTaskIcon;

    /**
     * 完成任务
     */
    private LinearLayout mCompleteTaskParent;
    private TextView mCompleteIcon;

    /**
     * 提醒对方支付费用
     */
    private RelativeLayout mRemindParent;
    private TextView mRemindAmount;
    private TextView mRemindButton;

    /**
     * 加载动画
     */
    private LinearLayout mLoadingView;

    /**
     * 任务支付界面
     */
    private PayWidget mPayWidget;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.task_detail_activity);
        // The presenter must exist before initView, because initView ends by calling
        // mPresenter.getDetailTask; initData must run before initView so that call gets the real
        // mTid rather than null.
        mPresenter = new TaskDetailPresenter(mContext,mDecorView,TaskRepository
                .getInstance(TaskRemoteDataSource.getInstance(), TaskLocalDataSource.getInstance()) ,this);
        mTelePhonyPresenter = new TelePhonyPresenter(mContext);
        initData();
        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscription is tied to the visible period: subscribe on each resume and unsubscribe on
        // each pause, so the pair runs again each time the screen returns.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from TaskCompleteActivity (TASK_COMPLETE) and TaskCancelActivity (TASK_CANCEL)
        // reach the presenter here; the activity itself does not inspect them.
        mPresenter.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onMenuItemClicked(MenuItem item) {
        mPresenter.onMenuClick(item);
    }

    @Override
    public void showTaskName(@NonNull String name) {
        mTaskDescView.setText(name);
    }

    /**
     * The fee icon hides only when the amount is exactly the text "另议"; any other string,
     * including an empty one, keeps the icon visible.
     */
    @Override
    public void showTaskAmount(@NonNull String amount) {
        mTaskFeeView.setText(amount);
        if (amount.equals("另议")){
            mTaskFeeIcon.setVisibility(View.GONE);
        }else {
            mTaskFeeIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showTitle(@NonNull String title) {
        setTitleText(title);
    }

    /**
     * Style one: shows the first header variant, hides the other two, and starts an endless spin
     * on its image around its own center.
     */
    @Override
    public void showPublishStatuOne() {
        //任务状态一
        mTaskStatuOneParent.setVisibility(View.VISIBLE);
        mTaskStatuTwoParent.setVisibility(View.GONE);
        mTaskStatuThreeParent.setVisibility(View.GONE);

        // The image URI is built from the app package name plus a fixed numeric path segment.
        String uriStr = "res://" + JiKeApp.getInstance().getPackageName() + "/2130837678";
        if (uriStr != null) {
            Uri uri = Uri.parse(uriStr);
            mTaskStatuOneImage.setImageURI(uri);
        }
        RotateAnimation rotateAnimation = new RotateAnimation(0,360, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);

        // Duration is picked at random in [2.7, 3.3) seconds, e.g. nextDouble 0.5 gives 2.7 + 0.3
        // = 3.0, so 3000 ms per turn; the linear interpolator keeps the speed constant.
        double random = 2.7 + new Random().nextDouble() * 0.6;
        rotateAnimation.setDuration((long) (1000 * random));
        rotateAnimation.setInterpolator(new LinearInterpolator());
        mTaskStatuOneImage.startAnimation(rotateAnimation);

        mTaskStatuOneText.setText("已发布，正在等待接单");
    }

    /**
     * Publisher-side statuses map to header styles: two and four use the style-three notice with
     * different icon and text, while three and five to ten all show the style-two user card with
     * the given status text.
     */
    @Override
    public void showPublishStatuTwo() {
        showThreeStyle(R.color.color_c7d1d6,R.string.task_recall,"您已取消该任务");
    }

    @Override
    public void showPublishStatuThree(@NonNull String uid,@NonNull Pinfo ainfo,@NonNull String statu) {
        showTwoSytle(uid,ainfo,statu);
    }

    @Override
    public void showPublishStatuFour() {
        showThreeStyle(R.color.color_c7d1d6,R.string.task_cancel,"任务已被系统取消");
    }

    @Override
    public void showPublishStatuFive(@NonNull String uid,@NonNull Pinfo ainfo,@NonNull String statu) {
        showTwoSytle(uid,ainfo,statu);
    }
    @Override
    public void showPublishStatuSix(@NonNull String uid,@NonNull Pinfo ainfo,@NonNull String statu) {
        showTwoSytle(uid,ainfo,statu);
    }

    @Override
    public void showPublishStatuSeven(@NonNull String uid,@NonNull Pinfo ainfo,@NonNull String statu) {
        showTwoSytle(uid,ainfo,statu);
    }

    @Override
    public void showPublishStatuEight(@NonNull String uid,@NonNull Pinfo ainfo,@NonNull String statu) {
        showTwoSytle(uid,ainfo,statu);
    }

    @Override
    public void showPublishStatuNineAndTen(@NonNull String uid,@NonNull Pinfo ainfo,@NonNull String statu) {
        showTwoSytle(uid,ainfo,statu);
    }

    /**
     * Both strings are shown as given; hideDate is the path for tasks with no deadline.
     */
    @Override
    public void showTime(@NonNull String date, @NonNull String time) {
        mDateView.setText(date);
        mTimeView.setText(time);
    }

    /**
     * Collapses the time half of the deadline row and replaces the date text with "尽快完成", leaving
     * the date icon in place.
     */
    @Override
    public void hideDate() {
        mTimeLine.setVisibility(View.GONE);
        mTimeView.setVisibility(View.GONE);
        mTimeIcon.setVisibility(View.GONE);
        mDateView.setText("尽快完成");
    }

    @Override
    public void showAddressTitle(@NonNull String title) {
        mAddressTitleView.setText(title);
    }

    @Override
    public void showAddressContent(@NonNull String content) {
        mAddressContentView.setText(content);
    }

    /**
     * The aspect ratio is fixed before the image URI is set, so the map area gets its height from
     * its width.
     */
    @Override
    public void showMap(@NonNull String url) {

        Uri uri = Uri.parse(url);

        if (uri != null) {
            mMapView.setAspectRatio(1.3138686f);
            mMapView.setImageURI(uri);
        }

    }

    /**
     * The remark title and body are only ever made visible here, and only for a non-empty remark;
     * otherwise they keep whatever visibility they already had.
     */
    @Override
    public void showRemark(@NonNull String remark) {
        if (remark != null && !"".equals(remark)){
            mExplainTitle.setVisibility(View.VISIBLE);
            mExplainView.setVisibility(View.VISIBLE);
            mExplainView.setText(remark);
        }
    }

    /**
     * Images are appended to the grid adapter only when the list is non-empty; an empty list
     * leaves the grid and its title untouched.
     */
    @Override
    public void showImages(@NonNull List<String> images) {

        if (images != null && images.size() > 0){
            mImageGridView.setVisibility(View.VISIBLE);
            mImagesTitle.setVisibility(View.VISIBLE);
            mTaskImageAdapter.putItems(images);
        }
    }

    /**
     * Every bottom show method makes the shared container visible and reveals its own group, but
     * none hides the other groups, so hideAllBottom must run first if only one group should
     * appear.
     */
    @Override
    public void showCancel() {
        mBottomView.setVisibility(View.VISIBLE);
        mRecallParent.setVisibility(View.VISIBLE);
    }

    /**
     * The click handler captures the amount string at the time showPay was called, so a later call
     * replaces the listener with a new amount.
     */
    @Override
    public void showPay(@NonNull final String amount) {
        mBottomView.setVisibility(View.VISIBLE);
        mPayParent.setVisibility(View.VISIBLE);

        mPayParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The raw amount goes through MathUtil.calculateAmount, and the result, converted
                // back to a string, is formatted by MathUtil.save2Deci before the presenter builds
                // the pay dialog.
                double amountDouble = MathUtil.calculateAmount(amount);
                String amountStr = MathUtil.save2Deci(""+amountDouble);
                mPresenter.onCreatePayDialog(amountStr);
            }
        });
    }

    /**
     * A new PayWidget replaces mPayWidget on every call; setOrderId and isRefresh use this field,
     * so they need showPayDialog to have run first.
     */
    @Override
    public void showPayDialog(@NonNull String amount,@NonNull String nickName) {
        mPayWidget = new PayWidget(mContext,mDecorView);
        mPayWidget.setPayListener(new PayWidget.PayListener() {
            // The chosen mode goes to the presenter, which uses postPaymentOrder with the entered
            // password or paymentOrderByPing with the mode alone, depending on the mode check.
            @Override
            public void successListener(@NonNull String mode,@NonNull String passwrod) {
               if(mode == "bal"){
                   mPresenter.postPaymentOrder(mode,passwrod);
               }else {
                   mPresenter.paymentOrderByPing(mode);
               }
            }
        });
        mPayWidget.showPayWay(amount,"任务付款");
        // After a payment through the other channel succeeds, the bottom buttons are hidden behind
        // the loading view and the whole task is reloaded, so the screen redraws from fresh data.
        mPayWidget.setOtherPayListener(new PayWidget.OtherPayListener() {
            @Override
            public void successListener() {
                showProgress();
                mPresenter.getDetailTask(mTid);
            }

            @Override
            public void failListener(String errorMsg) {

            }

            @Override
            public void onClosedDialog() {

            }

        });
    }

    /**
     * isShow only ever makes the call icon visible, it never hides it; without a phone the icon
     * turns grey, but any click listener set earlier (for example by showTwoSytle) stays attached.
     */
    @Override
    public void showPublishPhone(boolean isShow, boolean hasPhone, String phone,String uid) {
        if (isShow){
            mCallView.setVisibility(View.VISIBLE);
        }
        if (hasPhone){
            mCallView.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            mCallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(phone,uid);
                }
            });
        }else {
            mCallView.setTextColor(mContext.getResources().getColor(R.color.color_c7d1d6));
        }
    }

    @Override
    public void showAcceptTaskStatu(@NonNull String statu) {
        mAcceptTaskStatuView.setVisibility(View.VISIBLE);
        mAcceptTaskStatuView.setText(statu);
    }

    /**
     * The acceptor-facing card: same avatar and name as the publisher card, but with no status
     * line, no call action and no tap on the card.
     */
    @Override
    public void showAccept(@NonNull String uid,@NonNull Pinfo pinfo) {
        showTowSytleForAccept(uid,pinfo);
    }

    @Override
    public void showClaimTask() {
        mBottomView.setVisibility(View.VISIBLE);
        mClaimParent.setVisibility(View.VISIBLE);
    }

    @Override
    public void showStartTask() {
        mBottomView.setVisibility(View.VISIBLE);
        mStartTaskParent.setVisibility(View.VISIBLE);
    }

    /**
     * Completion asks for confirmation first; an amount of exactly "0" sends the presenter to
     * fillFee instead of patching straight away.
     */
    @Override
    public void showCompleteTask(final String amount) {
        mBottomView.setVisibility(View.VISIBLE);
        mCompleteTaskParent.setVisibility(View.VISIBLE);

        mCompleteTaskParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = createAlertDialog("请确保您已顺利完成任务，否则会影响您的信用评级",
                        "确认完成",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if("0".equals(amount)){
                                    mPresenter.fillFee();

                                }else {
                                    // For a non-zero amount the task is patched with action
                                    // "complete" plus the amount string as given, the same map
                                    // that postTaskCompleteFee builds.
                                    HashMap<String,Object> params = new HashMap<String, Object>();
                                    params.put(ACTION,"complete");
                                    params.put("amount",amount);
                                    mPresenter.patchTask(mTid,params);
                                }
                            }
                        },
                        "返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                alertDialog.show();
            }
        });
    }

    @Override
    public void showWaitPay(@NonNull String amount,@NonNull String uid) {
        mBottomView.setVisibility(View.VISIBLE);
        mRemindParent.setVisibility(View.VISIBLE);

        // The amount is shown as given after the currency sign, e.g. "25.00" gives "等待对方付款
        // ￥25.00".
        mRemindAmount.setText("等待对方付款 ￥"+amount);

        mRemindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startChat(uid);
            }
        });

    }

    @Override
    public String getTid() {
        return mTid;
    }

    /**
     * Hides the container and all six action groups; showProgress relies on this so no button can
     * be tapped while loading.
     */
    @Override
    public void hideAllBottom() {
        mBottomView.setVisibility(View.GONE);
        mRecallParent.setVisibility(View.GONE);

        mPayParent.setVisibility(View.GONE);
        mClaimParent.setVisibility(View.GONE);
        mStartTaskParent.setVisibility(View.GONE);
        mCompleteTaskParent.setVisibility(View.GONE);
        mRemindParent.setVisibility(View.GONE);
    }

    /**
     * The result comes back with request code TASK_COMPLETE and is passed on to the presenter.
     */
    @Override
    public void turnToTaskComplete() {
        Intent intent = new Intent(this,TaskCompleteActivity.class);
        startActivityForResult(intent,TASK_COMPLETE);
    }

    /**
     * Report and complain open the same ReportActivity entry point and differ only in the
     * arguments the presenter passes.
     */
    @Override
    public void turnToReport(@NonNull  String options,@NonNull String type,@NonNull String typeId,@NonNull String reportId) {
        ReportActivity.startRepor(mContext,options,type,typeId,reportId);

    }

    @Override
    public void turnToComplain(@NonNull String options,@NonNull String type,@NonNull String typeId,@NonNull String reportId) {
        ReportActivity.startRepor(mContext,options,type,typeId,reportId);
    }

    @Override
    public void startOfficialChat(@NonNull String uid) {
        startChat(uid);
    }

    /**
     * Sends the "complete" patch with a fee supplied later, the same map built in the non-zero
     * branch of showCompleteTask.
     */
    @Override
    public void postTaskCompleteFee(@NonNull String amount) {
        HashMap<String,Object> params = new HashMap<>();
        params.put(ACTION,"complete");
        params.put("amount",amount);
        mPresenter.patchTask(mTid,params);
    }

    /**
     * The cancel screen gets the reason type under "reson_type" and the action under ACTION; its
     * result returns with request code TASK_CANCEL.
     */
    @Override
    public void turnToTaskCancel(@NonNull String type,@NonNull String action) {
        Intent intent = new Intent(this,TaskCancelActivity.class);
        intent.putExtra("reson_type",type);
        intent.putExtra(ACTION,action);
        startActivityForResult(intent,TASK_CANCEL);
    }

    @Override
    public void turnToMap(double lat, double lon, Address address) {
        MapActivity.startMapActivity(mContext,lat,lon,address);
    }

    @Override
    public void turnToPerson(@NonNull String uid) {
        Intent intent = new Intent(this, ServerPersonActivity.class);
        intent.putExtra("uid",uid);
        startActivity(intent);
    }

    /**
     * Menu items are added by the presenter after clearMenu; the order values 100, 102, 103 and
     * 104 keep them in the sequence cancel, report, complain, help.
     */
    @Override
    public void clearMenu() {
        mMenu.clear();
    }

    @Override
    public void addCancelMenu() {
        mMenu.add(R.id.task_detail_menu,R.id.task_cancel,100,"取消订单");
    }

    @Override
    public void addReportMenu() {
        mMenu.add(R.id.task_detail_menu,R.id.task_report,102,"举报");
    }

    @Override
    public void addComplainMenu() {
        mMenu.add(R.id.task_detail_menu,R.id.task_complain,103,"投诉");
    }

    @Override
    public void addHelpMenu() {
        mMenu.add(R.id.task_detail_menu,R.id.task_help,104,"客服帮助");
    }

    /**
     * Bottom actions are hidden before the loading view appears; hideProgress does not restore
     * them, so the presenter has to call the bottom show methods again after loading.
     */
    @Override
    public void showProgress() {
        hideAllBottom();
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Reveals the task content, which initView leaves to the layout's starting state, and removes
     * the loading view.
     */
    @Override
    public void hideProgress() {
        mTaskParentView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Both payment callbacks forward to the most recent PayWidget from showPayDialog.
     */
    @Override
    public void setOrderId(@NonNull String orderId) {
        mPayWidget.setTransferId(orderId);
    }

    @Override
    public void isRefresh() {
        mPayWidget.isGetResult();
    }

    @Override
    public void setPresenter(@NonNull TaskDetailContract.Presenter presenter) {
    }

    /**
     * mTid stays null when the activity is started without extras or without a "tid" extra.
     */
    public void initData() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            mTid = intent.getStringExtra("tid");
        }
    }

    public void initView() {

        RelativeLayout titleView = (RelativeLayout) findViewById(R.id.task_detail_title);
        // Sets up the title bar with an empty title and the task detail menu; the menu items are
        // filled in later through clearMenu and the add methods.
        setMenuTitle(titleView, "", R.menu.task_detail_menu);

        mTaskScrollView = (ScrollView) findViewById(R.id.task_detail_scroll);
        mTaskParentView = (LinearLayout) findViewById(R.id.task_detail_linear);
        mTaskDescView = (TextView) findViewById(R.id.task_desc);
        mTaskFeeIcon = (TextView) findViewById(R.id.task_fee_icon);
        mTaskFeeView = (TextView) findViewById(R.id.task_fee);
        mAcceptTaskStatuView = (TextView) findViewById(R.id.accept_task_statu);

        mTaskStatuOneParent = (LinearLayout) findViewById(R.id.statu_style_one);
        mTaskStatuOneImage = (SimpleDraweeView) findViewById(R.id.style_one_image);
        mTaskStatuOneText = (TextView) findViewById(R.id.style_one_text);

        mTaskStatuTwoParent = (RelativeLayout) findViewById(R.id.statu_style_two);
        mAvatarView = (SimpleDraweeView) findViewById(R.id.avatar);
        mNameView = (TextView) findViewById(R.id.name);
        mStatuView = (TextView) findViewById(R.id.statu);
        mCallView = (TextView) findViewById(R.id.phone_icon);
        mChatView = (TextView) findViewById(R.id.chat_icon);

        mTaskStatuThreeParent = (LinearLayout) findViewById(R.id.statu_style_three);
        mTaskStatuThreeImage = (TextView) findViewById(R.id.style_three_image);
        mTaskStatuThreeText = (TextView) findViewById(R.id.style_three_text);


        mDateIcon = (TextView) findViewById(R.id.date_icon);
        mDateView = (TextView) findViewById(R.id.date);
        mTimeLine = findViewById(R.id.time_line);
        mTimeIcon = (TextView) findViewById(R.id.time_icon);
        mTimeView = (TextView) findViewById(R.id.time);
        mMapView = (SimpleDraweeView) findViewById(R.id.task_map);
        mAddressTitleView = (TextView) findViewById(R.id.address_title);
        mAddressContentView = (TextView) findViewById(R.id.address_content);
        mExplainTitle = (TextView) findViewById(R.id.task_explain_title);
        mExplainView = (TextView) findViewById(R.id.task_explain);
        mLineView = findViewById(R.id.line);
        mImagesTitle = (TextView) findViewById(R.id.image_title);
        mImageGridView = (FixGridView) findViewById(R.id.image_gridview);
        mBottomView = (RelativeLayout) findViewById(R.id.bottom_button);
        //发布者的取消
        mRecallParent = (LinearLayout) findViewById(R.id.recall_button);
        mRecallIcon = (TextView) findViewById(R.id.task_recall);

        //支付
        mPayParent = (LinearLayout) findViewById(R.id.task_pay_button);

        //接单人认领任务
        mClaimParent = (LinearLayout) findViewById(R.id.claim_task_button);

        //开始任务
        mStartTaskParent = (LinearLayout) findViewById(R.id.start_task_button);
        mStartTaskIcon = (TextView) findViewById(R.id.start_task);

        //完成任务
        mCompleteTaskParent = (LinearLayout) findViewById(R.id.complete_task_button);
        mCompleteIcon = (TextView) findViewById(R.id.complete_task);

        mRemindParent = (RelativeLayout) findViewById(R.id.remind_task);
        mRemindAmount = (TextView) findViewById(R.id.remain_amount);
        mRemindButton = (TextView) findViewById(R.id.remain_button);

        mLoadingView = (LinearLayout) findViewById(R.id.loading_view);

        View view = getLayoutInflater().inflate(R.layout.progress_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(view);
        mProgressDialog = builder.create();

        // Icon-style text views share the activity's mTypeFace so their string content renders in
        // that typeface.
        mCallView.setTypeface(mTypeFace);
        mChatView.setTypeface(mTypeFace);
        mDateIcon.setTypeface(mTypeFace);
        mTimeIcon.setTypeface(mTypeFace);

        mRecallIcon.setTypeface(mTypeFace);
        mStartTaskIcon.setTypeface(mTypeFace);
        mCompleteIcon.setTypeface(mTypeFace);

        // Listeners for recall, claim and start are fixed once here; pay, complete and remind get
        // their listeners when the presenter shows them, since those need an amount or user id.
        onClickBottom();

        mMapView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.onClickMap();
            }
        });

        // The adapter must be attached before getDetailTask runs, because showImages adds items to
        // it.
        mTaskImageAdapter = new TaskImageAdapter(mContext, R.layout.only_image_item);
        mImageGridView.setAdapter(mTaskImageAdapter);

        // Loading starts here instead of in onResume; subscribe and unsubscribe only manage the
        // presenter's subscription.
        mPresenter.getDetailTask(mTid);

    }

    /**
     * Style two: a user card showing the other party's avatar, name and status, with chat, call
     * and card-tap actions; with a null ainfo the card is shown but nothing in it is filled in.
     */
    public void showTwoSytle( @NonNull final String uid,@NonNull Pinfo ainfo, String statu) {
        mTaskStatuTwoParent.setVisibility(View.VISIBLE);
        mTaskStatuThreeParent.setVisibility(View.GONE);
        mTaskStatuOneParent.setVisibility(View.GONE);
        if (ainfo != null) {
            String avatar = ainfo.avatar;
            String nickName = ainfo.nickname;
            final String phone = ainfo.phone;
            // The avatar URI is requested at 36dp converted to pixels, matching the card's avatar
            // size.
            Uri uri = StringUtil.createOneImageUri(avatar, MetricUtil.getInstance().dp2px(36), 0);

            mAvatarView.setImageURI(uri);
            mNameView.setText(nickName);
            mStatuView.setText(statu);
            mChatView.setVisibility(View.VISIBLE);
            mChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startChat(uid);
                }
            });
            // Calling is wired to ainfo.phone regardless of whether it is empty; showPublishPhone
            // can later recolor the icon.
            mCallView.setVisibility(View.VISIBLE);
            mCallView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    call(phone,uid);
                }
            });
            // Tapping anywhere on the card asks the presenter to handle the user, which can lead
            // to turnToPerson.
            mTaskStatuTwoParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPresenter.onClickUser(uid);
                }
            });

        }
    }

    public void showTowSytleForAccept( @NonNull final String uid,@NonNull Pinfo ainfo) {
        mTaskStatuTwoParent.setVisibility(View.VISIBLE);
        mTaskStatuThreeParent.setVisibility(View.GONE);
        mTaskStatuOneParent.setVisibility(View.GONE);
        if (ainfo != null) {
            // The status line is hidden here and not shown again by showTwoSytle, so it stays
            // hidden if the screen later switches to the publisher card.
            mStatuView.setVisibility(View.GONE);
            String avatar = ainfo.avatar;
            String nickName = ainfo.nickname;
            Uri uri = StringUtil.createOneImageUri(avatar, MetricUtil.getInstance().dp2px(36), 0);

            mAvatarView.setImageURI(uri);
            mNameView.setText(nickName);
            mChatView.setVisibility(View.VISIBLE);
            mChatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startChat(uid);
                }
            });
        }
    }

    /**
     * Style three: a notice with a colored icon and a text; color and icon are resource ids
     * resolved through the context's resources.
     */
    public void showThreeStyle(int color,int icon,String text) {
        mTaskStatuThreeParent.setVisibility(View.VISIBLE);
        mTaskStatuOneParent.setVisibility(View.GONE);
        mTaskStatuTwoParent.setVisibility(View.GONE);

        mTaskStatuThreeImage.setTextColor(mContext.getResources().getColor(color));
        mTaskStatuThreeImage.setText(mContext.getResources().getString(icon));
        mTaskStatuThreeImage.setTypeface(mTypeFace);

        mTaskStatuThreeText.setText(text);
    }

    /**
     * Chat needs a logged-in user: with a current uid it opens the single chat with memberId set
     * to the other party's uid, otherwise it opens LoginActivity.
     */
    public void startChat(String uid){
        Intent intent = null;
        if (UserManager.getInstance().getUser().getUid() != null){
            intent = new Intent(mContext,SigleChatActivity.class);
            intent.putExtra("memberId",uid);
        }else {
             intent = new Intent(mContext, LoginActivity.class);
        }
        mActivity.startActivity(intent);
    }

    /**
     * Confirms before calling; both buttons report the outcome to the phone presenter with "call"
     * and "orderdetails", false for declining and true for calling.
     */
    public void call( final String phone, final String uid){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否拨打" + phone)
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        mTelePhonyPresenter.startPhoneRequest("call", "orderdetails", false, uid, null, null);
                    }
                })
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override

                    public void onClick(DialogInterface dialogInterface, int i) {
                        // ACTION_CALL dials directly; if that throws SecurityException,
                        // ACTION_DIAL opens the dialer with the number filled in instead.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        try {
                            mContext.startActivity(intent);
                        } catch (SecurityException e) {
                            mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
                        }
                        // Runs after either intent starts, so a call is reported even when only
                        // the dialer was opened.
                        mTelePhonyPresenter.startPhoneRequest("call", "orderdetails", true, uid, null, null);

                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Each action asks for confirmation in a dialog; the "返回" buttons do nothing beyond the
     * dismissal the dialog does on its own.
     */
    public void onClickBottom(){
        mRecallParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // The recall button opens the cancel screen with reason type "t_rcl" and action
                 // "recall".
                 turnToTaskCancel("t_rcl","recall");
            }
        });

        mClaimParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Claiming requires a current user uid; without one, startLoginActivity chooses
                // between register and login.
                if (UserManager.getInstance().getUser().getUid() == null){
                    startLoginActivity();
                }else {
                    AlertDialog alertDialog = createAlertDialog("请确保您已悉知任务要求并能准确无误地完成任务",
                            "确认认领",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    // The accept patch sends only the action; the task id comes
                                    // from mTid.
                                    HashMap<String,Object> params = new HashMap<String, Object>();
                                    params.put(ACTION,"accept");
                                    mPresenter.patchTask(mTid,params);
                                }
                            },
                            "返回",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                    alertDialog.show();
                }
            }
        });

        // Starting the task needs no login check here and sends a patch with action "start" after
        // confirmation.
        mStartTaskParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog alertDialog = createAlertDialog("请确保您在执行任务前已与对方进行过充分的沟通。可通过屏幕上方的电话或聊天与其取得联系",
                        "确认执行",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                HashMap<String,Object> params = new HashMap<>();
                                params.put(ACTION,"start");
                                mPresenter.patchTask(mTid,params);
                            }
                        },
                        "返回",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                alertDialog.show();
            }
        });

    }

    /**
     * Builds but does not show the dialog; callers call show() themselves.
     */
    public AlertDialog createAlertDialog(String message, String positionMessage,
                                         DialogInterface.OnClickListener onPositiveListener,String negativeMessage,
                                         DialogInterface.OnClickListener onNegativeListener){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage(message)
                .setPositiveButton(positionMessage,onPositiveListener)
                .setNegativeButton(negativeMessage,onNegativeListener);
        return builder.create();
    }

    /**
     * With a stored uid but no local User row for it, the user is sent to RegisterActivity and the
     * method returns; a null uid or a found row falls through to LoginActivity.
     */
    public void  startLoginActivity(){
        String uid = AppConfig.getInstance().getUid();
        if (uid != null) {
            // The LitePal query looks up local User rows whose uid column matches the stored uid.
            List<User> users = DataSupport.where("uid=?", uid).find(User.class);
            if (users == null || users.size() == 0) {
                Intent intent = new Intent(mActivity, RegisterActivity.class);
                startActivity(intent);

                return;
            }
        }
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
    }


}
