/*
 * Exercises the payment repository by hand from one screen. onCreate builds a PayRepository from
 * the remote and local data sources. The send-SMS button stores the typed number in mMobile and
 * requests a code. The check button verifies the typed code against that stored number, so a send
 * must come before a check. Each request runs on a new thread and reports back on the main thread
 * through a toast, a log line or a snackbar. onCreate also logs the stored Wallet rows around a
 * getWallet call, prints the pass-set value from AppConfig and attaches a PayWidget listener.
 */
package com.landaren.jike.ui.pay;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.data.Wallet;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.PasswordView;
import com.landaren.jike.widget.PayWidget;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.litepal.crud.DataSupport;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PayApiTestActivity extends BaseActivity {
    private EditText mSmsCodeView;
    private EditText mMobileView;
    private EditText mAmountView;
    /**
     * Set only by the send-SMS click; checkSmsCode reuses it, so it stays null until that button
     * has been pressed once.
     */
    private String mMobile;

    private PasswordView mPasswordView;

    /**
     * Assigned in onCreate before any listener is attached, so every click handler below can rely
     * on it.
     */
    public PayRepository payRepository;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_pay_layout);
        payRepository = PayRepository.getInstance(PayRemoteDataSource.getInstance(), PayLocalDataSource.getInstance());
        mSmsCodeView = (EditText)findViewById(R.id.sms_code);
        findViewById(R.id.submit_sms_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = mSmsCodeView.getText().toString();
                Toast.makeText(mContext, "开始验证", Toast.LENGTH_SHORT).show();
                // subscribeOn keeps the request off the UI thread and observeOn brings the result
                // back so the toast can run; errors only reach the log.
                payRepository.checkSmsCode(mMobile, smsCode).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                Toast.makeText(mContext, "获取验证码:" + s, Toast.LENGTH_SHORT).show();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger.i("error:" + throwable.getMessage());
                            }
                        });
            }
        });

        mMobileView = (EditText)findViewById(R.id.mobile);
        findViewById(R.id.send_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMobile = mMobileView.getText().toString();
                Toast.makeText(mContext, "发送验证", Toast.LENGTH_SHORT).show();

                // Same threading as the check call; the second argument is passed through
                // unchanged. Errors are shown to the user as well as logged.
                payRepository.getSmsCode(mMobile, "setpp").subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<String>() {
                            @Override
                            public void call(String s) {
                                Toast.makeText(mContext, "验证成功", Toast.LENGTH_SHORT).show();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                // The snackbar is anchored on mDecorView from BaseActivity and
                                // carries the throwable's message text.
                                SnackbarUtil.getInstance().make(mDecorView, throwable.getMessage(), 0);
                                Logger.i("getSmsCode:" + throwable.getMessage());
                            }
                        });
            }
        });

        mAmountView = (EditText)findViewById(R.id.amount);
        findViewById(R.id.submit_amount).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "开始转帐", Toast.LENGTH_SHORT).show();
                mAmountView.getText().toString();
            }
        });
        mPasswordView = (PasswordView) findViewById(R.id.my_password_view);
        // Fires with the entered digits once PasswordView reports the entry complete; here they
        // are only echoed in a toast.
        mPasswordView.setSecurityEditCompleListener(new PasswordView.SecurityEditCompleListener() {
            @Override
            public void onNumCompleted(String num) {
                Toast.makeText(mContext, "密码: " + num, Toast.LENGTH_SHORT).show();
            }
        });
        // Counts the Wallet rows stored through LitePal before the fetch, so the result can be
        // compared with the count taken after it.
        List<Wallet> wallets = DataSupport.findAll(Wallet.class);
        if (wallets != null) {
            Logger.i("local wallet: " + wallets.size());
        } else {
            Logger.i("local wallet is empty");
        }
        payRepository.getWallet();
        Logger.i("请求钱包数据---------------");
        // Nothing here waits on getWallet, so this second count shows only what is stored by the
        // time that call returns.
        List<Wallet> wallets1 = DataSupport.findAll(Wallet.class);
        if (wallets1 != null) {
            Logger.i("local wallet: " + wallets1.size());
        } else {
            Logger.i("local wallet is empty");
        }
        Logger.i("检查passset--------------");
        Logger.i("passset in config is:" + AppConfig.getInstance().getPassset());

        // The widget is given the decor view as its parent; its listener receives the chosen mode
        // and the typed password when the widget reports success.
        PayWidget payWidget = new PayWidget(mContext, mDecorView);
        payWidget.setPayListener(new PayWidget.PayListener() {
            @Override
            public void successListener(@NonNull String mode, @NonNull String passwrod) {
                Toast.makeText(mContext, "I catch mode: " + mode + ", and password: " + passwrod, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
