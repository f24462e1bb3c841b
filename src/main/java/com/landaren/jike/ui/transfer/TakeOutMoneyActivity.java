/*
 * Screen for starting a transfer to another user: it reads the recipient's uid, avatar and
 * nickname from the launching Intent, shows them and filters the typed amount. Tapping the pay
 * button hands uid, amount and nickname to the presenter, which drives the rest of the flow by
 * calling this activity's TransferContract.View methods to open the payment-way sheet, switch to
 * the password sheet, open other screens or finish. When the external payment option is chosen,
 * mIsClickWechat and the id stored through setTransferId are kept so the next onResume can ask for
 * the payment result.
 */
package com.landaren.jike.ui.transfer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.presenter.transaction.TransferPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.pay.PingActivity;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.view.PasswordView;

public class TakeOutMoneyActivity extends BaseActivity implements TransferContract.View {

    private TransferContract.Presenter mPresenter;

    private BottomSheetDialog mPayWayDialog;

    private BottomSheetDialog mPasswordDialog;

    private SimpleDraweeView mAvatarView;
    private TextView mTipView;
    private EditText mAmountView;
    private TextView mTransferView;
    private PasswordView mPasswordView;

    //账户余额支付右边的TextView
    private TextView mAccountPayContent;

    private String mUid;
    private String mAvatar;
    private String mNickName;

    //转账记录Id
    private String mTransferId = null;

    //点击的是否是微信或支付宝的标记
    private boolean mIsClickWechat = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.take_out_money_activity);

        // The presenter gets this activity as its View, so the sheets and navigation below are
        // opened from presenter callbacks.
        mPresenter = new TransferPresenter(mContext,mDecorView,PayRepository.getInstance(PayRemoteDataSource.getInstance(),PayLocalDataSource.getInstance()),this);

        // initData must run before initView, which builds the avatar URI and the tip text from the
        // fields it fills.
        initData();
        //设置标题栏
        RelativeLayout title_layout = (RelativeLayout)findViewById(R.id.title_view);
        setNormalTitle(title_layout,"发起转账");

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subscribing here and unsubscribing in onPause ties the presenter to the foreground
        // period. The result query that follows runs only when both the external-payment flag and
        // a transfer id are set; clearClickTag and clearTransferId reset them so later resumes do
        // not query again.
        mPresenter.subscribe();
        //判断是否是从支付宝或微信派发的RESP
        if(mIsClickWechat && mTransferId!=null){
            //查找交易单情况
            mPresenter.getTransferResult(mTransferId);

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Left empty: the presenter is created and held in onCreate instead of being passed in through
     * this method.
     */
    @Override
    public void setPresenter(@NonNull TransferContract.Presenter presenter) {

    }

    /**
     * Builds a fresh sheet on each call and stores it in mPayWayDialog, which closeTransferDialog
     * and closeWayAndOpenPassword later dismiss, so those calls rely on this one having run first.
     * Building the view also rebinds mAccountPayContent for disFindBalance.
     */
    @Override
    public void createTransferDialog(@NonNull String uid,@NonNull String amount,@NonNull String nickName,@NonNull String balance) {

        mPayWayDialog = new BottomSheetDialog(mContext);
        //初始化dialog的界面
        View view = initAmountDialog(uid, amount, nickName, balance);
        //为bottomSheetDialog设置一个view
        mPayWayDialog.setContentView(view);
        //找到Dialog的父容器对应的BottomSheetBehavior
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View)view.getParent());
        //设置Dialog的PeekHeight属性，设置得足够大，让Dialog完全展开
        bottomSheetBehavior.setPeekHeight(MetricUtil.getInstance().dp2px(1000));

        //弹出Dialog
        mPayWayDialog.show();

    }

    /**
     * Order matters: initPasswordDialog assigns mPasswordView, so the keyboard request can only
     * follow it.
     */
    @Override
    public void closeWayAndOpenPassword(@NonNull String amount) {

        //关闭另一个dialog
        mPayWayDialog.dismiss();
        //打开mPassword的dialog
        mPasswordDialog = new BottomSheetDialog(mContext);
        //初始化密码dialog的界面
        View view = initPasswordDialog(amount);
        //为mPasswrodDialog设置一个view
        mPasswordDialog.setContentView(view);
        //自动弹出键盘
        mPasswordView.showSoftInput();

        //弹出Dialog
        mPasswordDialog.show();
    }

    @Override
    public void closePassword() {
        mPasswordDialog.dismiss();
    }

    /**
     * Only starts SetPasswordActivity; the payment-way sheet is left as it is.
     */
    @Override
    public void closeWayAndOpenSet() {

        //打开设置支付密码的页面
        Intent intent = new Intent(this,SetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void closeTransferDialog() {
        mPayWayDialog.dismiss();
    }

    @Override
    public void startSetPassword() {
        //打开设置支付密码的页面
        Intent intent = new Intent(mActivity,PayPasswordActivity.class);
        startActivity(intent);

    }

    @Override
    public void finishActivity() {
        finish();
    }


    @Override
    public void clearClickTag() {
        //清楚微信或支付宝支付的点击标签
        mIsClickWechat = false;
    }

    @Override
    public void clearTransferId() {
        //清楚交易ID
        mTransferId = null;
    }

    /**
     * Writes into the balance row of the payment-way sheet, so createTransferDialog must have
     * built that sheet first.
     */
    @Override
    public void disFindBalance(@NonNull String error) {
        //在账户余额支付右边显示错误信息
        mAccountPayContent.setText(error);
    }

    @Override
    public void turnToPingPage(@NonNull String detail) {
        //打开Ping++界面进行支付
        PingActivity.startPingActivity(mContext,detail);
    }

    @Override
    public void setTransferId(@NonNull String id) {

        //存储交易ID，后面拉起支付宝或者微信返回应用程序的时候查询支付结果用
        mTransferId = id;

    }

    /**
     * 取出传递的参数
     */
    public void initData(){

        Intent intent = getIntent();

        // Extras are read only when the Intent carries any; otherwise the three fields stay null.
        if(intent != null && intent.getExtras() != null){
            mUid = intent.getStringExtra("uid");
            mAvatar = intent.getStringExtra("avatar");
            mNickName = intent.getStringExtra("nickname");

        }
    }

    /**
     * 初始化界面
     */
    public void initView(){

        mAvatarView = (SimpleDraweeView)findViewById(R.id.user_avatar);
        mTipView = (TextView)findViewById(R.id.tip_view);
        mAmountView = (EditText)findViewById(R.id.input_money);
        mTransferView = (TextView)findViewById(R.id.pay);


        //显示中间的Avatar和Tipinfo
        Uri avatar = StringUtil.createOneImageUri(mAvatar,MetricUtil.getInstance().dp2px(64),0);
        // The avatar URI is requested with 64dp converted to pixels and 0 as the last argument.
        mAvatarView.setImageURI(avatar);
        mTipView.setText("你正在向"+mNickName+"发起一笔转账,请输入转账金额");

        // Each setText call in onTextChanged re-enters this watcher with the corrected text, so
        // the rules run again on the new value.
        mAmountView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains(".")) {
                    // Keeps at most two decimals: for "12.345" the dot is at index 2, 6 - 1 - 2 =
                    // 3 exceeds 2, so the text becomes subSequence(0, 5) = "12.34" with the cursor
                    // at the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mAmountView.setText(s);
                        mAmountView.setSelection(s.length());
                    }
                }
                // A lone "." becomes "0." with the cursor placed after the dot at index 2.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mAmountView.setText(s);
                    mAmountView.setSelection(2);
                }

                // A leading zero may only be followed by a dot: "05" is reset to "0" and the
                // method returns early, while "0.5" passes.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mAmountView.setText(s.subSequence(0, 1));
                        mAmountView.setSelection(1);
                        return;
                    }
                }

                //达到1万时，只保留前4位
                String[] arrNum = s.toString().split("\\.");
                // The length test runs before parseInt and short-circuits on long digit runs, so
                // parseInt sees at most five digits. For "10000" the integer part reaches 10000
                // and the text is cut to its first four characters, "1000"; "12345.6" becomes
                // "1234", dropping the decimals. Text starting with a dot splits into an empty
                // first part, which the empty-string test skips.
                if (arrNum != null && arrNum[0] != null && !"".equals(arrNum[0]) && (arrNum[0].length() > 5 || Integer.parseInt(arrNum[0]) >= 10000)) {
                    s = s.toString().substring(0, 4);
                    mAmountView.setText(s);
                    mAmountView.setSelection(s.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mTransferView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The raw text is passed on as typed, which can be empty or end in a dot such as
                // "12."; no further check is made here.
                String amount = mAmountView.getText().toString();

                mPresenter.openTransferView(mUid,amount,mNickName);

            }
        });

    }

    /**
     * 发起转账的dialog
     * @param uid
     * @param amount
     * @param nickName
     * @param balance
     */
    public View initAmountDialog(@NonNull String uid, @NonNull String amount,@NonNull String nickName,@NonNull String balance){

        // Inflated with no parent; createTransferDialog sets it as the sheet's content before it
        // reads the parent for the BottomSheetBehavior.
        CoordinatorLayout mView = (CoordinatorLayout)getLayoutInflater().inflate(R.layout.amount_dialog,null);

        //取消图标
        TextView cancel = (TextView)mView.findViewById(R.id.cancel);
        TextView title = (TextView)mView.findViewById(R.id.title);
        TextView amount_view = (TextView)mView.findViewById(R.id.amount);

        RelativeLayout account_way = (RelativeLayout)mView.findViewById(R.id.account_pay);
        TextView account_icon = (TextView)mView.findViewById(R.id.account_pay_icon);
        // Kept as a field so disFindBalance can later replace the balance text in this row.
        mAccountPayContent = (TextView)mView.findViewById(R.id.account_pay_content);


        RelativeLayout wechat_pay = (RelativeLayout)mView.findViewById(R.id.wechat_pay);
        TextView wechat_icon = (TextView)mView.findViewById(R.id.wechat_pay_icon);

        TextView alipay_icon = (TextView)mView.findViewById(R.id.alipay_icon);


        cancel.setTypeface(mTypeFace);
        account_icon.setTypeface(mTypeFace);
        wechat_icon.setTypeface(mTypeFace);
        alipay_icon.setTypeface(mTypeFace);


        //配置文字内容
        title.setText("转账给"+nickName);
        amount_view.setText("￥"+amount);


        mAccountPayContent.setText("当前可用余额 "+balance);


        //监听事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭转账的dialog
                mPresenter.closeTransferView();

            }
        });

        // Whether this leads to the password sheet or to setting a password is left to the
        // presenter.
        account_way.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //输入支付密码
                mPresenter.inputPasswordOrSet();


            }
        });
        // The flag is set before otherPay so that, on coming back from the external payment
        // screen, onResume queries the result for the stored transfer id.
        wechat_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //添加标记
                mIsClickWechat = true;

                //通过微信或其他方式支付
                mPresenter.otherPay("pingpp:wx");

            }
        });

        return mView;

    }


    /**
     * 输入支付密码的dialog
     * @param amount
     */
    public View initPasswordDialog(@NonNull String amount){

        // Rebuilt on each call, so mPasswordView points at the view inside the newest password
        // sheet.
        RelativeLayout view = (RelativeLayout)getLayoutInflater().inflate(R.layout.input_transfer_password_dialog,null);

        //取消
        TextView cancel = (TextView)view.findViewById(R.id.cancel);
        //标题
        TextView title = (TextView)view.findViewById(R.id.title);
        //金额
        TextView amount_view = (TextView)view.findViewById(R.id.amount);
        //设置密码
        TextView set_password = (TextView)view.findViewById(R.id.set_password);
        //PasswordView
        mPasswordView = (PasswordView)view.findViewById(R.id.input_password);

        //取消图标
        cancel.setTypeface(mTypeFace);

        //配置文字内容
        title.setText("输入支付密码");
        amount_view.setText("￥"+amount);


        //监听事件
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //关闭Dialog
                mPasswordDialog.dismiss();

            }
        });
        set_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //判断是否设置过支付密码
                mPresenter.openSetPassword();
            }
        });

        // Once a full entry is reported, the field is cleared before the entered value is sent for
        // balance payment, so a retry starts empty.
        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {

                //清空PasswordView
                mPasswordView.clearSecurityEdit();
                //提交密码
                mPresenter.postPaymentsForAccount(num);
            }
        });

        return view;

    }

}
