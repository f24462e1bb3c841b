/*
 * Shows the signed-in user's services in a list that pages through the server with pull-to-refresh
 * at both ends. A top pull, or the first load, fetches from offset zero and rebuilds the adapter.
 * A bottom pull fetches the next page from the shared start offset and appends it. The offset
 * advances by however many services each successful reply returns. The inner adapter draws each
 * service row with an edit button and up to four images.
 */
package com.landaren.jike.ui.activity.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.base.CommonAdapter;
import com.landaren.jike.base.ViewHolder;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.QueryServiceResponse;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.UrlUtils;
import com.landaren.jike.widget.DisplayPhotoView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.List;

/**
 * @ClassName: MyServiceActivity
 * @Description: 我的服务页面
 * 
 */
public class MyServiceActivity extends BaseActivity implements IServiceProvider, IUserProvider {

	/**
	 * Request code passed when opening the new-service screen.
	 */
	private final static int REQUEST_ADD_SERVICE = 0x12f;
	private ImageButton mBackIb;
	private ImageButton mAddIb;
	private TextView mTitleTv;

	private ListView mListView;
	private MyServiceAdapter mAdapter;
	private List<JikeService> mServices;
	
	/**
	 * Offset of the next page to fetch. For example, a first reply of 10 services sets it to 10,
	 * and a following page of 7 moves it to 17.
	 */
	private int start = 0;
	/**
	 * Page size sent with every request.
	 */
	private int count = 10;

	private SwipyRefreshLayout mSwipyRefreshLayout;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_my_service);
	}

	@Override
	protected void findViews() {
		mBackIb = (ImageButton) getViewById(R.id.ib_back);
		mAddIb = (ImageButton) getViewById(R.id.ib_add);
		mTitleTv = (TextView) getViewById(R.id.publish);

		mListView = (ListView) getViewById(R.id.listView);
		mSwipyRefreshLayout = (SwipyRefreshLayout) getViewById(R.id.refreshlayout);
	}

	@Override
	protected void setListeners() {
		mBackIb.setOnClickListener(this);
		mAddIb.setOnClickListener(this);

		mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(SwipyRefreshLayoutDirection direction) {
				// Both directions are enabled in initData, so a pull can arrive from either end.
				if (direction == SwipyRefreshLayoutDirection.TOP) {
					requestInit();
				} else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
					// The last value is sent in the request's needImg position.
					String[] values = getRequestValues(start, count, 10);
					IServiceProvider.mServiceProvider.queryServiceByUserId(values,
							new AccessListener() {
								@Override
								public void onResponse(String tag, BaseResponse response,
										Object model, VolleyError error) {
									// A code of "0" counts as success. Both branches stop the
									// refresh indicator so it is not left spinning.
									if ("0".equals(response.code)) {
										QueryServiceResponse res = (QueryServiceResponse) model;

										// The offset grows by the rows actually returned, so a
										// short last page does not skip anything on the next pull.
										start = start + res.services.size();

										// This appends to the same list the adapter was built on,
										// so notifying the adapter is enough to show the new rows.
										// If no list has been loaded yet, this page becomes the list.
										if (mServices == null) {
											mServices = res.services;
											mAdapter = new MyServiceAdapter(MyServiceActivity.this, mServices,
													R.layout.item_listview_activity_my_service);
											mListView.setAdapter(mAdapter);
										} else {
											mServices.addAll(res.services);
											mAdapter.notifyDataSetChanged();
										}

										mSwipyRefreshLayout.setRefreshing(false);
									} else {
										Toast.makeText(getApplicationContext(),
												R.string.network_doesnt_work, Toast.LENGTH_SHORT)
												.show();
										mSwipyRefreshLayout.setRefreshing(false);
									}
								}
							});
				}
			}
		});
	}

	/**
	 * 初始化列表顶部的请求
	 */
	private void requestInit() {
		// Resetting the offset makes the next bottom pull continue after this first page rather
		// than after the old list.
		start = 0;
		String[] values = getRequestValues(start, count, 1);
		mServiceProvider.queryServiceByUserId(values, new AccessListener() {
			@Override
			public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
				if ("0".equals(response.code)) {
					QueryServiceResponse res = (QueryServiceResponse) model;
					mServices = res.services;

					start = start + res.services.size();

					// A fresh adapter replaces the old list on every top refresh instead of
					// appending to it.
					mAdapter = new MyServiceAdapter(MyServiceActivity.this, mServices,
							R.layout.item_listview_activity_my_service);
					mListView.setAdapter(mAdapter);
					mSwipyRefreshLayout.setRefreshing(false);
				} else {
					Toast.makeText(getApplicationContext(), R.string.network_doesnt_work,
							Toast.LENGTH_SHORT).show();
					mSwipyRefreshLayout.setRefreshing(false);
				}
			}
		});
	}

	@Override
	protected void initData() {
		mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);
		mTitleTv.setText(R.string.my_service);
		mBackIb.setImageResource(R.drawable.ico_nav_back);

		// The first page loads here, after the title and back icon are set.
		requestInit();
	}

	/**
	 * Builds the positional argument array: user id, offset, page size, needImg. For example, user
	 * 5, start 0, count 10 and needImg 1 give {"5","0","10","1"}.
	 */
	private String[] getRequestValues(int start, int count, int needImg) {
		String[] values = new String[] { String.valueOf(mUserProvider.getUserId()),
				String.valueOf(start), String.valueOf(count),  String.valueOf(needImg) };
		return values;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Both buttons were registered with this activity as their listener in setListeners.
		switch (v.getId()) {
		case R.id.ib_back:
			onBackPressed();
			break;
		case R.id.ib_add:
			addMyService();
			break;
		default:
			break;
		}
	}

	private void addMyService() {
		startActivityForResult(ServiceNewActivity.class, REQUEST_ADD_SERVICE);
	}

	/**
	 * Binds one JikeService to one row of item_listview_activity_my_service.
	 */
	private class MyServiceAdapter extends CommonAdapter<JikeService> {

		public MyServiceAdapter(final Context context, final List<JikeService> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, final int position, final JikeService jikeService) {
			holder.setText(R.id.tv_title, jikeService.name);
			// The price text is the price, a fixed suffix, then the unit.
			holder.setText(R.id.tv_pay, jikeService.price + "\u5143/" + jikeService.unit);

			// Visibility is set in both branches so that a row view reused for another service
			// does not keep the previous state. Null and empty descriptions are both hidden.
			if(TextUtils.isEmpty(jikeService.desc)) {
				holder.setVisible(R.id.tv_desc, false);
			} else {
				holder.setVisible(R.id.tv_desc, true);
			}
			holder.setText(R.id.tv_desc, jikeService.desc);

			// The service travels to the editor under the "service" extra. It is started with
			// plain startActivity, so no result comes back here.
			holder.setOnClickListener(R.id.tv_edit, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, ServiceEditorActivity.class);
					intent.putExtra("service", jikeService);
					mContext.startActivity(intent);
				}
			});
			
			DisplayPhotoView selectPhotoView = (DisplayPhotoView) holder.getView(R.id.gallery);
			// The gallery is hidden when the image list is null or empty.
			if(jikeService.serviceImgs != null) {
				if (jikeService.serviceImgs.size() > 0) {
					selectPhotoView.setVisibility(View.VISIBLE);
					// Only the first four images are shown. With six images, slots 0 to 3 are
					// filled and the rest are ignored.
					for (int i = 0; i < jikeService.serviceImgs.size() && i < 4; i++) {
						// Each URL passes through UrlUtils.handlerUrl with both flags false before
						// loading.
						String imageUrl = UrlUtils.handlerUrl(jikeService.serviceImgs.get(i).url, false, false);
						LoaderImageUtils.displayImage(imageUrl, selectPhotoView.getImageView(i));
						selectPhotoView.show(i);
					}
				} else {
					holder.setVisible(R.id.gallery, false);
				}
			} else {
				holder.setVisible(R.id.gallery, false);
			}

			// Debug log of the row position, first image URL and image count, written only when
			// the row has images.
			if(jikeService.serviceImgs != null && jikeService.serviceImgs.size() > 0) {
				Log.d("\u6211\u7684\u670d\u52a1:", "position=" + position + ".imgurl=" + jikeService.serviceImgs.get(0).url + ",,,," + jikeService.serviceImgs.size());
			}
		}
	}
}
