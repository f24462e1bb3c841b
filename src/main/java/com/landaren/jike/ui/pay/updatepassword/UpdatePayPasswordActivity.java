/*
 * Hosts the change-payment-password flow in a single container. On a fresh start, onCreate adds
 * UpdatePayPasswordFragment for the old-password step. It then builds UpdatePasswordPresenter with
 * this view and the PayRepository. The presenter calls startFirstInput and startSecondInput, which
 * reuse the set-password entry fragments wired to the update presenter, or finishView to close.
 */
package com.landaren.jike.ui.pay.updatepassword;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.landaren.jike.R;
import com.landaren.jike.domain.pay.PayRepository;
import com.landaren.jike.domain.pay.local.PayLocalDataSource;
import com.landaren.jike.domain.pay.remote.PayRemoteDataSource;
import com.landaren.jike.presenter.pay.UpdatePasswordPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.pay.setpassword.FirstInputPasswordFragment;
import com.landaren.jike.ui.pay.setpassword.SecondInputPasswordFragment;
import com.landaren.jike.util.ActivityUtil;

/**
 * @Description 根节点Activity
 */

public class UpdatePayPasswordActivity extends BaseActivity implements UpdatePayContract.View {

    private FragmentManager mFragmentManager;
    private UpdatePayPasswordFragment mUpdatePayPasswordFragment;

    public UpdatePayContract.Presenter mPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.update_pay_password_activity);

        mFragmentManager = getSupportFragmentManager();
        // Checking savedInstanceState leaves any restored fragment in place after recreation; the
        // presenter is still rebuilt on every onCreate.
        if (savedInstanceState == null) {
            mUpdatePayPasswordFragment = UpdatePayPasswordFragment.newInstance();
            ActivityUtil.addFragmentToActivity(mFragmentManager, mUpdatePayPasswordFragment,
                    R.id.update_fragment);
        }

        mPresenter = new UpdatePasswordPresenter(mContext, mDecorView,
                PayRepository.getInstance(PayRemoteDataSource.getInstance(), PayLocalDataSource.getInstance()),
                this);
    }

    /**
     * Empty, so a presenter passed here is discarded; mPresenter is set only in onCreate.
     */
    @Override
    public void setPresenter(@NonNull UpdatePayContract.Presenter presenter) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // subscribe and unsubscribe are paired with resume and pause, so every resume is matched
        // by one unsubscribe.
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
        // setUpdatePresenter is used, so the shared fragment reports to the update presenter and
        // its set-password presenter stays null.
        firstInputPasswordFragment.setUpdatePresenter(mPresenter);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.update_fragment, firstInputPasswordFragment);
        fragmentTransaction.commit();

    }

    /**
     * 再次输入支付密码, 第一次输入的密码符合要求
     */
    @Override
    public void startSecondInput() {
        SecondInputPasswordFragment secondInputPasswordFragment = SecondInputPasswordFragment.newInstance();
        secondInputPasswordFragment.setUpdatePresenter(mPresenter);

        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // The replacement is not added to the back stack, so the system back button leaves the
        // activity rather than returning to the first entry.
        fragmentTransaction.replace(R.id.update_fragment, secondInputPasswordFragment);
        fragmentTransaction.commit();
    }

    /**
     * 退出修改密码的View
     */
    @Override
    public void finishView() {
        finish();
    }
}
