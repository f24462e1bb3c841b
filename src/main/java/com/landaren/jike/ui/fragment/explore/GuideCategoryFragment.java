/*
 * Pages through the services of one category given by setCategoryId. setCategoryId must be called
 * before initData, or the first query uses 0. Requests put the category id first, leave longitude
 * and latitude empty, and use start as the offset. onResponse appends each non-empty page and
 * advances start. Endless scroll asks for the next page from start, while pull-to-refresh queries
 * from 0 and replaces the list.
 */
package com.landaren.jike.ui.fragment.explore;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ExplorAdapter;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.QueryServiceResponse;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.widget.EndlessScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class GuideCategoryFragment extends BaseFragment implements
		IServiceProvider, AccessListener {

	SwipyRefreshLayout mRefreshLayout;
	ListView lv;
	int categoryId;
	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	// 监听滚动条
	private AbsListView.OnScrollListener mScrollListener = new EndlessScrollListener(0) {
		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// Uses the current start, so a scroll after three pages of 10 asks from 30.
			mServiceProvider.queryService(
					new String[] { String.valueOf(categoryId), "", "",
							String.valueOf(start), "10", "1" },
					GuideCategoryFragment.this);
		}
	};

	List<JikeService> guideServices = new ArrayList<JikeService>();
	ExplorAdapter adapter = null;
	/**
	 * Grows by each page's size, so it always equals the number of services shown.
	 */
	int start = 0;// 从第几个数据开始

	@Override
	protected void initView(Bundle savedInstanceState) {
		this.setContentView(R.layout.fragment_choice);
		lv = (ListView) mContentView.findViewById(R.id.lv);
		lv.setOnScrollListener(mScrollListener);
		mRefreshLayout = (SwipyRefreshLayout) getViewById(R.id.refreshlayout);
		mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP); // 刷新方向
	}

	@Override
	protected void setListener() {
		// 下拉刷新的监听
		mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				mServiceProvider.queryService(
						new String[] { String.valueOf(categoryId), "", "",
								"0", "10", "1" },
						new AccessListener() {
							@Override
							public void onResponse(String tag,
									BaseResponse response, Object model,
									VolleyError error) {
								// Only code "0" replaces the items; start then equals the fresh
								// page size.
								if ("0".equals(response.code)) {
									List<JikeService> services = ((QueryServiceResponse) model).services;
									start = 0;
									start += services.size();
									guideServices.clear();
									guideServices.addAll(services);
									// The adapter is created only if no page has loaded yet;
									// otherwise the same list is pushed to it.
									if (adapter == null) {
										adapter = new ExplorAdapter(
												getActivity(), guideServices,
												false, null);
										lv.setAdapter(adapter);
										
									} else {
										adapter.update(guideServices);
									}
								} else {
									Toast.makeText(getActivity(), "刷新失败",
											Toast.LENGTH_SHORT).show();
								}
								// The spinner stops on success and failure alike.
								mRefreshLayout.setRefreshing(false);
							}
						});
			}
		});
	}
	
	@Override
	public void initData() {
		mServiceProvider.queryService(
				new String[] { String.valueOf(categoryId), "", "",
						String.valueOf(start), "10", "1" },
				GuideCategoryFragment.this);

	}

	@Override
	public void onResponse(String tag, BaseResponse response, Object model,
			VolleyError error) {
		if (tag.contains(Urls.URL_QUERY_SERVICE)) {
			// Any exception while reading the result, such as from a null or differently typed
			// model, ends in a network-error toast instead of a crash.
			try {
				List<JikeService> services = ((QueryServiceResponse) model).services;
				// An empty page leaves start and the list unchanged.
				if (services.size() > 0) {
					start += services.size();
					guideServices.addAll(services);
					if (adapter == null) {
						adapter = new ExplorAdapter(getActivity(),
								guideServices, false, null);
						lv.setAdapter(adapter);
					} else {
						adapter.update(guideServices);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getActivity(), "网络错误,请检查你的网络.",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
