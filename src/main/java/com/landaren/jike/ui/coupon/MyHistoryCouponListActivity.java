/*
 * Lists the user's expired coupons and is opened from the footer of MyCouponListActivity. It
 * reuses that screen's layout and the same CouponListPresenter, but on every resume it asks only
 * for the history list. The results arrive in putHistoryItem, which fills a CouponHistoryAdapter,
 * and onLoadComplete then replaces the loading view with the list. The other View callbacks are
 * left empty because this screen requests no current coupons or count.
 */
package com.landaren.jike.ui.coupon;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.coupon.CouponHistoryAdapter;
import com.landaren.jike.domain.coupon.CouponRepository;
import com.landaren.jike.domain.coupon.local.CouponLocalDataSource;
import com.landaren.jike.domain.coupon.model.Coupon;
import com.landaren.jike.domain.coupon.remote.CouponRemoteDataSource;
import com.landaren.jike.presenter.coupon.CouponListPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.MetricUtil;

import java.util.List;

public class MyHistoryCouponListActivity extends BaseActivity implements MyCouponListContract.View {

    private RelativeLayout rl_title;
    private ListView mListView;
    private CouponHistoryAdapter mAdapter;
    private RelativeLayout mLoadingView, mEmptyView;
    private CouponListPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the current-coupon layout, so the same ids for the title, list, loading and empty
        // views are looked up below.
        setContentView(R.layout.activity_my_coupon_list);
        mPresenter = new CouponListPresenter(this, this,
                CouponRepository.getInstance(CouponRemoteDataSource.getInstance(),
                        CouponLocalDataSource.getInstance()), mDecorView);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects changes made while the screen was in the
        // background.
        mPresenter.getHistoryCouponList();
    }

    private void initView() {
        rl_title = (RelativeLayout) findViewById(R.id.coupon_title);
        setNormalTitle(rl_title, "过期的优惠券");
        mListView = (ListView) findViewById(R.id.coupon_list);
        View view = new View(mContext);
        // The header and footer are both painted in home_bg.
        view.setBackgroundColor(mContext.getResources().getColor(R.color.home_bg));
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MetricUtil.getInstance().dp2px(0.1f));
        view.setLayoutParams(layoutParams);
        mListView.addHeaderView(view);

        View footView = new View(mContext);
        footView.setBackgroundColor(mContext.getResources().getColor(R.color.home_bg));
        // The footer is 48 dp tall, leaving blank space after the last expired coupon.
        AbsListView.LayoutParams layoutParam_foot = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                MetricUtil.getInstance().dp2px(48));
        footView.setLayoutParams(layoutParam_foot);
        mListView.addFooterView(footView);
        mLoadingView = (RelativeLayout) findViewById(R.id.loading_view);
        mEmptyView = (RelativeLayout) findViewById(R.id.rl_empty);
        mAdapter = new CouponHistoryAdapter(mContext, R.layout.item_coupon);
        mListView.setAdapter(mAdapter);
        // Stays hidden until onLoadComplete.
        mListView.setVisibility(View.GONE);
    }


    @Override
    public void putHistoryItem(List<Coupon> list) {
        // A null or empty result shows the empty view; the adapter is filled directly, without the
        // delay used on the current-coupon screen.
        if (list != null && list.size() >= 1) {
            mEmptyView.setVisibility(View.GONE);
            mAdapter.putItems(list);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setPresenter(@NonNull MyCouponListContract.Presenter presenter) {

    }

    @Override
    public void putItem(final List<Coupon> list) {


    }

    @Override
    public void setHistoryCouponCount(int count) {

    }

    @Override
    public void onLoadComplete() {
        mListView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }
}
