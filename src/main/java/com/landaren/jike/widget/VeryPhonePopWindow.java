/*
 * Shows a focusable popup, inset 20dp on each side and placed 100dp from the top, where the user
 * types an SMS code sent to a phone number before an order goes on. setData picks the prompt texts
 * by whether the user is new and sets mPhone, so it should run before any click sends or verifies.
 * showPopupWindow dims the activity window over 500 ms, starts the resend countdown and clears the
 * input, and the same call while showing dismisses it. Send and verify clicks go to the presenter,
 * and any dismissal restores full window alpha and stops both the animator and the timer.
 */
package com.landaren.jike.widget;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.ui.order.OrderContract;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;

/**
 * desc:验证码PopWinow
 */
public class VeryPhonePopWindow extends PopupWindow implements View.OnClickListener {
    private View conentView;
    private Activity mContext;
    private final Typeface mTypeface;

    private final OrderContract.Presenter mPresenter;

    /**
     * True only when setData received exactly 1, which selects the guest texts over the
     * registered-user texts.
     */
    private boolean mIsNew;
    private String mPhone;

    public static final String TAG_USER = "你的手机 (%s) 已注册过即刻账号";
    public static final String DESC_USER = "验证成功后将完成下单";

    public static final String TAG_GUEST = "你的手机 (%s) 首次下单需要验证";
    public static final String DESC_GUEST = "验证成功后将自动创建即刻账号并完成下单";

    private TextView tv_tag;
    private TextView tv_send;
    private TextView tv_verify;
    private TextView tv_desc;
    private TextView tv_close;
    private EditText et_code;
    private ValueAnimator mAlphaAnimator;

    private final VerifyCount mCountTimer;

    public VeryPhonePopWindow(Activity context, OrderContract.Presenter presenter, Typeface typeface) {

        this.mTypeface = typeface;
        this.mPresenter = presenter;

        mContext = context;
        //设置contentView
        conentView = View.inflate(context, R.layout.view_very_phone, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(conentView);

        // If dp2px(20) gives 60px, a 1080px-wide display yields a 1080 - 120 = 960px popup,
        // leaving a 20dp margin on each side.
        int padding = MetricUtil.getInstance().dp2px(20);
        // 设置弹出窗体的宽
        this.setWidth(w - padding * 2);
        // 设置弹出窗体的高
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // Touches outside the popup do not dismiss it, so tv_close is the in-view way to close it.
        this.setOutsideTouchable(false);
        this.update();
        ColorDrawable dw = new ColorDrawable(0);

        tv_tag = (TextView) conentView.findViewById(R.id.tv_tag);
        tv_send = (TextView) conentView.findViewById(R.id.tv_send);
        tv_verify = (TextView) conentView.findViewById(R.id.tv_verify);
        tv_desc = (TextView) conentView.findViewById(R.id.tv_desc);

        tv_close = (TextView) conentView.findViewById(R.id.tv_close);
        et_code = (EditText) conentView.findViewById(R.id.et_code);

        tv_close.setTypeface(mTypeface);

        tv_send.setOnClickListener(this);
        tv_verify.setOnClickListener(this);
        tv_close.setOnClickListener(this);

        // Runs on every dismissal, whatever the cause; the dim animation is cancelled before alpha
        // is reset so a late update cannot dim the window again.
        this.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                if (mAlphaAnimator != null) {
                    mAlphaAnimator.cancel();
                }
                setBackgroundAlpha(1f);
                if (mCountTimer != null) {
                    mCountTimer.cancel();
                }
            }
        });

        // 60 000 ms in total with a tick every 1 000 ms, so tv_send shows the remaining whole
        // seconds.
        mCountTimer = new VerifyCount(60000, 1000);
    }

    /**
     * Any isNew other than 1 counts as a registered user; the phone fills the %s of the chosen
     * tag.
     */
    public void setData(int isNew, String phone) {
        mIsNew = isNew == 1;
        mPhone = phone;

        if (mIsNew) {
            tv_tag.setText(String.format(TAG_GUEST,mPhone));
            tv_desc.setText(DESC_GUEST);
        } else {
            tv_tag.setText(String.format(TAG_USER,mPhone));
            tv_desc.setText(DESC_USER);
        }
    }

    /**
     * 显示popupWindow
     *
     * @param parent 父类控件View
     */
    public void showPopupWindow(View parent) {
        // Works as a toggle: it shows the popup when hidden and dismisses it when already shown.
        if (!this.isShowing()) {
            doAlphaAnimator();
            // 在顶部显示popupwindow
            this.showAtLocation(parent, Gravity.TOP, 0, MetricUtil.getInstance().dp2px(100));
            // The countdown starts on every show, so tv_send stays disabled until onFinish
            // re-enables it.
            if (mCountTimer != null) {
                mCountTimer.start();
            }
            // Clears any code left from an earlier showing.
            et_code.setText("");
        } else {
            this.dismiss();
        }
    }

    private void doAlphaAnimator() {
        ValueAnimator valueAnimator;
        // Animates from 1 to 0.3 over 500 ms; the animator is kept in mAlphaAnimator so onDismiss
        // can cancel it.
        valueAnimator = ValueAnimator.ofFloat(1f, 0.3f);
        mAlphaAnimator = valueAnimator;
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                            @Override
                                            public void onAnimationUpdate(ValueAnimator animation) {
                                                float alpha = (float) animation.getAnimatedValue();
                                                setBackgroundAlpha(alpha);
                                            }
                                        }
        );
        valueAnimator.start();
    }

    /**
     * Changes the alpha of the whole activity window behind the popup, not the popup itself; 1f is
     * fully opaque.
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        mContext.getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send:
                // Requests a code for mPhone and restarts the countdown, which disables tv_send so
                // repeat sends are blocked until it finishes.
                mPresenter.sendSmsCode(mPhone, "addr"); // 发送验证码
                mCountTimer.start();
                break;
            case R.id.tv_verify: {
                // Empty input, or text that StringUtil.isNumeric rejects, shows a snackbar and
                // stops; only a numeric code reaches presenter.verify.
                String code = et_code.getText().toString();
                if (code == null || code.equals("")) {
                    SnackbarUtil.getInstance().make(tv_verify, "请输入验证码", 0);
                    break;
                }
                if (!StringUtil.isNumeric(code)) {
                    SnackbarUtil.getInstance().make(tv_verify, "验证码格式不正确", 0);
                    break;
                }
                mPresenter.verify(mPhone, code);
            }
            break;
            case R.id.tv_close:
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Inner class so it can change tv_send directly; with 42 500 ms left a tick shows 42 seconds,
     * and onFinish restores the blue colour and enables sending again.
     */
    class VerifyCount extends CountDownTimer {
        public VerifyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tv_send.setText("已发送（" + millisUntilFinished / 1000 + "s)");
            tv_send.setTextColor(mContext.getResources().getColor(R.color.color_989fa3));
            tv_send.setEnabled(false);
        }

        @Override
        public void onFinish() {
            tv_send.setTextColor(mContext.getResources().getColor(R.color.base_blue));
            tv_send.setText("重新发送");
            tv_send.setEnabled(true);
        }
    }
}
