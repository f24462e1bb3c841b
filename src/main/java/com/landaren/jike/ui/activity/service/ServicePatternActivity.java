/*
 * Hosts the service-provider mode. A ViewPager of three fragments is kept in step with a bottom
 * tab-bar fragment, and a right-side drawer shows UserFragment. Tab changes move the pager and
 * page changes update the tab, so both directions stay synchronised. initData commits
 * mTabhostFragment, which setListeners creates, and it sets the adapter only after initFragment
 * has filled mFragmentList.
 */
package com.landaren.jike.ui.activity.service;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.RadioGroup;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.ui.fragment.ConversationFragment;
import com.landaren.jike.ui.fragment.UserFragment;
import com.landaren.jike.ui.fragment.service.AssignmentFragment;
import com.landaren.jike.ui.fragment.service.PublicFragment;
import com.landaren.jike.ui.fragment.service.ServiceTabHostFragment;

import java.util.ArrayList;
import java.util.List;

public class ServicePatternActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * Pages through the fragments in mFragmentList, in list order.
     */
    private ViewPager mViewPager;
    private DrawerLayout mDrawerLayout;
    private List<Fragment> mFragmentList;
    private UserFragment mUserFragment;
    private ServiceTabHostFragment mTabhostFragment;
    private ServicePatternAdapter mAdapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_service_pattern);
    }

    @Override
    protected void findViews() {
        mDrawerLayout = getViewById(R.id.drawer);
        mViewPager = getViewById(R.id.viewPager);
    }

    @Override
    protected void setListeners() {
        mViewPager.setOnPageChangeListener(this);
        mTabhostFragment = new ServiceTabHostFragment();
        mTabhostFragment.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pager jumps to the tab's position without scroll animation.
                mViewPager.setCurrentItem(mTabhostFragment.getCurrentPosition(), false);
            }
        });
        mTabhostFragment.setOnUserTabClickListener(new ServiceTabHostFragment.OnUserTabClickListener() {
            @Override
            public void onUserTabClick() {
                // Tapping the user tab opens the drawer from the right edge instead of changing
                // pages.
                mDrawerLayout.openDrawer(Gravity.RIGHT);
            }
        });
    }

    @Override
    protected void initData() {
        initFragment();
        // The tab bar goes into bottom_bar, and UserFragment goes into fragment_container, tagged
        // with its simple class name.
        getSupportFragmentManager().beginTransaction().replace(R.id.bottom_bar, mTabhostFragment).commit();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container,
                        mUserFragment,
                        mUserFragment.getClass().getSimpleName()).commit();
        mViewPager.setAdapter(mAdapter = new ServicePatternAdapter(getSupportFragmentManager()));
    }

    private void initFragment() {
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new PublicFragment());
        mFragmentList.add(new AssignmentFragment());
        mFragmentList.add(new ConversationFragment());
        mUserFragment = new UserFragment();
        Bundle bundle = new Bundle();
        // The label passed to UserFragment is the switch-to-consumer string.
        bundle.putString("UserFragmentSwitchLabel", getString(R.string.switch2consumer));
        mUserFragment.setArguments(bundle);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab bar's checked position matching the page after a swipe.
        mTabhostFragment.setCurrentPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Returns the same fragment instances created in initFragment, by list index, and its count is
     * the list size.
     */
    private class ServicePatternAdapter extends FragmentPagerAdapter {

        public ServicePatternAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }
}
