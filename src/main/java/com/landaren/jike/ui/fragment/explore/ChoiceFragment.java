/*
 * Shows the items of one channel, the provider's typeThreeChannelId, as a paged list. initData
 * asks for the channel without an offset. onUserVisible and endless scroll request pages of 10
 * from start, and onResponse appends each page to choiceService. Pull-to-refresh reloads the
 * channel, resets start to the size of the fresh result and replaces the list contents. A channel
 * id of -1 means none is set, and every request path skips it; refresh then just stops its
 * spinner.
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
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetChannelItemListResponse;
import com.landaren.jike.provider.port.IChannelProvider;
import com.landaren.jike.widget.EndlessScrollListener;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class ChoiceFragment extends BaseFragment implements IChannelProvider,
		AccessListener {

	LocationCache locationCache;
	SwipyRefreshLayout mRefreshLayout;
	ListView lv;
	/**
	 * Offset for the next page, equal to the number of items appended so far.
	 */
	int start = 0;

	// 监听滚动条
	private AbsListView.OnScrollListener mScrollListener = new EndlessScrollListener(0) {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// Like the other requests, load-more skips the channel -1.
			if (mChannelProvider.typeThreeChannelId != -1) {
				mChannelProvider.getChannelItemListById(
						mChannelProvider.typeThreeChannelId, start, 10,
						ChoiceFragment.this);
			}
		}
	};
	/**
	 * Latest channel response, shared by the paging handler and the refresh handler.
	 */
	GetChannelItemListResponse getChannelItemListResponse = null;
	List<JikeService> choiceService = new ArrayList<JikeService>();
	ExplorAdapter adapter = null;

	@Override
	protected void initView(Bundle savedInstanceState) {
		this.setContentView(R.layout.fragment_choice);

		lv = (ListView) mContentView.findViewById(R.id.lv);
		lv.setOnScrollListener(mScrollListener);

		mRefreshLayout = (SwipyRefreshLayout) getViewById(R.id.refreshlayout);
		mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP); // 刷新方向
	}

	@Override
	public void initData() {
		if (mChannelProvider.typeThreeChannelId != -1) {
			mChannelProvider.getChannelItemListById(
					mChannelProvider.typeThreeChannelId, this);
		}

	}

	@Override
	protected void initProvider() {
		ContextManager cm = ContextManager.getInstance();
		locationCache = cm.get(LocationCache.class);
	}

	@Override
	protected void onUserVisible() {
		// Each time the fragment becomes visible, it requests the page after the current start, so
		// repeated visits keep extending the list rather than reloading it.
		if (mChannelProvider.typeThreeChannelId != -1) {
			mChannelProvider.getChannelItemListById(
					mChannelProvider.typeThreeChannelId, start, 10,
					ChoiceFragment.this);
		}
	}

	@Override
	public void onResponse(String tag, BaseResponse response, Object model,
			VolleyError error) {
		if (tag.contains(Urls.URL_QUERY_CHANNEL_BY_ID)) {
			getChannelItemListResponse = (GetChannelItemListResponse) model;
			// A null model or an empty page changes nothing, so start stops growing at the end of
			// the channel.
			if (getChannelItemListResponse != null
					&& getChannelItemListResponse.services.size() > 0) {
				// With start at 10 and a page of 10 items, start becomes 20 for the next request.
				start += getChannelItemListResponse.services.size();
				choiceService.addAll(getChannelItemListResponse.services);

				if (adapter == null) {
					// Built with the application context, false and no location, whereas the
					// nearby list passes true and a position.
					adapter = new ExplorAdapter(mApp, choiceService, false,
							null);
					lv.setAdapter(adapter);
				} else {

					adapter.update(choiceService);
				}
			}
		}
	}

	@Override
	protected void setListener() {
		// 下拉刷新的监听
		mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				if (mChannelProvider.typeThreeChannelId != -1) {
					mChannelProvider.getChannelItemListById(
							mChannelProvider.typeThreeChannelId,
							new AccessListener() {

								@Override
								public void onResponse(String tag,
										BaseResponse response, Object model,
										VolleyError error) {

									// Only code "0" updates the list. start is reset before
									// adding, so it ends up equal to the fresh result size.
									if ("0".equals(response.code)) {
										start = 0;
										getChannelItemListResponse = (GetChannelItemListResponse) model;
										if (getChannelItemListResponse != null) {
											start += getChannelItemListResponse.services
													.size();
											List<JikeService> services = getChannelItemListResponse.services;
											choiceService.clear();
											choiceService.addAll(services);

										}
										// An existing adapter is reused here, unlike in the nearby
										// list, which builds a new one on refresh.
										if (adapter == null) {
											adapter = new ExplorAdapter(mApp,
													choiceService, false, null);
											lv.setAdapter(adapter);
										} else {
											adapter.update(choiceService);
										}
									} else {
										Toast.makeText(getActivity(), "刷新失败",
												Toast.LENGTH_SHORT).show();
									}
									mRefreshLayout.setRefreshing(false); // 停止刷新
								}
							});
				} else {
					mRefreshLayout.setRefreshing(false); // 停止刷新
				}
			}
		});

	}

}
