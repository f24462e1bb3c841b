/*
 * Hosts a single Pingpp payment launch. startPingActivity puts the charge string into the intent,
 * and onCreate hands it to Pingpp.createPayment. onPause sets isClose, so the next onResume
 * finishes this activity, which closes it on return from the payment screen. An intent without
 * extras finishes at once.
 */
package com.landaren.jike.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.ui.BaseActivity;
import com.orhanobut.logger.Logger;
import com.pingplusplus.android.Pingpp;

public class PingActivity extends BaseActivity {
    public static final String CHANNEL = "channel";
    public static final String CHANNEL_ALIPAY = "pingpp:alipay";
    public static final String CHANNEL_WECHAT = "pingpp:wx";
    public static final String CHARGE = "charge";

    //暂停后再回到本页面时关闭
    public boolean isClose = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after onCreate passes through, because isClose starts false and is only
        // set in onPause.
        if (isClose) {
            isClose = false;
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isClose = true;
    }

    public void initData() {
        Intent it = getIntent();
        if (it == null || it.getExtras() == null) {
            Logger.i("ping 未接收到数据");
            finish();
            return;
        }
        String charge = it.getStringExtra(CHARGE);
        Logger.i("跳转到支付页面" + charge);
        Pingpp.createPayment(this, charge);
    }

    public static void startPingActivity(Context context, String charge) {
        Intent intent = new Intent(context, PingActivity.class);
        intent.putExtra(CHARGE, charge);
        intent.putExtras(intent);
        context.startActivity(intent);
    }
}
