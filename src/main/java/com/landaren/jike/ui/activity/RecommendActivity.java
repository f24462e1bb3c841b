/*
 * Lists services that match the keyword of a Channel passed in the intent. Pulling down reloads
 * the list and pulling up loads the next page. mStart is the offset of the next page and COUNT is
 * the page size. Both directions send the same four query values: the encoded keyword, the offset,
 * the count and "1". A top pull resets the offset and replaces the list through refreshData; a
 * bottom pull appends to mServices and advances the offset.
 */
package com.landaren.jike.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ExplorAdapter;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.Channel;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetServiceByKeywordResponse;
import com.landaren.jike.provider.port.IServiceProvider;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity implements IServiceProvider {
    /**
     * Intent extra key for the Channel; initData reads the Channel's fields without a null check.
     */
    private static final String CHANNEL = "channel";
    /**
     * Page size, sent as a string in each query.
     */
    private static final String COUNT = "7";
    private TextView mTitleTv;
    private ListView mListView;
    private Channel mChannel;
    private ExplorAdapter mAdapter;
    private List<JikeService> mServices;
    private SwipyRefreshLayout mRefreshLayout;
    private String mKeyword;

    /**
     * Offset of the next page, advanced by the size of each successful response; for example, two
     * full pages of 7 leave it at 14.
     */
    private int mStart = 0;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recommend);
    }

    @Override
    protected void findViews() {
        mTitleTv = getViewById(R.id.publish);
        mListView = getViewById(R.id.listView);
        mRefreshLayout = getViewById(R.id.refreshlayout);
    }

    @Override
    protected void setListeners() {
        getViewById(R.id.ib_back).setOnClickListener(this);
        mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
        mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
                if(swipyRefreshLayoutDirection == SwipyRefreshLayoutDirection.TOP){
                    // A top pull resets the offset to 0 so that refreshData fetches the first page
                    // again.
                    mStart = 0;
                    refreshData();
                }else{
                    // A bottom pull loads the page at mStart and appends it. If no list exists yet
                    // because the first load failed, a new list and adapter are created first. On
                    // failure the offset is unchanged, so the next pull retries the same page.
                    mServiceProvider.queryServiceByKeyword(new String[]{mKeyword, String.valueOf(mStart), COUNT, "1"}, new AccessListener() {
                        @Override
                        public void onResponse(String s, BaseResponse response, Object o, VolleyError volleyError) {
                            if ("0".equals(response.code)) {
                                GetServiceByKeywordResponse res = (GetServiceByKeywordResponse) o;
                                if (mServices == null) {
                                    mServices = new ArrayList<JikeService>();
                                    mListView.setAdapter(mAdapter = new ExplorAdapter(RecommendActivity.this, mServices, false, null));
                                }
                                mServices.addAll(res.services);
                                mStart +=res.services.size();
                                mAdapter.notifyDataSetChanged();
                            } else {
                                Toast.makeText(getApplicationContext(), "加载更多失败", Toast.LENGTH_SHORT).show();
                            }
                            // The spinner stops whether the page loaded or not.
                            mRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The keyword is URL-encoded once here, so every query uses the encoded form. If encoding
        // throws, the raw keyword is kept.
        mChannel = (Channel) getIntent().getSerializableExtra(CHANNEL);
        mKeyword = mChannel.keyword;
        try {
            mKeyword = URLEncoder.encode(mKeyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mTitleTv.setText(mChannel.name);
        refreshData();
    }

    /**
     * Replaces mServices with the response list and builds a new adapter. It adds to mStart rather
     * than setting it, so a caller must reset mStart first, as the top pull does; the call from
     * initData starts at 0. On failure the offset goes back to the current list size, so a list of
     * 14 items leaves mStart at 14.
     */
    @Override
    public void refreshData() {
        mServiceProvider.queryServiceByKeyword(new String[]{mKeyword, String.valueOf(mStart), COUNT, "1"}, new AccessListener() {
            @Override
            public void onResponse(String s, BaseResponse response, Object o, VolleyError volleyError) {
                if ("0".equals(response.code)) {
                    GetServiceByKeywordResponse res = (GetServiceByKeywordResponse) o;
                    mServices = res.services;
                    mStart +=mServices.size();
                    mAdapter = null;
                    mListView.setAdapter(mAdapter = new ExplorAdapter(RecommendActivity.this, mServices, false,null));
                } else {
                    Toast.makeText(getApplicationContext(), "获取数据失败", Toast.LENGTH_SHORT).show();
                    if (mServices != null) {
                        mStart = mServices.size();
                    }
                }
                // The first load from initData runs without a pull, so the refresh state is
                // cleared only when a pull actually set it.
                if(mRefreshLayout.isRefreshing()){
                    mRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
        }
    }
}
