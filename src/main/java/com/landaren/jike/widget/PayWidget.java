/*
 * Runs a payment flow built from two bottom sheets: a pay-way sheet with the title, the amount,
 * and balance, WeChat and Alipay rows, and a password sheet for paying from the balance. The
 * constructor creates a PayPresenter over the pay repository, starts a wallet load and builds the
 * pay-way sheet and the error dialog, so showPayWay can be called right after construction. A
 * balance tap passes mAmount to the presenter, which holds this widget. closeWayAndOpenPassword
 * and closeWayAndOpenSet are the public entry points for the two outcomes. WeChat and Alipay
 * report at once through PayListener with a channel key and an empty result. The
 * mIsClosedToOrderDetail flag decides whether closing a sheet also notifies
 * OtherPayListener.onClosedDialog.
 */
package com.landaren.jike.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.ui.pay.manage.PayPasswordActivity;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.view.PasswordView;

public class PayWidget {
    private Context mContext;
    private AlertDialog mErrorDialog;
    private BottomSheetDialog mPasswordDialog;
    /**
     * Id whose result isGetResult asks the presenter for; null or empty means there is nothing to
     * query.
     */
    private String mTransferId = null;
    private PayListener mPayListener;
    private OtherPayListener mOtherPayListener;
    private BottomSheetDialog mPayWayDialog;
    private PasswordView mPasswordView;
    /**
     * Amount from the last showPayWay call, handed to the presenter when the balance row is
     * tapped; null until showPayWay runs.
     */
    private String mAmount;
    /**
     * Content of the most recent password sheet; null until closeWayAndOpenPassword first runs, a
     * case hideKeyboard skips.
     */
    private View mPasswordPayWayView;
    private View mDecorView;
    private PayPresenter mPresenter;
    private Typeface mTypeFace;//字体风格
    private TextView mTitleView;
    private TextView mAmountView;
    private TextView mAccountPayContent;
    private TextView alipayContentView;
    private TextView alipayView;
    private RelativeLayout alipayItem;

    /**
     * mTypeFace must be loaded before createPayWay, because initAmountDialog applies it to the
     * icon TextViews while building the sheet.
     */
    public PayWidget(Context context, View decorView) {
        mContext = context;
        mDecorView = decorView;
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mPresenter = new PayPresenter(mContext, mDecorView, PayRepository.getInstance(PayRemoteDataSource.getInstance(), PayLocalDataSource.getInstance()), this);
        mPresenter.getWalletFromRemoteAtStart();
        createPayWay();
        initErrorDialog();
    }

    /**
     * When true, cancelling either sheet or pressing back on it notifies
     * OtherPayListener.onClosedDialog instead of only closing.
     */
    private boolean mIsClosedToOrderDetail = false;

    private void createPayWay() {
        mPayWayDialog = new BottomSheetDialog(mContext);
        View amountDialog = initAmountDialog();
        mPayWayDialog.setContentView(amountDialog);
        // The parent exists only after setContentView has attached the view, so this lookup must
        // follow it. A 1000dp peek height exceeds the sheet's content, so the sheet opens at full
        // height instead of a partial peek.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) amountDialog.getParent());
        bottomSheetBehavior.setPeekHeight(MetricUtil.getInstance().dp2px(1000));
        // A cancel caused by a back press or an outside tap notifies only when the flag is set and
        // a listener is present; otherwise the sheet just closes.
        mPayWayDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mIsClosedToOrderDetail && mOtherPayListener != null) {
                    mOtherPayListener.onClosedDialog();
                }
            }
        });
    }

    private View initAmountDialog() {
        // Inflated without a parent; createPayWay attaches it through setContentView.
        CoordinatorLayout amountDialog = (CoordinatorLayout) LayoutInflater.from(mContext).inflate(R.layout.amount_dialog, null);
        TextView backView = (TextView) amountDialog.findViewById(R.id.cancel);
        mTitleView = (TextView) amountDialog.findViewById(R.id.title);
        mAmountView = (TextView) amountDialog.findViewById(R.id.amount);
        RelativeLayout accountPayItem = (RelativeLayout) amountDialog.findViewById(R.id.account_pay);
        TextView accountPayIcon = (TextView) amountDialog.findViewById(R.id.account_pay_icon);
        mAccountPayContent = (TextView) amountDialog.findViewById(R.id.account_pay_content);
        RelativeLayout wechatPayItem = (RelativeLayout) amountDialog.findViewById(R.id.wechat_pay);
        TextView wechatIcon = (TextView) amountDialog.findViewById(R.id.wechat_pay_icon);
        alipayItem = (RelativeLayout) amountDialog.findViewById(R.id.alipay);
        TextView alipayIcon = (TextView) amountDialog.findViewById(R.id.alipay_icon);
        alipayView = (TextView) amountDialog.findViewById(R.id.alipay_title);
        alipayContentView = (TextView) amountDialog.findViewById(R.id.alipay_content);
        // The Alipay row starts in the same enabled look that setAliayEnable(true) produces.
        alipayContentView.setVisibility(View.GONE);
        alipayView.setTextColor(mContext.getResources().getColor(R.color.strong_black));
        backView.setTypeface(mTypeFace);
        accountPayIcon.setTypeface(mTypeFace);
        wechatIcon.setTypeface(mTypeFace);
        alipayIcon.setTypeface(mTypeFace);
        // With the flag set and a listener present, the sheet is not dismissed here; closing it is
        // left to onClosedDialog.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsClosedToOrderDetail && mOtherPayListener != null) {
                    mOtherPayListener.onClosedDialog();
                } else {
                    closeTransferDialog();
                }

            }
        });
        accountPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the amount stored by showPayWay rather than reading it from the view.
                mPresenter.inputPasswordOrSet(mAmount);
            }
        });
        wechatPayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mPayListener is not null-checked here, so setPayListener must be called before
                // either third-party row is tapped.
                mPayListener.successListener("pingpp:wx", "");
                closeTransferDialog();
            }
        });

        alipayItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPayListener.successListener("pingpp:alipay", "");

                closeTransferDialog();

            }
        });


        return amountDialog;
    }


    /**
     * Same presenter path as the balance row, but with an amount supplied by the caller instead of
     * mAmount.
     */
    public void inputPasswordOrSet(String amount) {
        mPresenter.inputPasswordOrSet(amount);
    }

    public void setBalance(@NonNull String balance) {
        mAccountPayContent.setText("当前可用余额 " + balance);
    }

    /**
     * Stores the amount so a later balance tap can pass it on, then shows it with a currency-sign
     * prefix.
     */
    public void showPayWay(@NonNull String amount, @NonNull String title) {
        mAmount = amount;
        mTitleView.setText(title);
        mAmountView.setText("￥" + amount);
        mPayWayDialog.show();
    }

    /**
     * Hides the keyboard against the password sheet's view, which is null-safe if no password
     * sheet was ever built.
     */
    public void closeTransferDialog() {
        if (mPayWayDialog != null) {
            hideKeyboard(mContext, mPasswordPayWayView);
            mPayWayDialog.dismiss();
        }
    }

    public void closeWayAndOpenSet() {
        Intent intent = new Intent(mContext, SetPasswordActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Dismisses the pay-way sheet and builds a new password sheet on every call.
     * initPasswordDialog reassigns mPasswordView, so it must run before showSoftInput below.
     */
    public void closeWayAndOpenPassword(@NonNull final String amount) {

        if (mPayWayDialog != null) {
            mPayWayDialog.dismiss();
        }
        mPasswordDialog = new BottomSheetDialog(mContext);
        mPasswordPayWayView = initPasswordDialog(amount);
        mPasswordDialog.setContentView(mPasswordPayWayView);
        mPasswordView.showSoftInput();
        mPasswordDialog.show();
        // Registered after show. It notifies only when both the listener and the flag are set.
        mPasswordDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mOtherPayListener != null) {
                    if (mIsClosedToOrderDetail) {
                        mOtherPayListener.onClosedDialog();
                    }
                }
            }
        });
    }

    /**
     * Besides returning the view, this sets mPasswordView as a side effect, which
     * closeWayAndOpenPassword relies on.
     */
    public View initPasswordDialog(@NonNull final String amount) {
        RelativeLayout passwordDialog = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.input_transfer_password_dialog, null);
        TextView cancelView = (TextView) passwordDialog.findViewById(R.id.cancel);
        TextView titleView = (TextView) passwordDialog.findViewById(R.id.title);
        TextView amountView = (TextView) passwordDialog.findViewById(R.id.amount);
        TextView setView = (TextView) passwordDialog.findViewById(R.id.set_password);
        mPasswordView = (PasswordView) passwordDialog.findViewById(R.id.input_password);
        cancelView.setTypeface(mTypeFace);
        titleView.setText("输入支付密码");
        amountView.setText("￥" + amount);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the keyboard before dismissing, so the keyboard does not stay open over
                // the pay-way screen.
                hideKeyboard(mContext, mPasswordView);
                mPasswordDialog.dismiss();
                if (mOtherPayListener != null) {
                    if (mIsClosedToOrderDetail) {
                        mOtherPayListener.onClosedDialog();
                    }
                }
            }
        });
        setView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSetPassword();
            }
        });
        // When the PIN is complete, the entry is cleared first so a reopened sheet starts empty.
        // The sheet is then closed and the digits are reported with the "bal" way. The wallet is
        // reloaded so the balance can reflect the payment.
        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                mPasswordView.clearSecurityEdit();
                if (mPasswordDialog != null) {
                    //这里是隐藏键盘
                    hideKeyboard(mContext, mPasswordView);
                    mPasswordDialog.dismiss();
                }
                if (mPayListener != null) {
                    mPayListener.successListener("bal", num);
                }
                mPresenter.getWalletFromRemoteAtStart();
            }
        });
        return passwordDialog;
    }

    public void startSetPassword() {
        Intent intent = new Intent(mContext, PayPasswordActivity.class);
        mContext.startActivity(intent);
    }

    public void clearTransferId() {
        mTransferId = null;
    }

    /**
     * Queries only when an id has been set and it is not empty; clearTransferId resets it to null.
     */
    public void isGetResult() {
        if (mTransferId != null && !"".equals(mTransferId)) {
            mPresenter.getTransferResult(mTransferId);
        }
    }

    /**
     * mOtherPayListener has no null check here or in otherPayFail, so setOtherPayListener must run
     * first.
     */
    public void otherPaySuccess() {
        mOtherPayListener.successListener();
    }

    public void otherPayFail(String errorMsg) {
        mOtherPayListener.failListener(errorMsg);
    }

    public interface PayListener {
        void successListener(@NonNull String payWay, @NonNull String result);
    }

    public interface OtherPayListener {
        void successListener();

        void failListener(String errorMsg);

        void onClosedDialog();
    }

    public void onDestroy() {
        mPresenter.unSubscript();
    }

    public void setTransferId(String transferId) {
        mTransferId = transferId;
    }

    public void setPayListener(PayListener balPayListener) {
        mPayListener = balPayListener;
    }

    public void setOtherPayListener(OtherPayListener otherPayListener) {
        mOtherPayListener = otherPayListener;
    }

    /**
     * Built once by the constructor; showErrorDialog reuses the same instance each time.
     */
    public void initErrorDialog() {
        mErrorDialog = new AlertDialog.Builder(mContext).setMessage("支付失败").create();
    }

    public void showErrorDialog() {
        mErrorDialog.show();
    }

    public void setmIsClosedToOrderDetail(boolean isClosedToOrderDetail) {
        this.mIsClosedToOrderDetail = isClosedToOrderDetail;
    }

    // 利用InputMethodManager关闭键盘

    public void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) (context.getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public boolean getmIsClosedToOrderDetail() {
        return mIsClosedToOrderDetail;
    }

    /**
     * The disabled state shows the Alipay explanation text and a grey title. It also turns off
     * enabled, clickable and focusable, so the row's click listener cannot fire. The enabled state
     * reverses all of these.
     */
    public void setAliayEnable(boolean isAliayEnable) {
        if (isAliayEnable) {
            alipayContentView.setVisibility(View.GONE);
            alipayView.setTextColor(mContext.getResources().getColor(R.color.strong_black));
            alipayItem.setClickable(true);
            alipayItem.setEnabled(true);
            alipayItem.setFocusable(true);
        } else {
            alipayContentView.setVisibility(View.VISIBLE);
            alipayView.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
            alipayItem.setEnabled(false);
            alipayItem.setClickable(false);
            alipayItem.setFocusable(false);
        }
    }
}
