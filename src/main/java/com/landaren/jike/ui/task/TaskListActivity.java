/*
 * Shows a two-tab task screen in which a tab strip is bound to a ViewPager whose pages are list
 * fragments. onCreate sets the layout and title, then runs initData before initView, because the
 * pager adapter reads mFragment and getItem would hit a null list if the order were swapped. Both
 * tabs use the same fragment class and differ only in the "task_list_url" path passed in their
 * argument Bundle. Tab titles come from mTitles through the adapter's getPageTitle.
 */
package com.landaren.jike.ui.task;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.landaren.jike.R;
import com.landaren.jike.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:任务列表
 */
public class TaskListActivity extends BaseActivity {
    private PagerSlidingTabStrip mTabView;
    private ViewPager mViewPager;
    private List<Fragment> mFragment;
    /**
     * The adapter's getCount uses this array's length, so the tab count is 2, which matches the
     * two fragments built in initData.
     */
    private String[] mTitles = {"发布的任务", "认领的任务"};
    private String[] mFragmentName = {"com.landaren.jike.ui.fragment.task", "com.landaren.jike.ui.fragment.task"};


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_list_activity);
        setNormalTitle((ViewGroup) findViewById(R.id.title_layout), "任务");
        initData();
        initView();
    }

    /**
     * 初始化Fragment
     */
    public void initData() {
        mFragment = new ArrayList<>();
        // setArguments must be called before the fragment is attached, which is why the Bundle is
        // filled here rather than later.
        Fragment mInfoFragment = Fragment.instantiate(mContext, "com.landaren.jike.ui.fragment.task.TaskListOfReleaseFragment");
        Bundle data = new Bundle();
        // url传递到fragment
        data.putString("task_list_url","/tasks/releases");
        mInfoFragment.setArguments(data);
        mFragment.add(mInfoFragment);
        // This is a second, separate instance of the same class, and the variable is reused; only
        // the URL in data2 makes this tab list a different set of tasks.
        mInfoFragment = Fragment.instantiate(mContext, "com.landaren.jike.ui.fragment.task.TaskListOfReleaseFragment");
        Bundle data2 = new Bundle();
        data2.putString("task_list_url","/tasks/acceptions");
        mInfoFragment.setArguments(data2);
        mFragment.add(mInfoFragment);
    }


    /**
     * 初始化视图
     */
    public void initView() {
        mTabView = (PagerSlidingTabStrip) findViewById(R.id.task_tab);
        mViewPager = (ViewPager) findViewById(R.id.task_viewpager);
        // This needs mFragment to be filled already, since the adapter returns fragments from it.
        mViewPager.setAdapter(new TaskFragmentAdapter(getSupportFragmentManager()));
        // The adapter is set first because PagerSlidingTabStrip requires the pager to already have
        // an adapter when it is bound.
        mTabView.setViewPager(mViewPager);
        // The callbacks are empty, so page changes cause no extra work in this activity.
        mTabView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public class TaskFragmentAdapter extends FragmentPagerAdapter {
        public TaskFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 return the prebuilt fragments; any index past the list size
            // instantiates a new fragment from the first name in mFragmentName.
            return position < mFragment.size() ? mFragment.get(position) : Fragment.instantiate(mContext, mFragmentName[0]);
        }


        @Override
        public int getCount() {
            return null != mTitles ? mTitles.length : 0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

    }
}
