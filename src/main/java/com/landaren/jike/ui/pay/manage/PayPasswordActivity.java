/*
 * Shows the payment-settings list with a single password row. onCreate builds a
 * PayManagerPresenter from the repository and this view. initView then fills the list by asking
 * the presenter for the pass-set state. The presenter answers with a label or by starting the set
 * or update screen. It is subscribed in onResume and unsubscribed in onPause, which ties its work
 * to the visible period.
 */
package com.landaren.jike.ui.pay.manage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.slide.SettingAdapter;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.presenter.pay.PayManagerPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.pay.setpassword.SetPasswordActivity;
import com.landaren.jike.ui.pay.updatepassword.UpdatePayPasswordActivity;

import java.util.ArrayList;
import java.util.List;

public class PayPasswordActivity extends BaseActivity implements PayManagerContract.View {
    private PayManagerContract.Presenter mPresenter;

    private ListView mPayListView;
    private SettingAdapter mPayAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_password_activity);
        // The presenter must exist before initView runs, because initView calls getPasset on it.
        mPresenter = new PayManagerPresenter(mContext, mDecorView
                , PayRepository.getInstance(PayRemoteDataSource.getInstance(), PayLocalDataSource.getInstance())
                , this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void setPresenter(@NonNull PayManagerContract.Presenter presenter) {
    }

    @Override
    public void showChangeOrSetPassword(@NonNull String passwordTip) {
        // Passes the adapter a one-item list. That row's text later decides whether a click
        // reaches the presenter.
        List<String> datas = new ArrayList<>();
        datas.add(passwordTip);
        mPayAdapter.putItems(datas);
    }

    @Override
    public void startSetPassword() {
        Intent intent = new Intent(PayPasswordActivity.this, SetPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void startUpdatePassword() {
        Intent intent = new Intent(PayPasswordActivity.this, UpdatePayPasswordActivity.class);
        startActivity(intent);
    }

    protected void initView() {
        initTitle();
        mPayListView = (ListView)findViewById(R.id.pay_password_list);
        mPayAdapter = new SettingAdapter(mContext, R.layout.setting_inflater);
        mPayListView.setAdapter(mPayAdapter);
        // The adapter is already attached here, so the presenter can fill the list as soon as it
        // answers.
        mPresenter.getPasset();
        mPayListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = (String)parent.getItemAtPosition(position);
                // Only these two exact labels forward the click. Any other text passed to
                // showChangeOrSetPassword produces a row that does nothing.
                if (name.equals("更改支付密码") || name.equals("设置支付密码")) {
                    mPresenter.onClickPassword();
                }
            }
        });
    }

    public void initTitle() {
        final ViewGroup titleView = (ViewGroup)findViewById(R.id.pay_password_title);
        setNormalTitle(titleView, "支付设置");
    }
}
