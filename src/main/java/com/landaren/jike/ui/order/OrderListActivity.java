/*
 * Shows all orders as two tabs, pending and history, in a view pager driven by a tab strip.
 * initData builds both fragments by class name into mFragment. initView then attaches an adapter
 * that serves those fragments and takes its page count and titles from mTitles. The order of
 * mTitles, mFragmentName and mFragment must therefore match.
 */
package com.landaren.jike.ui.order;

import android.os.Bundle;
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

public class OrderListActivity extends BaseActivity {

    private PagerSlidingTabStrip mTabView;
    private ViewPager mViewPager;
    private List<Fragment> mFragment;
    /**
     * Tab titles by position; the length of this array is the page count the adapter reports.
     */
    private String[] mTitles={"进行中","历史"};
    private String[] mFragmentName = {"com.landaren.jike.ui.order.fragment.OrderPendingFragment",
            "com.landaren.jike.ui.order.fragment.OrderHistoryFragment"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setNormalTitle((ViewGroup) findViewById(R.id.title_layout), "全部订单");
        // initData must run first because the adapter set in initView reads mFragment when the
        // pager asks for pages.
        initData();
        initView();
    }

    public void initData() {

        mFragment = new ArrayList<>();
        Fragment pendingFragment = Fragment.instantiate(mContext,
                "com.landaren.jike.ui.order.fragment.OrderPendingFragment");
        mFragment.add(pendingFragment);
        Fragment historyFragment = Fragment.instantiate(mContext,
                "com.landaren.jike.ui.order.fragment.OrderHistoryFragment");
        mFragment.add(historyFragment);
    }

    public void initView() {
        mTabView = (PagerSlidingTabStrip) findViewById(R.id.order_tab);
        mViewPager = (ViewPager) findViewById(R.id.order_viewpager);
        mViewPager.setAdapter(new OrderFragmentAdapter(getSupportFragmentManager()));
        // The tab strip reads the page count and titles from the pager's adapter, so the adapter
        // is set before the pager is linked.
        mTabView.setViewPager(mViewPager);
    }

    public class OrderFragmentAdapter extends FragmentPagerAdapter {

        public OrderFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0 and 1 return the pending and history fragments; a position past the list
            // would get a new pending fragment instead.
            return position < mFragment.size()?mFragment.get(position):Fragment.instantiate(mContext, mFragmentName[0]);
        }

        @Override
        public int getCount() {
            return mTitles!=null?mTitles.length:0;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }
    }
}
