/*
 * Lists services near the device. The Baidu location client started in setListener delivers fixes
 * to MyLocationListener, and the first fix triggers a query for services around that longitude and
 * latitude from offset 0. Results reach onResponse, which appends them to surrounderServices and
 * advances lastServiceId, the offset the endless-scroll listener uses for the next page.
 * Pull-to-refresh queries again from offset 0 and replaces both the list and the adapter.
 * lastLocation is static, so it is shared across instances, and initBaidu resets it to null, so
 * scrolling and refreshing do nothing until a new fix arrives.
 */
package com.landaren.jike.ui.fragment.explore;

import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.landaren.jike.R;
import com.landaren.jike.adapter.ExplorAdapter;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.di.ContextManager;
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

public class AroundFragment extends BaseFragment implements IServiceProvider,
		AccessListener {

	private LocationClient locClient;
	/** 定位SDKListener,收取定位信息 ,百度官方的API*/
	MyLocationListener myListener;
	private static BDLocation lastLocation = null;

	ExplorAdapter adapter = null;
	private static final int VISIBLE_THRESHOLD = 0;

	SwipyRefreshLayout mRefreshLayout;
	ListView lv;
	LocationCache locationCache;

	// 监听滚动条
	private AbsListView.OnScrollListener mScrollListener = new EndlessScrollListener(
			VISIBLE_THRESHOLD) {

		@Override
		public void onLoadMore(int page, int totalItemsCount) {
			// Before the first fix there is no position to query with, so load-more is ignored.
			if (lastLocation == null) {
				return;
			}
			// The array is an empty category, longitude, latitude, offset, then "10" and "1". The
			// offset is lastServiceId, so after two pages of 10 the next request asks from 20.
			mServiceProvider.queryService(new String[] {"",
					String.valueOf(lastLocation.getLongitude()),
					String.valueOf(lastLocation.getLatitude()),
					String.valueOf(lastServiceId),
					"10", "1" }, AroundFragment.this);

		}
	};

	// 保存数据
	List<JikeService> surrounderServices = new ArrayList<JikeService>();
	ExplorAdapter explorAdapter;
	/**
	 * Count of services loaded so far; it serves as the offset for the next load-more query.
	 */
	int lastServiceId = 0;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_choice);
		
		lv = (ListView) mContentView.findViewById(R.id.lv);
		lv.setOnScrollListener(mScrollListener);

		mRefreshLayout = (SwipyRefreshLayout) getViewById(R.id.refreshlayout);
		mRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP); // 刷新方向
	}

	@Override
	protected void initProvider() {
		ContextManager cm = ContextManager.getInstance();
		locationCache = cm.get(LocationCache.class);
	}

	@Override
	public void onResponse(String tag, BaseResponse response, Object model,
			VolleyError error) {
		if (tag.contains(Urls.URL_QUERY_SERVICE)) {
		
			List<JikeService> services = ((QueryServiceResponse) model).services;
			// An empty page leaves the list and the adapter untouched, so reaching the end clears
			// nothing.
			if (services.size() > 0) {
				surrounderServices.addAll(services);
				lastServiceId += services.size();
				// The adapter is created on the first non-empty page with the position cached in
				// LocationCache. Later pages only push the same growing list to it.
				if (explorAdapter == null) {
					
					explorAdapter = new ExplorAdapter(getActivity(),
							surrounderServices, true, locationCache.lastLocation);
					lv.setAdapter(explorAdapter);
				} else {
					explorAdapter.update(surrounderServices);
				}
			}
		}
	}

	@Override
	protected void setListener() {
		// Location tracking starts here, so the first query depends on setListener having run.
		initBaidu();
		// 下拉刷新的监听
		mRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Without a fix, the spinner is stopped at once instead of waiting for a response
				// that will never come.
				if (lastLocation == null) {
					mRefreshLayout.setRefreshing(false);
					return;
				}
				mServiceProvider.queryService(new String[] {"",
						String.valueOf(lastLocation.getLongitude()),
						String.valueOf(lastLocation.getLatitude()),
						"0",
						"10", "1" }, new AccessListener() {

					@Override
					public void onResponse(String tag, BaseResponse response,
							Object model, VolleyError error) {
						// Only code "0" replaces the data. The offset resets to the fresh page
						// size, and a new adapter is bound to the list.
						if("0".equals(response.code)) {
							List<JikeService> services = ((QueryServiceResponse)model).services;
							surrounderServices.clear();
							surrounderServices.addAll(services);
							lastServiceId = 0;
							lastServiceId += services.size();
							explorAdapter = null;
							explorAdapter = new ExplorAdapter(getActivity(),
									surrounderServices, true, locationCache.lastLocation);
							lv.setAdapter(explorAdapter);
						} else {
							Toast.makeText(getActivity(), "刷新失败", Toast.LENGTH_SHORT).show();
						}
						// Runs on both outcomes, so the spinner always stops.
						mRefreshLayout.setRefreshing(false);
					}
				});
				
			}
		});

	}

	private void initBaidu() {
		myListener = new MyLocationListener();
		// Clearing the static lastLocation makes the next fix count as the first one, which
		// triggers the initial query.
		lastLocation = null;
		locClient = new LocationClient(getActivity());
		locClient.registerLocationListener(myListener);

		LocationClientOption option = new LocationClientOption();
		option.setProdName("avosim");
		option.setOpenGps(true);// 打开gps
		option.setCoorType("wgs84II"); // 设置坐标类型
		// A fix is requested every 1000 ms until two equal fixes in a row stop the client.
		option.setScanSpan(1000);
		option.setOpenGps(true);
		option.setIsNeedAddress(true);
		option.setIgnoreKillProcess(true);
		locClient.setLocOption(option);
		locClient.start();
		// Asks for an immediate fix once the client reports that it has started.
		if (locClient != null && locClient.isStarted()) {
			locClient.requestLocation();
		}
	}

	@Override
	public void onDestroy() {
		// The listener is unregistered and the client stopped before base teardown, so no fix
		// reaches a destroyed fragment.
		if (locClient != null) {
			locClient.unRegisterLocationListener(myListener);
			locClient.stop();
		}
		super.onDestroy();
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				// Two identical fixes in a row stop the client. A changed fix only updates
				// lastLocation; the query from offset 0 runs on the first fix alone.
				if (lastLocation != null
						&& lastLocation.getLatitude() == location.getLatitude()
						&& lastLocation.getLongitude() == location
								.getLongitude()) {
					Logger.d(getString(R.string.chat_geoIsSame));
					locClient.stop();
				} else {
					// Captured before lastLocation is overwritten, since after that the first fix
					// can no longer be told apart.
					boolean firstFix = lastLocation == null;
					lastLocation = location;
					Logger.d("lontitude = "
							+ lastLocation.getLongitude()
							+ ",latitude = "
							+ lastLocation.getLatitude()
							+ ","
							+ getString(R.string.chat_position)
							+ " = "
							+ lastLocation.getAddrStr());
					// 根据经纬度查询附近的服务
					if (firstFix) {
						mServiceProvider.queryService(
								new String[] {"",
										String.valueOf(location.getLongitude()),
										String.valueOf(location.getLatitude()),
										String.valueOf(0), "10", "1" },
								AroundFragment.this);
					}

				}

			}
		}

	}


}
