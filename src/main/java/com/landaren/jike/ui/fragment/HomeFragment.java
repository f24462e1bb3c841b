/*
 * Drives the home screen: an expandable list of channel items, a header with up to two recommended
 * channels, and a footer with nearby services and a user count. initProvider takes the providers
 * from ContextManager and starts a location client. Each new fix is stored in LocationCache,
 * triggers a nearby-service query and, for a logged-in user, a location update. initData runs only
 * once the fragment is visible and its views exist, and requests all channels and the user count.
 * onResponse dispatches by tag: channels are split by type, type 1 channels have their items
 * fetched page by page into servicesModels, type 2 channels fill the header, and query results
 * fill the footer list.
 */
package com.landaren.jike.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.landaren.jike.R;
import com.landaren.jike.adapter.HomeAdapter;
import com.landaren.jike.adapter.HomeFootAdapter;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.Channel;
import com.landaren.jike.model.JikeService;
import com.landaren.jike.model.request.UpdateUserLocationRequest;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetAllChannelResponse;
import com.landaren.jike.model.response.GetChannelItemListResponse;
import com.landaren.jike.model.response.GetUserCountResponse;
import com.landaren.jike.model.response.GetUserInfoResponse;
import com.landaren.jike.model.response.QueryServiceResponse;
import com.landaren.jike.provider.ChannelProvider;
import com.landaren.jike.provider.TaskProvider;
import com.landaren.jike.provider.port.IServiceProvider;
import com.landaren.jike.provider.port.IStatisticsProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.activity.RecommendActivity;
import com.landaren.jike.ui.activity.entry.EntryPhoneActivity;
import com.landaren.jike.ui.activity.guide.CompleteInfoActivity;
import com.landaren.jike.ui.activity.task.TaskActivity;
import com.landaren.jike.util.LoaderImageUtils;
import com.landaren.jike.util.Utility;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.util.PositionUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment extends BaseFragment implements AccessListener, IServiceProvider, IStatisticsProvider, IUserProvider {

    /**
     * Intent extra key under which goRecommend passes the chosen channel.
     */
    private static final String CHANNEL = "channel";
    ChannelProvider channelProvider;
    TaskProvider taskProvider;
    GetAllChannelResponse allChannel;
    ExpandableListView expandableListView;
    HomeAdapter homeAdapter;
    ContextManager cm;
    LocationCache locationCache;

    View rl_1,headerView,footView,btn_new_task,btn_become_service;

    TextView tv_tj_title,tv_user_count,tv_tj_desc,tv_tj_title_item2,tv_tj_desc_item2;
    ImageView iv_tj,iv_tj_item2;

    /**
     * Filled by classifyChannel from the type string of each channel; the lists are only appended
     * to, never cleared.
     */
    ArrayList<Channel> type_one_channels = new ArrayList<Channel>();
    ArrayList<Channel> type_two_channels = new ArrayList<Channel>();
    ArrayList<Channel> type_three_channels = new ArrayList<Channel>();

    /**
     * Static, so the last accepted fix is shared by every instance of this fragment and is kept
     * beyond the life of one instance.
     */
    private static BDLocation lastLocation = null;
    private LocationClient locClient;
    MyLocationListener myListener;
    /**
     * Set after this instance accepts its first fix; together with lastLocation it lets the
     * listener stop the client when a fix repeats.
     */
    private boolean hasOwnFix = false;
    /**
     * isVisible and hasInitView must both be true before initData sends any request.
     */
    boolean isVisible = false;
    boolean hasInitView = false;
    boolean isLogin = false;

    /**
     * One entry per channel id, in the order the first page for each channel arrived; HomeAdapter
     * takes this list, so a group index here matches the list group.
     */
    public List<ServicesModel> servicesModels = new ArrayList<ServicesModel>();
    List<JikeService> surrounderServices = new ArrayList<JikeService>();
    ListView lv_foot;
    HomeFootAdapter footAdapter = null;
    /**
     * Maps a channel id string to the number of items received so far for that channel, which is
     * used as the start offset of its next page request.
     */
    Map<String,Integer> startMap = new HashMap<String,Integer>();


    @Override
    protected void initProvider() {
        // The providers and locationCache are looked up before initBaidu, because the location
        // listener writes into locationCache and uses the providers.
        cm = ContextManager.getInstance();
        channelProvider = cm.get(ChannelProvider.class);
        taskProvider = cm.get(TaskProvider.class);
        locationCache = cm.get(LocationCache.class);
        initBaidu();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the client so fixes are no longer delivered to the listener after this fragment is
        // destroyed.
        if (locClient != null && locClient.isStarted()) {
            locClient.stop();
        }
    }

    private void initBaidu() {

        myListener = new MyLocationListener();
        locClient = new LocationClient(getActivity());
        locClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setProdName("avosim");
        option.setOpenGps(true);
        // 返回的定位结果是百度经纬度
        option.setCoorType("bd09ll");
        // 设置发起定位请求的间隔时间为1000ms
        option.setScanSpan(1000);
        option.setOpenGps(true);
        // 设置是否需要地址信息，默认为无地址
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);
        locClient.setLocOption(option);
        locClient.start();

        // Asks for a fix right after start instead of waiting for the first scan interval.
        if (locClient != null && locClient.isStarted()) {
            locClient.requestLocation();
        }

    }

    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(final BDLocation location) {
            if (location != null) {
                // A fix with exactly the same latitude and longitude as the last accepted one
                // stops the client. For example, after (30.0, 120.0) is accepted, a second (30.0,
                // 120.0) stops updates, while (30.0, 120.1) is taken as a new fix.
                if (hasOwnFix && lastLocation != null
                        && lastLocation.getLatitude() == location.getLatitude()
                        && lastLocation.getLongitude() == location
                        .getLongitude()) {
                    locClient.stop();
                } else {
                    lastLocation = location;
                    hasOwnFix = true;

                    // The converted coordinates go to the cache and the location update, while the
                    // raw fix coordinates are used for the service query and the adapters.
                    Gps gps84 = PositionUtil.bd09_To_Gps84(location.getLatitude(), location.getLongitude());
                    locationCache.lastLocation = lastLocation;
                    locationCache.gps84 = gps84;
                    Logger.d("lontitude = " + location.getLongitude() + ",latitude = " + location.getLatitude() + ",位置 = " + lastLocation.getAddrStr());
                    Logger.d("lontitude = " + gps84.getWgLon() + ",latitude = " + gps84.getWgLat());

                    //首页底部尾部请求
                    String[] requestParams = new String[]{"", String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()), "0", "12", "1"};
                    // The parameters carry the raw longitude and then the latitude, plus fixed
                    // values; the answer comes back through onResponse under the query-service tag
                    // and refills the footer.
                    mServiceProvider.queryService(requestParams, HomeFragment.this);
                    UpdateUserLocationRequest updateUserLocationRequest = new UpdateUserLocationRequest();
                    updateUserLocationRequest.longitude  = String.valueOf(locationCache.gps84.getWgLon());
                    updateUserLocationRequest.latitude = String.valueOf(locationCache.gps84.getWgLat());
                    // A user id of -1 means no one is logged in, so only logged-in users send
                    // their location; the update's response is ignored.
                    if (mUserProvider.getUserId() != -1) {
                    mUserProvider.updateUserLocation(updateUserLocationRequest, new AccessListener() {
                        @Override
                        public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                        }
                    });
                    }


                    // Either adapter may not exist yet; those that do get the new location.
                    if (homeAdapter != null)
                        homeAdapter.setLastLocation(lastLocation);
                    if (footAdapter != null)
                        footAdapter.setLastLocation(lastLocation);

                }
            }
        }
    }


    @Override
    protected void initView(Bundle savedInstanceState) {
        Log.d("HomeFragment:", "initView");

        setContentView(R.layout.fragment_home);
        expandableListView = (ExpandableListView) mContentView.findViewById(R.id.pull_to_refresh_listview);
        // Groups are expanded in code after each item response, and consuming the group click
        // keeps them from being collapsed by the user.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; //返回true后点击分组不会展开或收起
            }
        });

        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                servicesModels.get(groupPosition).services.get(childPosition);

                return false;
            }
        });
        // The header and footer are added here, before onResponse sets any adapter, because older
        // ListView versions only accept header and footer views before an adapter is set.
        initHeaderView();
        initFootView();

        // Marks the views as ready, which is one half of the initData gate.
        hasInitView = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.d("HomeFragment:", "setUserVisibleHint");
        super.setUserVisibleHint(isVisibleToUser);
        // Only records visibility for the initData gate; no request is sent from here.
        isVisible = isVisibleToUser;
    }

    private void initFootView() {
        footView = View.inflate(getActivity(), R.layout.home_fragment_foot, null);
        lv_foot = (ListView) footView.findViewById(R.id.lv_foot);
        rl_1 = footView.findViewById(R.id.rl_1);
        tv_user_count = (TextView) footView.findViewById(R.id.tv_user_count);


        btn_become_service = footView.findViewById(R.id.btn_become_service);


        // The footer's child views are looked up on footView itself, since it is not part of the
        // content view until it is added here.
        expandableListView.addFooterView(footView);
    }

    private void initHeaderView() {

        headerView = View.inflate(getActivity(), R.layout.home_fragment_herder, null);
        iv_tj = (ImageView) headerView.findViewById(R.id.iv_tj);
        tv_tj_title = (TextView) headerView.findViewById(R.id.tv_tj_title);
        tv_tj_desc = (TextView) headerView.findViewById(R.id.tv_tj_desc);

        iv_tj_item2 = (ImageView) headerView.findViewById(R.id.iv_tj_item2);
        tv_tj_title_item2 = (TextView) headerView.findViewById(R.id.tv_tj_title_item2);
        tv_tj_desc_item2 = (TextView) headerView.findViewById(R.id.tv_tj_desc_item2);


        btn_new_task = headerView.findViewById(R.id.top_sec);
        // Header clicks on top_sec go to onClick, where login is checked first.
        btn_new_task.setOnClickListener(this);

        expandableListView.addHeaderView(headerView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_sec:
                // With no logged-in user (id -1), the tap goes to phone entry instead of
                // TaskActivity.
                if (mUserProvider.getUserId() ==  -1) {
                    startActivity(new Intent(getActivity(), EntryPhoneActivity.class));
                    return;
                }
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_become_service:
                // isLogin is set in initData, so it is false until initData has run.
                if (isLogin) {
                    startActivity(new Intent(getActivity(), CompleteInfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), EntryPhoneActivity.class));
                }

                break;
            // The two recommendation slots map to the first and second type 2 channels, in the
            // same order that setHeaderViewDate fills them.
            case R.id.rl_recommend_1:
                goRecommend(type_two_channels.get(0));
                break;
            case R.id.rl_recommend_2:
                goRecommend(type_two_channels.get(1));
                break;
        }
    }

    private void goRecommend(Channel channel) {
        Intent intent = new Intent(getActivity(), RecommendActivity.class);
        intent.putExtra(CHANNEL, channel);
        startActivity(intent);
    }

    @Override
    public void initData() {
        // Both the visibility flag and the view flag must be set, so this does nothing until the
        // views exist and the fragment has been marked visible.
        if (isVisible && hasInitView) {
            Log.d("HomeFragment:", "initData");
            channelProvider.getAllChannel(this);
            mStatisticsProvider.getUserCount(this);

            // Logged-in users also have their profile fetched; otherwise rl_1 in the footer is
            // shown straight away.
            if (mUserProvider.getUserId() != -1) {
                isLogin = true;
                mUserProvider.getUserInfoByUserId(String.valueOf(mUserProvider.getUserId()), new AccessListener() {
                    @Override
                    public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
                        if ("0".equals(response.code)) {
                            GetUserInfoResponse getUserInfoResponse = (GetUserInfoResponse)model;
                            if (getUserInfoResponse.userInfo.roleType == 1) {//当前是用户
                            } else if (getUserInfoResponse.userInfo.roleType == 2) {//如果是服务商
                            }
                        }
                    }
                });
            } else {
                isLogin = false;
                rl_1.setVisibility(View.VISIBLE);
            }

        }
    }


    @Override
    protected void setListener() {
        getViewById(R.id.rl_recommend_1).setOnClickListener(this);
        getViewById(R.id.rl_recommend_2).setOnClickListener(this);
        getViewById(R.id.btn_become_service).setOnClickListener(this);
    }

    @Override
    public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
        // Each branch matches the tag by substring against one URL constant; a tag that matches
        // none of them is ignored.
        if (tag.contains(Urls.URL_GET_ALL_CHANNEL)) {//获取频道信息
            allChannel = (GetAllChannelResponse) model;
            if (allChannel.channels.size() > 0) {
                classifyChannel();
            }
        } else if (tag.contains(Urls.URL_QUERY_CHANNEL_BY_ID)) {
            String channeId = "";
            //获取频道里面的条目
            try {
                // The channel id is read from the tag as a URL: the fourth query parameter is
                // taken and its value kept. For example, a query of a=1&b=2&c=3&id=7 splits at &
                // so that index 3 is id=7, which gives 7.
                URL url = new URL(tag);
                channeId = url.toURI().getQuery().split("&")[3].split("=")[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
            final GetChannelItemListResponse serviceResponse = (GetChannelItemListResponse) model;

            // Each page is merged into servicesModels, and a new HomeAdapter is then set over the
            // whole list, so the list redraws with all pages received so far.
            saveModel(channeId, serviceResponse);
            homeAdapter = new HomeAdapter(getActivity(), servicesModels, type_one_channels, lastLocation);

            expandableListView.setAdapter(homeAdapter);
            // Paging continues while a page returns items: the offset grows by the page size and
            // the next request asks for 50 from there. For example, pages of 12 then 50 items give
            // offsets 12 then 62, and an empty page ends the chain for that channel.
            if (serviceResponse.services.size() > 0) {
                if (startMap.containsKey(channeId)) {
                    int start = startMap.get(channeId);
                    start += serviceResponse.services.size();

                    startMap.put(channeId, start);

                } else {
                    startMap.put(channeId, serviceResponse.services.size());
                }
                channelProvider.getChannelItemListById(Integer.valueOf(channeId), startMap.get(channeId), 50, this);
            }
            // Groups are expanded again because a new adapter was just set.
            for (int i = 0; i < servicesModels.size(); i++) {
                expandableListView.expandGroup(i);
            }

        } else if (tag.contains(Urls.URL_QUERY_SERVICE)) {//首页的底部
            if ("0".equals(response.code)) {
                QueryServiceResponse serviceModel = (QueryServiceResponse)model;
                surrounderServices = serviceModel.services;
                // The footer adapter is created on the first result and updated on later ones; the
                // list height is recalculated each time from its children.
                if (footAdapter == null) {
                    footAdapter = new HomeFootAdapter(getActivity(), surrounderServices);

                    if (lv_foot != null) {
                        lv_foot.setAdapter(footAdapter);
                        Utility.setListViewHeightBasedOnChildren(lv_foot);
                    }

                } else {
                    if (lv_foot != null) {
                        footAdapter.update(surrounderServices);
                        Utility.setListViewHeightBasedOnChildren(lv_foot);
                    }

                }

                // footAdapter exists by this point, because the branch above creates it when it is
                // null.
                if (lastLocation != null) {
                    footAdapter.setLastLocation(lastLocation);
                }

            }
        } else if (tag.contains(Urls.URL_STATISTICS_USER_COUNT)) {
            if ("0".equals(response.code)) {
                // rl_1 is shown only after the count request reports code "0".
                rl_1.setVisibility(View.VISIBLE);
                GetUserCountResponse getUserCountResponse = (GetUserCountResponse)model;
                tv_user_count.setText(String.valueOf(getUserCountResponse.UserCount));
            }
        }
    }

    /**
     * Adds a page of items to the model for its channel, appending if the channel already has one
     * and creating a new entry otherwise; ids are compared as ints after parsing the string.
     */
    private void saveModel(String channeId,final GetChannelItemListResponse serviceResponse) {

        boolean hasModer = false;
        for (int i =0;i<servicesModels.size();i++) {
            if (servicesModels.get(i).channelId == Integer.valueOf(channeId)) {
                hasModer = true;
                servicesModels.get(i).services.addAll(serviceResponse.services);
                break;
            }
        }

        if (!hasModer) {
            // The new model holds the response's own list, so later pages for this channel are
            // added into that same list.
            servicesModels.add( new ServicesModel(Integer.valueOf(channeId), serviceResponse.services));
        }
    }

    /**
     * Pairs a channel id with all items received for it so far; each instance is one group of the
     * expandable list.
     */
    public class ServicesModel{

        public ServicesModel(int channeId,List<JikeService> services) {
            this.channelId = channeId;
            this.services = services;
        }
        public int channelId ;
        public List<JikeService> services;
    }


    private void classifyChannel() {
        Log.d("HomeFragment:","classifyChannel");
        int channelSize = allChannel.channels.size();
        for (int i = 0; i < channelSize; i++) {
            Channel channel = allChannel.channels.get(i);
            // Only the type strings "1", "2" and "3" are sorted; channels of any other type are
            // skipped.
            if (channel.type.equals("1")) {
                type_one_channels.add(channel);
            } else if (channel.type.equals("2")) {
                type_two_channels.add(channel);
            } else if (channel.type.equals("3")) {
                type_three_channels.add(channel);
            }
        }
        if (type_one_channels.size() > 0) {
            int count = type_one_channels.size();
            for (int i = 0;i<count;i++) {
                // Sends one item request per type 1 channel; each answer comes back under the
                // query-channel-by-id tag and starts that channel's paging.
                channelProvider.getChannelItemListById(type_one_channels.get(i).id, this);
            }
        }
        // The header is filled after classification, since it reads type_two_channels.
        setHeaderViewDate();

        if (type_three_channels.size() > 0) {
            // The first type 3 channel's id is stored on the shared channel provider.
            channelProvider.typeThreeChannelId = type_three_channels.get(0).id;
        }
    }


    private void setHeaderViewDate() {
        // Without any type 2 channel both recommendation slots are hidden.
        if (type_two_channels.isEmpty()) {
            getViewById(R.id.rl_recommend_1).setVisibility(View.GONE);
            getViewById(R.id.rl_recommend_2).setVisibility(View.GONE);
            getViewById(R.id.diver_recommend).setVisibility(View.GONE);
            return;
        }
        Channel channelOne = type_two_channels.get(0);

        // The second slot is filled only when there are at least two type 2 channels; otherwise it
        // is hidden along with the divider.
        if (type_two_channels.size() > 1) {
            Channel channelTwo = type_two_channels.get(1);
            ImageLoader.getInstance().displayImage(channelTwo.imgUrl, iv_tj_item2);
            Log.d("img2:", channelTwo.imgUrl);
            tv_tj_title_item2.setText(channelTwo.name);
            tv_tj_desc_item2.setText(channelTwo.desc);
        } else {
            getViewById(R.id.rl_recommend_2).setVisibility(View.GONE);
            getViewById(R.id.diver_recommend).setVisibility(View.GONE);
        }


        LoaderImageUtils.displayImage(channelOne.imgUrl, iv_tj);
        Log.d("img1:", channelOne.imgUrl);
        tv_tj_title.setText(channelOne.name);
        tv_tj_desc.setText(channelOne.desc);
    }


}
