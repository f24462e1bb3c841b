/*
 * Hosts the first-login registration screen: it reads an optional target activity name from the
 * launching intent, attaches a RegisterFragment, and wires a RegisterPresenter to it with an
 * account repository built from remote and local sources. The fragment gets the name through its
 * arguments and later starts that activity after registration succeeds.
 */
package com.landaren.jike.ui.register;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.presenter.login.RegisterPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;

/**
 * Description: 初次登录进入JiKeApp
 */
public class RegisterActivity extends BaseActivity {

    private RegisterFragment mFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_fragment);

        String activityName = null;
        Intent intent = getIntent();
        if (intent != null) {
            activityName = getIntent().getStringExtra("activity_name");
        }

        // After a configuration change the fragment manager already holds the fragment, so looking
        // it up first avoids adding a second copy to the same container.
        mFragment = (RegisterFragment) getSupportFragmentManager().findFragmentById(R.id.register_fragment);
        if (mFragment == null) {
            mFragment = RegisterFragment.newInstance(activityName);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), mFragment, R.id.register_fragment);
        }

        AccountRepository accountRepository = AccountRepository.getInstance(AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance());

        // The presenter is not kept in a field here; the fragment calls mPresenter in onResume, so
        // this constructor must hand the presenter to the fragment through setPresenter before
        // then.
        new RegisterPresenter(mContext, accountRepository, mFragment, mDecorView);
    }

}
