/*
 * Shows a two-tab pager of orders and tasks. onCreate sets the title, then initData creates both
 * fragments by class name, and initView attaches a FragmentPagerAdapter that serves them, with the
 * tab strip following the pager. initData must run first, because the adapter reads the fragment
 * list.
 */
package com.landaren.jike.ui.task.all;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain TaskListActivity是与我相关的任务和订单的Activity
 */
public class TaskListActivity extends BaseActivity {
    private ViewPager mViewPager;

    private PagerSlidingTabStrip mTabView;

    private List<Fragment> mFragment;

    private String[] mTitles = {"订单", "任务"};

    /**
     * Class names that initData instantiates; index 0 is the orders fragment and index 1 the tasks
     * fragment, which matches the order of mTitles.
     */
    private String[] mFragmentName = {
            "com.landaren.jike.ui.fragment.OrderListFragment",
            "com.landaren.jike.ui.fragment.TaskListFragment"
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_tasks_activity);

        ViewGroup titleLayout = (ViewGroup) findViewById(R.id.title_layout);
        setNormalTitle(titleLayout, "订单和任务");

        initData();
        initView();
    }

    public void initData() {
        mFragment = new ArrayList<Fragment>();
        Fragment taskFragment = Fragment.instantiate(mContext, mFragmentName[0]);
        mFragment.add(taskFragment);

        Fragment acceptionTaskFragment = Fragment.instantiate(mContext, mFragmentName[1]);
        mFragment.add(acceptionTaskFragment);
    }

    public void initView() {
        mTabView = (PagerSlidingTabStrip) findViewById(R.id.task_tab);
        mViewPager = (ViewPager) findViewById(R.id.task_viewpager);
        mViewPager.setAdapter(new TaskFragmentAdapter(getSupportFragmentManager()));
        mTabView.setViewPager(mViewPager);
    }

    public class TaskFragmentAdapter extends FragmentPagerAdapter {
        public TaskFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions past the built list fall back to a new instance of the first fragment
            // class; with two titles and two fragments, positions 0 and 1 return the prebuilt
            // ones.
            return (position < mFragment.size()) ? mFragment.get(position) : Fragment.instantiate(mContext, mFragmentName[0]);
        }

        @Override
        public int getCount() {
            // The page count comes from the titles array, which has two entries here, so it must
            // stay the same length as the fragment list.
            return (mTitles != null) ? mTitles.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
