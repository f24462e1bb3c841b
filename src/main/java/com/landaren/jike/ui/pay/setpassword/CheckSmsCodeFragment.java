/*
 * Runs the SMS-code step of setting a pay password, with a 60-second resend countdown. initView
 * wires the resend, confirm and back buttons, then asks the presenter to send a code. The
 * presenter drives the avatar, the tip text, the countdown and the error state through the view
 * methods. A Timer posts COUNT_DOWN once per second, and mTimeHander updates the label on the main
 * thread. The handler shares mCountDownSec and mCountDownEnd with stopCountDown. onDestroy cancels
 * the timer and drops queued ticks so none reach the view afterwards.
 */
package com.landaren.jike.ui.pay.setpassword;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class CheckSmsCodeFragment extends BaseFragment implements SetPasswordContract.CheckSmsCodeView {
    private SetPasswordContract.Presenter mPresenter;

    private RelativeLayout mTitleParentView;
    private TextView mTitleView;
    private TextView mBakcView;

    private SimpleDraweeView mAvatarView;
    private TextView mTipInfoView;
    private TextView mTurnToSetPassword;
    private EditText mSmsCodeView;
    private TextView mCountDownView;


    /**
     * Seconds left. It is reset to 60 whenever the countdown ends, so the next start counts from
     * the full value.
     */
    private int mCountDownSec = 60;
    /**
     * Set by stopCountDown or by the last tick; once set, the next tick only resets the label
     * instead of counting.
     */
    private boolean mCountDownEnd = false;

    private static final int COUNT_DOWN = 1;
    /**
     * Trace from a fresh start: the first tick drops 60 to 59 and shows 59s, and the 59th tick
     * shows 1s. The 60th tick reaches 0, which sets the end flag, cancels the timer, restores 60
     * and re-enables the label with the resend text.
     */
    private Handler mTimeHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == COUNT_DOWN) {
                // Reached when stopCountDown ended the count while the timer still ran, or when a
                // tick queued before cancellation arrives. It stops the timer and resets the label
                // the same way.
                if (mCountDownEnd) {
                    if (mTimer != null) {
                        timerCancel();
                    }
                    mCountDownSec = 60;
                    mCountDownView.setText("重新发送");
                    mCountDownView.setEnabled(true);
                } else {
                    mCountDownSec--;
                    if (mCountDownSec > 0) {
                        mCountDownView.setText(mCountDownSec + "s");
                    } else {
                        mCountDownEnd = true;

                        if (mTimer != null) {
                            timerCancel();
                        }
                        mCountDownSec = 60;
                        mCountDownView.setText("重新发送");
                        mCountDownView.setEnabled(true);
                    }
                }
            }
            return true;
        }
    });
    private Timer mTimer;
    private TimerTask mTimerTask;

    public static CheckSmsCodeFragment newInstance() {
        CheckSmsCodeFragment checkSmsCodeFragment = new CheckSmsCodeFragment();
        return checkSmsCodeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.check_sms_fragment);
    }


    @Override
    public void setPresenter(@NonNull SetPasswordContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        if (mTimer != null) {
            timerCancel();
        }
        // Ticks already queued by the timer thread could otherwise update the view after
        // destruction.
        mTimeHander.removeMessages(COUNT_DOWN);
        super.onDestroy();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initTitle(view);
        mAvatarView = (SimpleDraweeView)view.findViewById(R.id.my_avatar);
        mTipInfoView = (TextView)view.findViewById(R.id.tip_info);
        mSmsCodeView = (EditText)view.findViewById(R.id.sms_code);
        mCountDownView = (TextView) view.findViewById(R.id.count_down);
        mTurnToSetPassword = (TextView)view.findViewById(R.id.turn_to_set_password);
        mCountDownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend goes through the presenter. The label is clickable only while no
                // countdown runs, since startCountDownN disables it.
                mPresenter.resendSmsCode();
            }
        });
        mTurnToSetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = mSmsCodeView.getText().toString();
                mPresenter.checkSmsCode(smsCode);
            }
        });

        // Built with a null url so the avatar has an image before showAvatar supplies a real one.
        Uri uri =  StringUtil.createZeroImageUri(null, MetricUtil.getInstance().dp2px(64), 0);
        mAvatarView.setImageURI(uri);
        // Sending starts as soon as the views exist, which needs mPresenter to have been set
        // through setPresenter already.
        mPresenter.sendSmsCode();
    }

    @Override
    public void showAvatar(@NonNull String url)  {
        Uri uri = StringUtil.createZeroImageUri(url, MetricUtil.getInstance().dp2px(64), 0);
        mAvatarView.setImageURI(uri);
    }

    @Override
    public void showIsSendSms(@NonNull String phone) {
        mTipInfoView.setText(phone);
    }

    @Override
    public void startCountDownN() {
        // Cancelling a running timer first keeps a second start from stacking two tickers on the
        // same counter.
        if (mTimer != null) {
            timerCancel();
        }
        mCountDownEnd = false;
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                //每秒发消息到主线程更新倒计时
                android.os.Message msg = mTimeHander.obtainMessage(COUNT_DOWN);
                mTimeHander.sendMessage(msg);
            }
        };
        // Delay 0 and period 1000 ms: one tick now, then one each second until cancelled.
        mTimer.schedule(mTimerTask, 0, 1000);
        mCountDownView.setEnabled(false);
    }

    @Override
    public void reStartCountDown() {

    }

    @Override
    public void stopCountDown() {
        // Only the flags and the text are reset here. The timer keeps firing until its next tick
        // sees mCountDownEnd and cancels it.
        mCountDownEnd = true;
        mCountDownSec = 60;
        mCountDownView.setText("重新发送");
        mCountDownView.setEnabled(true);
    }

    @Override
    public void smsCodeError() {
        // Makes the confirm action clickable again after a rejected code.
        mTurnToSetPassword.setEnabled(true);
    }


    public void initTitle(View view) {
        mTitleParentView = (RelativeLayout)view.findViewById(R.id.check_sms_title);
        mTitleView = (TextView)mTitleParentView.findViewById(R.id.title_text);
        mBakcView = (TextView)mTitleParentView.findViewById(R.id.back_button);
        mBakcView.setTypeface(mActivity.mTypeFace);
        mBakcView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBack();
            }
        });
        mTitleView.setText("输入短信验证码");
    }

    /**
     * Callers check mTimer for null first, because cancel is called on it directly. Nulling both
     * fields lets that check detect a stopped timer.
     */
    public void timerCancel() {
        mTimer.cancel();
        mTimer = null;
        mTimerTask = null;
    }
}
