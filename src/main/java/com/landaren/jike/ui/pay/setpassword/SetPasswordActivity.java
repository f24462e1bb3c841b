/*
 * Hosts the set-payment-password flow in a single container and swaps fragments as the presenter
 * directs. onCreate adds the starting SetPasswordFragment and builds one CheckSmsCodeFragment. It
 * then creates SetPasswordPresenter with this view, that SMS fragment and a PayRepository built
 * from the remote and local sources. The presenter drives the steps through startSmsVerif,
 * startFirstInput, startSecondInput and finishView. The presenter is subscribed on resume and
 * unsubscribed on pause.
 */
package com.landaren.jike.ui.pay.setpassword;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.landaren.jike.R;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.presenter.pay.SetPasswordPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;

/**
 * @Description 根节点Activity
 */

public class SetPasswordActivity extends BaseActivity implements SetPasswordContract.SetPasswordView {

    private FragmentManager mFragmentManager;
    private SetPasswordFragment mSetPasswordFragment;

    private CheckSmsCodeFragment mCheckSmsCodeFragment;

    /**
     * Public so that fragments can cast getActivity() to this class and call the presenter
     * directly.
     */
    public SetPasswordContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_password_activity);

        mFragmentManager = getSupportFragmentManager();
        // Created on every onCreate, including after recreation, so the presenter always gets a
        // new instance; startSmsVerif shows this same object.
        mCheckSmsCodeFragment = CheckSmsCodeFragment.newInstance();

        // Adding the fragment only when the container is empty avoids stacking a second copy over
        // one the manager restored.
        if(null==mFragmentManager.findFragmentById(R.id.set_pass_fragment)){
            mSetPasswordFragment = SetPasswordFragment.newInstance();
            ActivityUtil.addFragmentToActivity(mFragmentManager, mSetPasswordFragment, R.id.set_pass_fragment);
        }

        mPresenter = new SetPasswordPresenter(mContext,mDecorView,
                PayRepository.getInstance(PayRemoteDataSource.getInstance(), PayLocalDataSource.getInstance()),
                this, mCheckSmsCodeFragment);
    }

    /**
     * Empty, so a presenter passed here is discarded; mPresenter is set only in onCreate.
     */
    @Override
    public void setPresenter(@NonNull SetPasswordContract.Presenter presenter) {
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
    protected void onDestroy() {
        super.onDestroy();
    }
    /**
     * 开始输入支付密码
     */
    @Override
    public void startFirstInput() {
        FirstInputPasswordFragment firstInputPasswordFragment = FirstInputPasswordFragment.newInstance();
        // The presenter is injected before the transaction, so the new fragment's confirm and back
        // actions can reach it.
        firstInputPasswordFragment.setSetPasswordPresenter(mPresenter);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.set_pass_fragment, firstInputPasswordFragment);
        // None of the transitions is added to the back stack, so the system back button does not
        // step back to the previous screen.
        fragmentTransaction.commit();

    }

    /**
     * 再次输入支付密码, 第一次输入的密码符合要求
     */
    @Override
    public void startSecondInput() {
        SecondInputPasswordFragment secondInputPasswordFragment = SecondInputPasswordFragment.newInstance();
        secondInputPasswordFragment.setSetPasswordPresenter(mPresenter);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.set_pass_fragment, secondInputPasswordFragment);
        fragmentTransaction.commit();
    }

    /**
     * 开始短信验证frangment
     */
    @Override
    public void startSmsVerif() {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Reuses the instance handed to the presenter, so the presenter's CheckSmsCodeView calls
        // update the fragment that is actually displayed.
        fragmentTransaction.replace(R.id.set_pass_fragment, mCheckSmsCodeFragment);
        fragmentTransaction.commit();
    }

    /**
     * 退出设置密码的View
     */
    @Override
    public void finishView() {
        finish();
    }

}
