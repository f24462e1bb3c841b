/*
 * Second sign-in step: reads the mobile number from the launching intent's "PhoneNumber" extra,
 * lets the user type the SMS code and submits both through mUserProvider.sign. On a "0" response
 * it opens ChooseRoleActivity when the returned user has no nickname, otherwise MainActivity, then
 * returns RESULT_OK and finishes. A 60-second MyCount timer keeps the resend link disabled and
 * shows the remaining seconds until its onFinish re-enables the link. The timer is started on
 * entry and again on each resend.
 */
package com.landaren.jike.ui.activity.entry;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.UserInfo;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.SignResponse;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.MainActivity;
import com.landaren.jike.ui.activity.guide.ChooseRoleActivity;
import com.landaren.jike.util.CheckUtils;

public class EntryCodeActivity extends BaseActivity implements IUserProvider {

    private EditText mCodeEt;
    private String mMobile;
    /**
     * Current countdown. resendCode replaces it, but resend is only reachable after onFinish
     * re-enabled the link, so the replaced timer has already ended.
     */
    MyCount myCount;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_entry_code);
        myCount = new MyCount(60000, 1000);
        myCount.start();
        // Disabled here and re-enabled only in MyCount.onFinish, so a new code cannot be requested
        // while a countdown runs.
        findViewById(R.id.tv_resend).setEnabled(false);
    }

    @Override
    protected void onDestroy() {
        if (myCount != null) {
            // Stops pending ticks so the timer no longer updates views of a destroyed activity.
            myCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void setListeners() {
        getViewById(R.id.btn_submit).setOnClickListener(this);
        getViewById(R.id.ib_back).setOnClickListener(this);
        findViewById(R.id.tv_resend).setOnClickListener(this);
    }

    @Override
    protected void findViews() {
        mCodeEt = (EditText) getViewById(R.id.et_code);
    }

    @Override
    protected void initData() {
        // Used unchanged by both resendCode and login; null if the extra is absent.
        mMobile = getIntent().getStringExtra("PhoneNumber");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:

                login();

                break;
            case R.id.ib_back:
                onBackPressed();

                break;
            case R.id.tv_resend:
                resendCode();

                break;
        }
    }

    private void resendCode() {
        myCount = new MyCount(60000, 1000);
        myCount.start();
        findViewById(R.id.tv_resend).setEnabled(false);
        // Only a non-"0" code produces feedback; success is silent because the countdown has
        // already restarted.
        mUserProvider.getSmsCode(mMobile, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                if (!"0".equals(response.code)) {
                    Toast.makeText(getApplicationContext(), "验证码发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * 登陆
     */
    private void login() {
        String smsCode = mCodeEt.getText().toString().trim();
        // CheckUtils.isSmsCode gates the request, so input it rejects never reaches sign.
        if (!CheckUtils.isSmsCode(smsCode)) {
            Toast.makeText(getApplicationContext(), "验证码不合规", Toast.LENGTH_SHORT).show();
        } else {
            mUserProvider.sign(mMobile, smsCode, new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                    if ("0".equals(response.code)) {
                        SignResponse res = (SignResponse) model;
                        UserInfo userInfo = res.userInfo;
                        // A null or empty nickname sends the user to role selection instead of the
                        // main screen.
                        if (TextUtils.isEmpty(userInfo.nickName)) {
                            startActivity(ChooseRoleActivity.class);
                        } else {
                            startActivity(MainActivity.class);
                        }
                        // RESULT_OK lets a caller that started this for result, such as
                        // EntryPhoneActivity, finish as well.
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), "登陆失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    public class MyCount extends CountDownTimer {
        /**
         * Looked up through the enclosing activity when MyCount is constructed, so the timer must
         * be built after setContentView, as initView does.
         */
        TextView countDownText = (TextView) findViewById(R.id.tv_count_down);

        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            countDownText.setText("");
            findViewById(R.id.tv_resend).setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 42500 ms left shows "42秒后".
            countDownText.setText((millisUntilFinished / 1000) + "秒后");
        }
    }

}
