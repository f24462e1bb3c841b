/*
 * Shows one service's details, fetched by the "serviceId" intent extra, and lets the user chat
 * with its provider, request the service, share it, or browse the provider's other services.
 * initData shows a progress dialog and queries the service by id. On success it stores the result
 * in the service field, starts a second query for the provider's services, then fills the views
 * through showServiceMessage and, when an image list exists, the horizontal gallery. The nested
 * callback removes the current service from the provider's list before it feeds the list view, and
 * keeps an earlier copy of the full list for the "more info" screen. Click and share handlers read
 * the shared service field, and most of them do nothing until it has been loaded.
 */
package com.landaren.jike.ui.activity.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.avoscloud.chat.ui.chat.ChatRoomActivity;
import com.avoscloud.leanchatlib.model.UserInfo;
import com.baidu.location.BDLocation;
import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.adapter.OtherServiceAdpter;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.chat.service.CacheService;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.manager.port.IDialogManager;
import com.landaren.jike.model.Img;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetServiceByIdResponse;
import com.landaren.jike.model.response.QueryServiceResponse;
import com.landaren.jike.model.response.ShortlenResponse;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.ExploreActivity;
import com.landaren.jike.ui.activity.entry.EntryPhoneActivity;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.ui.fragment.dialog.ShareDialog;
import com.landaren.jike.util.DistanceUtil;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.ShareUtil;
import com.landaren.jike.util.UrlUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Uses mServiceProvider and mUserProvider through the provider interfaces it implements, and
 * receives every click through onClick, because setListeners registers this activity as the
 * listener.
 */
public class ServiceDetailActivity extends BaseActivity implements
		IServiceProvider, IUserProvider, IDialogManager {
	TextView tv_server_name, tv_price, tv_score, tv_visitcount, tv_area_able,
			tv_area_hint, tv_skill_verified, tv_desc, tv_name, tv_title,
			tv_server_desc, tv_user_service_hint;

	View btn_chat;
	public View btn_getService, rl_other_service;
	ImageView iv_area_able, iv_skill_verified;
	CircleImageView iv_portrait;

	RatingBar ratingBar;
	ListView lv_other_services;
	/**
	 * Read from the intent in initData; also reused by copyLink and share2WechatOrMoments to build
	 * the shared page URL.
	 */
	String serviceId;
	GalleryAdapter mGalleryAdapter;
	RecyclerView id_recyclerview_horizontal;
	/**
	 * Looks up the same view id as id_recyclerview_horizontal: this reference gets the gallery
	 * adapter, the other is the one hidden when there are no images.
	 */
	private RecyclerView mRecyclerView;

	/**
	 * Copy of the provider's full service list, current service included; stays null until the
	 * second query succeeds, and moreInfo returns early while it is null.
	 */
	private List<JikeService> mTransferServiceList;
	private DialogManager mDialogManager;
	private ProgressDialog mProgressDialog;
	private ShareDialog mShareDialog;

	/**
	 * Extra keys read by ExploreActivity when moreInfo starts it.
	 */
	private static final String INTRO = "intro";
	private static final String SERVICE = "Service";
	private static final String SERVICE_LIST = "ServiceList";
	private static final String USERID = "UserId";

	/**
	 * Null until the first query returns code "0"; the send, chat and get-service clicks and
	 * moreInfo check it before acting.
	 */
	JikeService service = null;

	OtherServiceAdpter otherServiceAdpter;
	/**
	 * Starts empty and is then replaced by the response's list with the current service removed;
	 * the adapter and the item click listener both index into this list, so list positions match
	 * adapter positions.
	 */
	List<JikeService> userServices = new ArrayList<>();

	/**
	 * Obtained in initProvider; when its lastLocation is null, showServiceMessage leaves the
	 * service-area views as laid out.
	 */
	LocationCache locationCache;

	@Override
	protected void initView(Bundle savedInstanceState) {
		// Binds every view field used later; scrollView is declared at the end of the class but is
		// assigned here too.
		setContentView(R.layout.activity_service_detial);

		tv_server_name = (TextView) findViewById(R.id.tv_server_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		ratingBar = (RatingBar) findViewById(R.id.ratingBar);
		tv_score = (TextView) findViewById(R.id.tv_score);
		tv_visitcount = (TextView) findViewById(R.id.tv_visitcount);

		iv_area_able = (ImageView) findViewById(R.id.iv_area_able);
		tv_area_able = (TextView) findViewById(R.id.tv_area_able);
		tv_area_hint = (TextView) findViewById(R.id.tv_area_hint);

		iv_skill_verified = (ImageView) findViewById(R.id.iv_skill_verified);
		tv_skill_verified = (TextView) findViewById(R.id.tv_skill_verified);

		id_recyclerview_horizontal = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);

		tv_desc = (TextView) findViewById(R.id.tv_desc);
		iv_portrait = (CircleImageView) findViewById(R.id.iv_portrait);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_server_desc = (TextView) findViewById(R.id.tv_server_desc);
		btn_chat = findViewById(R.id.btn_chat);
		tv_user_service_hint = (TextView) findViewById(R.id.tv_user_service_hint);
		lv_other_services = (ListView) findViewById(R.id.lv_other_services);
		scrollView=(ScrollView)findViewById(R.id.scrollView);
		btn_getService = findViewById(R.id.btn_getService);
	}

	@Override
	protected void initProvider() {
		ContextManager cm = ContextManager.getInstance();
		// Fetches the shared location cache from the dependency container instead of creating one.
		locationCache = cm.get(LocationCache.class);
	}

	@Override
	protected void findViews() {
		mRecyclerView = (RecyclerView) getViewById(R.id.id_recyclerview_horizontal);
		// rl_other_service wraps the whole "other services" section and is hidden when the
		// provider has no other service.
		rl_other_service = getViewById(R.id.rl_other_service);
	}

	@Override
	protected void setListeners() {
		// All five clickable views route to onClick, which switches on the view id.
		btn_chat.setOnClickListener(this);
		getViewById(R.id.tv_more_info).setOnClickListener(this);
		getViewById(R.id.ib_back).setOnClickListener(this);
		getViewById(R.id.btn_getService).setOnClickListener(this);
		getViewById(R.id.ib_send).setOnClickListener(this);
	}

	/**
	 * Requires service to be non-null; only called from the success path of initData.
	 */
	private void showServiceMessage() {
		// 服务名
		tv_server_name.setText(service.name);

		// 服务价格
		tv_price.setText(service.price + "元/" + service.unit);

		// 服务浏览次数
		tv_visitcount.setText(service.visitCount + "次浏览");

		// 判断是否认证
		if (service.skillCertify == 0) {
			// Only a skillCertify of 0 hides the verified badge and label; any other value keeps
			// the layout default.
			iv_skill_verified.setVisibility(View.GONE);
			tv_skill_verified.setVisibility(View.GONE);
		}

		// Hides the gallery for a null or empty image list; initData still calls showGallery for
		// an empty non-null list, which gives an adapter with zero items.
		if (service.serviceImgs == null || service.serviceImgs.size() == 0) {
			id_recyclerview_horizontal.setVisibility(View.GONE);
		}

		// 图像url
		if (!TextUtils.isEmpty(service.userAvatarUrl)) {
			String imgUrl = UrlUtils.handlerUrl(service.userAvatarUrl, true,
					true);
			LoaderImageUtils.displayImage(imgUrl, iv_portrait);
		}

		// 服务描述
		if (!TextUtils.isEmpty(service.intro)) {
			tv_server_desc.setVisibility(View.VISIBLE);
			tv_server_desc.setText(service.intro);
		} else {
			tv_server_desc.setVisibility(View.GONE);
		}

		// 昵称
		tv_name.setText(service.nickName);

		// Joins company and title with one space, e.g. "A" and "B" give "A B"; with only a company
		// the text keeps a trailing space.
		StringBuilder builder = new StringBuilder();
		if (!TextUtils.isEmpty(service.company)) {
			builder.append(service.company + " ");
		}
		if (!TextUtils.isEmpty(service.title)) {
			builder.append(service.title);
		}
		// title
		tv_title.setText(builder.toString());

		// 服务描述
		if (TextUtils.isEmpty(service.desc)) {
			tv_desc.setVisibility(View.GONE);
		} else {
			tv_desc.setText(service.desc);
		}

		// 计算用户和服务人员的距离
		BDLocation servicerLocation = new BDLocation();
		// The provider's position is wrapped in a location object only to feed the distance
		// calculation below.
		servicerLocation.setLatitude(service.latitude);
		servicerLocation.setLongitude(service.longitude);

		// 判断定位是否获取到位置
		if (locationCache.lastLocation != null) {
			// The thresholds below compare this value with 10 * 1000, 5 * 1000 and 3 * 1000, so it
			// is treated as meters.
			double distance = DistanceUtil.getDistanceValue(
					servicerLocation.getLatitude(),
					servicerLocation.getLongitude(),
					locationCache.lastLocation.getLatitude(),
					locationCache.lastLocation.getLongitude());

			if (locationCache.lastLocation != null) {
				// serviceArea codes: "1" is nationwide and always in range, "2" is same city and
				// always marked out of range without a distance check, and "3", "4", "5" are 10
				// km, 5 km and 3 km radii. For example a distance of 7200 with "4" exceeds 5000
				// and shows the warning, while with "3" it stays under 10000 and keeps the default
				// icon. Any other code leaves all three views unchanged.
				if (service.serviceArea.equals("1")) {
					iv_area_able.setImageResource(R.drawable.ico_seritem_area_able);
					tv_area_hint.setText("该服务支持全国所有区域");
				} else if (service.serviceArea.equals("2")) {
					iv_area_able
							.setImageResource(R.drawable.ico_seritem_area_warn);
					tv_area_able.setText("目前不在服务区内");

					tv_area_able.setTextColor(getResources().getColor(
							R.color.not_in_scope));
					tv_area_hint.setText("该服务仅支持同城");
				} else if (service.serviceArea.equals("3")) {
					if (distance > 10 * 1000) {
						iv_area_able
								.setImageResource(R.drawable.ico_seritem_area_warn);
						tv_area_able.setText("目前不在服务区内");
						tv_area_able.setTextColor(getResources().getColor(
								R.color.not_in_scope));
					}

					tv_area_hint.setText("该服务仅支持十公里内的区域");
				} else if (service.serviceArea.equals("4")) {
					if (distance > 5 * 1000) {
						iv_area_able
								.setImageResource(R.drawable.ico_seritem_area_warn);
						tv_area_able.setText("目前不在服务区内");

						tv_area_able.setTextColor(getResources().getColor(
								R.color.not_in_scope));
					}

					tv_area_hint.setText("该服务仅支持五公里内的区域");
				} else if (service.serviceArea.equals("5")) {
					if (distance > 3 * 1000) {
						iv_area_able
								.setImageResource(R.drawable.ico_seritem_area_warn);
						tv_area_able.setText("目前不在服务区内");

						tv_area_able.setTextColor(getResources().getColor(
								R.color.not_in_scope));
					}

					tv_area_hint.setText("该服务仅支持三公里内的区域");
				}
			}
		}
	}

	@Override
	protected void initData() {
		serviceId=getIntent().getStringExtra("serviceId");
		mDialogManager = ContextManager.getInstance().get(DialogManager.class);
		// The dialog is dismissed first thing in the callback, whatever the response code.
		mProgressDialog = mDialogManager.showProgressDialog(
				ServiceDetailActivity.this, "");

		mServiceProvider.queryServiceById(serviceId, new AccessListener() {

			@Override
			public void onResponse(String tag, BaseResponse response,
					Object model, VolleyError error) {
				mProgressDialog.dismiss();
				// Only code "0" is success; any other code leaves the screen unfilled and service
				// null.
				if ("0".equals(response.code)) {
					service = ((GetServiceByIdResponse) model).service;

					if (service.serviceImgs != null
							&& service.serviceImgs.size() > 0) {
					}

					if (service != null) {
						// Passes the provider's user id followed by the fixed values "0", "100"
						// and "1".
						IServiceProvider.mServiceProvider.queryServiceByUserId(
								new String[] { service.userId + "", "0", "100",
										"1" }, new AccessListener() {

									@Override
									public void onResponse(String tag,
											BaseResponse response, Object model,
											VolleyError error) {
										// 处理用户的其它服务
										if (response.code.equals("0")) {
											QueryServiceResponse queryServiceResponse = (QueryServiceResponse) model;
											// The copy is taken before userServices is aliased to
											// the same response list and the current service is
											// removed from it, so it still holds every service.
											mTransferServiceList = new ArrayList<JikeService>(
													queryServiceResponse.services);

											userServices = queryServiceResponse.services;
											handlerServicesAndShow();
										}
									}
								});

						// Runs right after the second query is started; the handler for that query
						// can run later and reads service, which is already set by then.
						showServiceMessage();
						if (service.serviceImgs != null) {
							showGallery();
						}
					}
				}
			}
		});
	}

	/**
	 * Thumbnail passed to the share helper, either the first service image or the app icon.
	 */
	private Bitmap mFirstServiceImg;

	/**
	 * 显示List列表
	 */
	private void handlerServicesAndShow() {
		// Heading for the section, e.g. nickname "Li" gives "Li的其它服务".
		tv_user_service_hint.setText(service.nickName + "的其它服务");

		int removePosition = -1;
		// Finds the last index whose id matches the current service; only that one entry is
		// removed. For ids [7, 12, 9] with current id 12, removePosition becomes 1 and the list
		// becomes [7, 9].
		for (int i = 0; i < userServices.size(); i++) {
			JikeService service = userServices.get(i);
			if (service.id == this.service.id) {
				removePosition = i;
			}
		}

		if (removePosition != -1) {
			userServices.remove(removePosition);
		}

		if (userServices.size() > 0) {
			// The first call creates the adapter with the list hidden and reveals it through
			// addMoreSettings; later calls only hand the new list to the existing adapter.
			if (otherServiceAdpter == null) {
				otherServiceAdpter = new OtherServiceAdpter(
						ServiceDetailActivity.this, userServices);
				lv_other_services.setVisibility(View.GONE);
				lv_other_services.setAdapter(otherServiceAdpter);
				Log.d("addMoreSettings", "1111");
				addMoreSettings();
			} else {
				otherServiceAdpter.update(userServices);
			}
		} else {
			rl_other_service.setVisibility(View.GONE);
		}

		// Set again on each call; opens a new instance of this activity for the tapped service,
		// passing its id as a string extra.
		lv_other_services.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ServiceDetailActivity.this,
						ServiceDetailActivity.class);
				intent.putExtra("serviceId", userServices.get(position).id
						+ "");
				startActivity(intent);
			}
		});

	}

	private void addMoreSettings() {
		// Posted to the main thread handler, so it runs after the current message has finished. It
		// scrolls to the top, shows the list, and scrolls to 0,0 again, so the page is at the top
		// after the list appears and the layout changes.
		JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);

				lv_other_services.setVisibility(View.VISIBLE);

				scrollView.scrollTo(0, 0);
			}
		});
	}

	private void showGallery() {
		// Horizontal layout makes the images scroll sideways in one row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);

		// The adapter keeps the service's own image list and reads from it on every bind.
		mGalleryAdapter = new GalleryAdapter(service.serviceImgs);
		mRecyclerView.setAdapter(mGalleryAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_back:
			onBackPressed();
			break;

		case R.id.ib_send:
			if (service != null) {
				showShareDialog();
			}
			break;

		case R.id.tv_more_info:
			moreInfo();
			break;

		case R.id.btn_chat:
			if (service != null) {
				// 判断用户是否登录，进行聊天
				if (mUserProvider.getUserId() != -1) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId("" + service.userId);
					userInfo.setUsername(service.nickName);
					userInfo.setAvatarUrl(service.userAvatarUrl);

					UserInfo selfInfo = new UserInfo();
					selfInfo.setUserId("" + mUserProvider.getUserId());
					selfInfo.setAvatarUrl(mUserProvider.avatarUrl);
					selfInfo.setUsername(mUserProvider.userName);

					// The peer is registered in CacheService and the static
					// ChatRoomActivity.userName is set before the chat opens.
					CacheService.registerUser(userInfo);

					ChatRoomActivity.userName = mUserProvider.userName;

					ChatRoomActivity.chatByUserId(ServiceDetailActivity.this,
							service.userId + "", userInfo, selfInfo);
				} else {
					// 跳转到登录界面
					startActivity(new Intent(this, EntryPhoneActivity.class));
				}
			}
			break;

		// Same setup as chat, but chatByUserIdAndSendGetServiceText also receives the service
		// name.
		case R.id.btn_getService:
			if (service != null) {
				if (mUserProvider.getUserId() != -1) {
					UserInfo userInfo = new UserInfo();
					userInfo.setUserId("" + service.userId);
					userInfo.setUsername(service.nickName);
					userInfo.setAvatarUrl(service.userAvatarUrl);

					UserInfo selfInfo = new UserInfo();
					selfInfo.setUserId("" + mUserProvider.getUserId());
					selfInfo.setAvatarUrl(mUserProvider.avatarUrl);
					selfInfo.setUsername(mUserProvider.userName);

					CacheService.registerUser(userInfo);

					ChatRoomActivity.userName = mUserProvider.userName;

					ChatRoomActivity.chatByUserIdAndSendGetServiceText(
							ServiceDetailActivity.this, service.userId + "",
							userInfo, selfInfo, service.name);
				} else {
					// 跳转到登录界面
					startActivity(new Intent(this, EntryPhoneActivity.class));
				}
			}
			break;
		}
	}

	private void showShareDialog() {
		// The dialog is kept in mShareDialog so the asynchronous share callbacks can dismiss it.
		// Indexes 0 and 1 pass the same value as the share flag, 2 copies a link, and any other
		// index does nothing.
		mShareDialog = mDialogManager.showShareDialog(this, "分享这项服务",
				new ShareDialog.OnShareSelectedListener() {

					@Override
					public void onShareSelected(int index) {
						switch (index) {
						case 0: // 微信好友
							share2WechatOrMoments(0);
							break;
						case 1: // 朋友圈
							share2WechatOrMoments(1);
							break;

						case 2: // 复制链接
							try {
								copyLink();
							} catch (UnsupportedEncodingException e) {
								// An encoding error is only printed, and the share dialog stays
								// open.
								e.printStackTrace();
							}
							break;
						}
					}
				});

	}

	private void copyLink() throws UnsupportedEncodingException {
		// The page URL is encoded into the url_long parameter of a URL-shortening request.
		String url = Urls.SHAPE_BASE_URL + "jike/item/?id=" + serviceId
				+ "&pt=3";
		String copyUrl = "https://api.weibo.com/2/short_url/shorten.json?source=YOUR_WEIBO_APP_KEY&url_long="
				+ URLEncoder.encode(url, "utf-8");
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder().url(copyUrl).build();

		Call call = client.newCall(request);
		// OkHttp calls these callbacks off the main thread, so every toast and dismiss is posted
		// to the main handler.
		call.enqueue(new com.squareup.okhttp.Callback() {
			@Override
			public void onFailure(Request request, IOException e) {
				// 回调不在主线程，切回主线程提示
				JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "网络异常,复制失败", Toast.LENGTH_SHORT).show();
						mShareDialog.dismiss();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				ResponseBody body = response.body();
				// Reads the whole body as text before Gson parses it into ShortlenResponse.
				String string = body.string();
				Gson gson = new Gson();
				final ShortlenResponse shortlenResponse = gson.fromJson(string,
						ShortlenResponse.class);
				JiKeApp.getInstance().getMainThreadHandler().post(new Runnable() {
					@Override
					public void run() {
						// A null result or an empty url list is reported as a failed copy.
						if (shortlenResponse == null || shortlenResponse.urls == null
								|| shortlenResponse.urls.isEmpty()) {
							Toast.makeText(getApplicationContext(), "复制失败", Toast.LENGTH_SHORT).show();
							mShareDialog.dismiss();
							return;
						}
						String title = "你想要的" + service.name + "-即刻给你";
						// The title and the first short URL are joined with no separator before
						// being copied.
						ShareUtil.copy(title
								+ shortlenResponse.urls.get(0).url_short
								, getApplicationContext());
						Toast.makeText(getApplicationContext(), "复制成功", Toast.LENGTH_SHORT).show();
						mShareDialog.dismiss();
					}
				});
			}
		});

	}

	/**
	 * flag is passed through unchanged to ShareUtil.shareToWeiXin; showShareDialog sends 0 or 1.
	 */
	private void share2WechatOrMoments(final int flag) {
		String url = Urls.SHAPE_BASE_URL + "jike/item/?id=" + serviceId
				+ "&pt=3";
		// 第一个服务图片
		if (service.serviceImgs != null && service.serviceImgs.size() > 0) {
			// The first image loads asynchronously. Sharing happens only in onLoadingComplete; the
			// dialog is closed there or in onLoadingFailed.
			ImageLoader.getInstance().loadImage(service.serviceImgs.get(0).url,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							// On a failed image load nothing is shared; the user gets a toast and
							// the dialog closes.
							Toast.makeText(getApplicationContext(), "分享失败", Toast.LENGTH_SHORT).show();
							mShareDialog.dismiss();
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mFirstServiceImg = loadedImage;

							String title = "你想要的" + service.name + "-即刻给你";
							String desc = "";
							// An empty desc is replaced by a fixed promotional sentence.
							if (!TextUtils.isEmpty(service.desc)) {
								desc = service.desc;
							} else {
								desc = "说真的，不忽悠，就在即刻，真的给你(此处应有掌声)";
							}
							ShareUtil.shareToWeiXin(ServiceDetailActivity.this
									.getApplicationContext(), title, url, desc,
									mFirstServiceImg, flag);

							mShareDialog.dismiss();
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		} else {
			// With no service image the app icon is used, and sharing happens at once instead of
			// in a callback.
			mFirstServiceImg = BitmapFactory.decodeResource(getResources(),
					R.drawable.jike_app_icon);

			String title = "你想要的" + service.name + "-即刻给你";

			String desc = "";
			if (!TextUtils.isEmpty(service.desc)) {
				desc = service.desc;
			} else {
				desc = "说真的，不忽悠，就在即刻，真的给你(此处应有掌声)";
			}
			ShareUtil.shareToWeiXin(
					ServiceDetailActivity.this.getApplicationContext(), title,
					url, desc, mFirstServiceImg, flag);

			mShareDialog.dismiss();
		}
	}

	private void moreInfo() {
		// Needs both the service and the provider's full list, so it does nothing until both
		// queries have succeeded.
		if (service == null || mTransferServiceList == null) {
			return;
		}
		Intent intent = preStartActivity(ExploreActivity.class);
		// Passes the full list, the provider id, the service and its intro under the keys declared
		// above.
		intent.putExtra(SERVICE_LIST, (Serializable) mTransferServiceList);
		intent.putExtra(USERID, service.userId);
		intent.putExtra(SERVICE, service);
		intent.putExtra(INTRO, service.intro);
		startActivity(intent);
	}

	/**
	 * Shows the service images in the horizontal RecyclerView, one item per Img, loaded from its
	 * url.
	 */
	private class GalleryAdapter extends
			RecyclerView.Adapter<GalleryAdapter.MyViewHolder> {
		private LayoutInflater mInflater;
		private List<Img> mImgs;
		private ImageLoader mImageLoader;

		public GalleryAdapter(List<Img> datats) {
			mImgs = datats;
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The inflater is taken from the parent's context each time a holder is created.
			mInflater = LayoutInflater.from(parent.getContext());
			View view = mInflater.inflate(R.layout.item_recyclerview_gallery,
					parent, false);
			MyViewHolder holder = new MyViewHolder(view);
			return holder;
		}

		@Override
		public void onBindViewHolder(MyViewHolder holder, int position) {
			LoaderImageUtils.displayImage(mImgs.get(position).url, holder.mImageView);
		}

		@Override
		public int getItemCount() {
			// A null image list would fail here, which is why initData only calls showGallery when
			// serviceImgs is non-null.
			return mImgs.size();
		}

		/**
		 * Holds the image view found once with id iv_1, so binding does not search the item again.
		 */
		class MyViewHolder extends RecyclerView.ViewHolder {

			ImageView mImageView;

			public MyViewHolder(View itemView) {
				super(itemView);
				mImageView = (ImageView) itemView.findViewById(R.id.iv_1);
			}
		}
	}

	/**
	 * Assigned in initView and used by addMoreSettings to reset the scroll position.
	 */
	ScrollView scrollView;

}
