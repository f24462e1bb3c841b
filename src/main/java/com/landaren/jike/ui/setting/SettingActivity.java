/*
 * Hosts the settings screen: it inflates a layout with two fragment slots, places the settings
 * list fragment and a title fragment in them, and builds the presenter that links the settings
 * fragment to the account repository.
 */
package com.landaren.jike.ui.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.landaren.jike.R;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.presenter.setting.SettingPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.title.TitleFragment;
import com.landaren.jike.util.ActivityUtil;

/**
 * @explain SettingActivity是设置主页面的Activity
 */
public class SettingActivity extends BaseActivity {
    private SettingFragment mSettingFragment;
    private TitleFragment mTitleFragment;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_activity);

        mSettingFragment = (SettingFragment) getSupportFragmentManager().findFragmentById(R.id.setting_fragment);

        // After recreation the fragment manager restores existing fragments, so a new one is added
        // only when none is found, which avoids a second fragment in the same slot.
        if (mSettingFragment == null) {
            mSettingFragment = SettingFragment.newInstance();
            ActivityUtil.addFragmentToActivity(
                    getSupportFragmentManager(), mSettingFragment, R.id.setting_fragment);
        }

        // The presenter is created each time onCreate runs and is not kept in a field; it gets the
        // activity, the account repository singleton, the settings view and the decor view.
        new SettingPresenter(this, AccountRepository.getInstance(AccountRemoteDataSource.getInstance(), AccountLocalDataSource.getInstance()), mSettingFragment, mDecorView);

        mTitleFragment = (TitleFragment) getSupportFragmentManager().findFragmentById(R.id.title_fragment);
        if (mTitleFragment == null) {
            mTitleFragment = TitleFragment.newInstance("设置",null);
            ActivityUtil.addFragmentToActivity(
                    getSupportFragmentManager(), mTitleFragment, R.id.title_fragment);
        }

    }
}
