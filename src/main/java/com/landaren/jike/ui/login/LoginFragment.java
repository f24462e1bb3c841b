/*
 * Implements the login screen view. It forwards taps on cancel, send/resend code, login and the
 * two policy links to the presenter, which calls back to reveal the SMS input, start the
 * countdown, toggle the login button and navigate. The countdown runs on a java.util.Timer thread
 * that posts one message per second to a Handler, which updates the label. The presenter is
 * subscribed only while the fragment is resumed. The target activity name arrives through the
 * arguments built by newInstance.
 */
package com.landaren.jike.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.R;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.register.RegisterActivity;
import com.landaren.jike.ui.webview.WebViewActivity;
import com.landaren.jike.util.StringUtil;
import com.orhanobut.logger.Logger;

import java.util.Timer;
import java.util.TimerTask;

public class LoginFragment extends BaseFragment implements LoginContract.View {

    /**
     * Used both as the argument key and as the intent extra key for RegisterActivity, matching the
     * key GuideActivity sends.
     */
    private static final String INTENT_DATA = "activity_name";

    private static final String SMS_BUTTON_VISIBILITY = "sms_button_visibility";
    private static final String SMS_VIEW_VISIBILITY = "sms_view_visibility";
    private static final String COUNT_DOWN_VISIBILITY = "count_down_visibility";

    private static final String MOBILE = "mobile";
    private static final String SMS_CODE = "sms_code";

    private static final int COUNT_DOWN = 1;

    private LoginContract.Presenter mLoginPresenter;

    private TextView mCancelLogin;
    private EditText mPhoneNumberView;
    private TextView mSmsCodeButton;
    private EditText mSmsCodeView;
    private TextView mSmsCountDown;
    private TextView mLoginView;
    private LoginActivity mActivity;
    private TextView mUserAgreement;
    private TextView mPrivacyPolicy;
    private TextView mUserAgreementText;

    private int mSmsButtonVisibility;
    private int mSmsCountDownVisibility;
    private int mSmsEditVisibility;

    private String mMobile;
    private String mSmsCode;
    private String mActivityName;



    private Timer mTimer;
    /**
     * Seconds left in the countdown. Reset to 60 whenever the countdown stops, so the next run
     * starts full.
     */
    private int mCountDownSec = 60;
    /**
     * Set true either by the handler at zero or by the presenter through setCountDownEnd. Either
     * way the next tick cancels the timer.
     */
    private boolean mCountDownEnd = false;


    /**
     * Stores the name in the arguments Bundle, and getStartActivity reads it back lazily.
     */
    public static LoginFragment newInstance(String activityName) {
        Bundle bundle = new Bundle();
        bundle.putString(INTENT_DATA, activityName);
        LoginFragment loginFragment = new LoginFragment();
        loginFragment.setArguments(bundle);
        return loginFragment;
    }

    /**
     * Bound to the looper of the thread constructing the fragment. Each tick decrements before
     * displaying, so the tick at time 0 shows "59s". The sixtieth tick reaches 0 and switches the
     * label to the resend text.
     */
    private Handler mTimeHander = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            if (message.what == COUNT_DOWN) {
                // An end requested from outside stops on the next tick without decrementing.
                if (mCountDownEnd) {
                    mTimer.cancel();
                    mCountDownSec = 60;
                    mSmsCountDown.setText("重新发送");
                } else {
                    mCountDownSec--;
                    if (mCountDownSec > 0) {
                        mSmsCountDown.setText(mCountDownSec + "s");
                    } else {
                        mCountDownEnd = true;
                        mTimer.cancel();
                        mCountDownSec = 60;
                        mSmsCountDown.setText("重新发送");
                    }
                }
            }
            // Returning true marks every message as handled by this callback.
            return true;
        }
    });

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContainerView(R.layout.login_fragment);

        // Requires the host to be a LoginActivity; any other host throws ClassCastException here.
        // The cast activity later supplies mTypeFace and finishActivity.
        mActivity = (LoginActivity) getActivity();
    }

    @Override
    public void setPresenter(@NonNull LoginContract.Presenter presenter) {
        mLoginPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so the presenter works only while the fragment is in
        // the foreground.
        mLoginPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mLoginPresenter.unsubscribe();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mTimer stays null if no countdown was ever started. removeMessages drops ticks already
        // queued, so the handler stops touching the views after destroy.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimeHander.removeMessages(COUNT_DOWN);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        mCancelLogin = (TextView) view.findViewById(R.id.cancel_login);
        mPhoneNumberView = (EditText) view.findViewById(R.id.phone_number);
        mSmsCodeButton = (TextView) view.findViewById(R.id.get_sms_code);
        mSmsCodeView = (EditText) view.findViewById(R.id.sms_code);
        mSmsCountDown = (TextView) view.findViewById(R.id.count_down);
        mLoginView = (TextView) view.findViewById(R.id.login);
        mUserAgreement = (TextView) view.findViewById(R.id.user_agreement);
        mPrivacyPolicy = (TextView) view.findViewById(R.id.privacy_policy);
        mUserAgreementText = (TextView) view.findViewById(R.id.user_agreement_text);

        mCancelLogin.setTypeface(mActivity.mTypeFace);
        mCancelLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginPresenter.cancelLogin();
            }
        });

        mSmsCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mPhoneNumberView.getText().toString();
                mLoginPresenter.sendSmsCode(mobile);
                Logger.i("click send sms code");
            }
        });

        // 重新发送
        mSmsCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = mPhoneNumberView.getText().toString();
                mLoginPresenter.reSendSmsCode(mobile);
                Logger.i("click resend sms code");
            }
        });

        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user type is always passed as 1 from this screen.
                mLoginPresenter.login(mPhoneNumberView.getText().toString(), mSmsCodeView.getText().toString(), 1);
            }
        });

        mUserAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginPresenter.userAgreementClick();
            }
        });
        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginPresenter.privacyPolicyClick();
            }
        });

        mUserAgreementText.setText("点击\"登录\"即表示你已经同意即刻");
    }


    @Override
    public void startCountDown(String mobile) {
        // Initial delay 0 and period 1000 ms give an immediate first tick. The TimerTask runs on
        // the Timer's own thread, so it only posts a message, and all view changes happen in the
        // handler.
        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = mTimeHander.obtainMessage(COUNT_DOWN);
                mTimeHander.sendMessage(message);
            }
        }, 0, 1000);
        // The code request goes out only after the countdown has been scheduled.
        mLoginPresenter.requestSmsCode(mobile);
    }

    @Override
    public void startUserAgreement() {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("web_url", StringUtil.strcatHtmlUrl(StringUtil.getmTermsUrl()));
        intent.putExtra("title", "用户协议");
        startActivity(intent);
    }

    @Override
    public void startPrivacyPolicy() {
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("web_url", StringUtil.strcatHtmlUrl(StringUtil.getmPrivacy()));
        intent.putExtra("title", "隐私条款");
        startActivity(intent);
    }

    @Override
    public void visibilitySmsView() {
        mSmsCodeButton.setVisibility(View.GONE);
        mSmsCodeView.setVisibility(View.VISIBLE);
        mSmsCountDown.setVisibility(View.VISIBLE);
    }

    @Override
    public void startRegister(@NonNull String activityName) {
        Intent intent = new Intent(mContext, RegisterActivity.class);
        intent.putExtra(INTENT_DATA, activityName);
        startActivity(intent);
    }

    @Override
    public void loginSuccess(@NonNull String activityName) {
        // When the app-wide mIsAddressListActivityRestart flag is set, no activity is started.
        if (!JiKeApp.getInstance().mIsAddressListActivityRestart) {
            Intent intent = new Intent();
            // setClassName needs a fully qualified class name, such as the
            // HomeActivity.class.getName() value GuideActivity passes along.
            intent.setClassName(mContext, activityName);
            startActivity(intent);
        }
    }

    @Override
    public void setCountDownEnd(boolean isEnd) {
        mCountDownEnd = isEnd;
    }

    @Override
    public boolean getCountDownEnd() {
        return mCountDownEnd;
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    @Override
    public String getStartActivity() {
        // Cached after the first successful read. If the arguments or the key are missing, this
        // stays null and the Bundle is read again on each call.
        if (mActivityName != null)
            return mActivityName;

        Bundle bundle = getArguments();
        if (bundle != null)
            mActivityName = bundle.getString(INTENT_DATA);

        return mActivityName;
    }

    @Override
    public void setLoginEnable(boolean isEnabled) {
        mLoginView.setEnabled(isEnabled);
    }
}
