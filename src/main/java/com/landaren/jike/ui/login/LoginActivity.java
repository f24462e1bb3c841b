/*
 * Reads the optional target screen name from the launching intent and finds or adds LoginFragment
 * in R.id.login_fragment. It then binds the fragment to a LoginPresenter over the
 * AccountRepository singleton and the decor view.
 */
package com.landaren.jike.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.presenter.login.LoginPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.ActivityUtil;

/**
 * 登入: hosts LoginFragment. The "activity_name" extra (the screen to open after login) becomes
 * the fragment's argument.
 */
public class LoginActivity extends BaseActivity {

    private LoginFragment mLoginFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        String activityName = null;
        Intent intent = getIntent();
        // activityName stays null when there is no intent or no extra, and newInstance receives
        // that null.
        if (intent != null) {
            activityName = intent.getStringExtra("activity_name");
        }

        mLoginFragment = (LoginFragment) getSupportFragmentManager().findFragmentById(R.id.login_fragment);
        // Only a first creation passes activityName; a restored fragment keeps the name it was
        // made with.
        if (mLoginFragment == null) {
            mLoginFragment = LoginFragment.newInstance(activityName);
            ActivityUtil.addFragmentToActivity(getSupportFragmentManager(), mLoginFragment, R.id.login_fragment);
        }

        // Built on every onCreate, so a recreated screen pairs the restored fragment with a fresh
        // presenter.
        new LoginPresenter(mContext, mLoginFragment, AccountRepository.getInstance(
                AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance()), mDecorView);
    }
}
