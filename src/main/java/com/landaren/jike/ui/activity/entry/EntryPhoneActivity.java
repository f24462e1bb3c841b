/*
 * First sign-in step: validates the typed mobile number and requests an SMS code for it. Without
 * waiting for that reply, it opens EntryCodeActivity for result, passing the number under
 * "PhoneNumber". When the code screen reports RESULT_OK after a successful sign-in, this screen
 * finishes too, so Back does not return to it.
 */
package com.landaren.jike.ui.activity.entry;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.util.CheckUtils;
import android.util.Log;

public class EntryPhoneActivity extends BaseActivity implements IUserProvider {

    /**
     * Request code passed to startActivityForResult; onActivityResult checks only the result code,
     * not this value.
     */
    private static final int REQUEST_LOGIN = 2015;
    private EditText mPhoneEt;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_entry_phone);
    }

    @Override
    protected void findViews() {
        mPhoneEt = (EditText) getViewById(R.id.et_phone);
    }

    @Override
    protected void setListeners() {
        getViewById(R.id.ib_back).setOnClickListener(this);
        getViewById(R.id.ib_next).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed ();
                break;
            case R.id.ib_next:
                goGetCode();

                break;
        }
    }



    /**
     * 获取验证码
     */
    private void goGetCode() {
        String mobile = mPhoneEt.getText().toString().trim();
        // CheckUtils.isMobileNo gates both the SMS request and the navigation; invalid input only
        // shows a toast.
        if (!CheckUtils.isMobileNo(mobile)) {
            Toast.makeText(getApplicationContext(), "请输入正确的手机号!", Toast.LENGTH_SHORT).show();
        } else {
            // Asynchronous; the reply is only logged on success, and a failure is not shown here.
            mUserProvider.getSmsCode(mobile, new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                    if ("0".equals(response.code)) {
                        Log.i("发送短信", response.message);
                    }
                }
            });
            // Started immediately, whether or not the SMS request succeeds; EntryCodeActivity
            // offers a resend.
            Intent intent = new Intent(getApplicationContext(), EntryCodeActivity.class);
            intent.putExtra("PhoneNumber", mobile);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {//登陆成功
            finish();
        }
    }

}
