/*
 * Shows nearby tasks, driven by the device location: initView starts a Baidu LocationClient, each
 * new fix is passed to mTaskProvider.getSurrounderTask with this fragment as callback, and
 * onResponse stores the returned tasks and rebuilds the list adapter. A fix equal to the previous
 * one stops the client instead of reloading, and a top pull-to-refresh clears the remembered fix
 * and asks for a new one. Tapping a row opens TaskDetailActivity with that Task as a serializable
 * extra. Each row's distance is measured from the shared LocationCache, not from the fix kept
 * here.
 */
package com.landaren.jike.ui.fragment.service;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.orhanobut.logger.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;
import com.landaren.jike.base.SimpleAdapter;
import com.landaren.jike.cache.LocationCache;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.Urls;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.Task;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetSurrounderTaskResponse;
import com.landaren.jike.provider.port.ITaskProvider;
import com.landaren.jike.ui.task.detail.TaskDetailActivity;
import com.landaren.jike.util.DistanceUtil;
import com.landaren.jike.util.LoaderImageUtils;
import android.util.Log;
import com.landaren.jike.util.TimeUtils;
import com.landaren.jike.util.UrlUtils;
import de.hdodenhof.circleimageview.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PublicFragment extends BaseFragment implements ITaskProvider, AccessListener {

    private SwipyRefreshLayout mSwipyRefreshLayout;
    private ListView mListView;
    private TaskSquareAdapter mAdapter;
    private TextView mTitleTv;
    private ImageLoader mImageLoader = ImageLoader.getInstance();

    /**
     * Replaced as a whole on each successful response; the click listener indexes into it, so it
     * must be the same list the current adapter shows.
     */
    private List<Task> mTasks;
    /**
     * Extra key under which the tapped task is passed to TaskDetailActivity.
     */
    private static final String DETAIL_TASK = "DetailTask";

    private MyLocationListener mListener;// 定位监听器
    private LocationClient mLocationClient;
    /**
     * Shared cache from ContextManager; its lastLocation is the origin for each row's distance.
     */
    private LocationCache mLocationCache;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_public);
        mTitleTv = getViewById(R.id.publish);
        mSwipyRefreshLayout = getViewById(R.id.refreshlayout);
        mListView = getViewById(R.id.listView);

        initBaidu();
    }

    // 初始化百度地图
    private void initBaidu() {
        // location
        mListener = new MyLocationListener();
        // Clearing the static last fix makes the first fix after creation trigger a task request,
        // even if an earlier instance saw the same coordinates.
        mLastLocation = null;
        mLocationCache = ContextManager.getInstance().get(LocationCache.class);
        mLocationClient = new LocationClient(getActivity());
        mLocationClient.registerLocationListener(mListener); // 注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setProdName("avosim");
        option.setOpenGps(true); // 打开gps
        option.setCoorType("wgs84II"); // 设置坐标类型
        // Asks for a fix every 1000 ms; repeated fixes at the same coordinates are filtered out in
        // the listener.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

        // An immediate request is made only when the client reports it has started.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }

    // 百度地图获取经纬度
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null fixes are ignored.
            if (location != null) {
                if (mLastLocation != null) {
                    // Exact double comparison with the previous fix: an identical position stops
                    // the periodic updates, so the list reloads only when the position changes or
                    // a pull-to-refresh clears mLastLocation.
                    if (mLastLocation.getLatitude() == location.getLatitude()
                            && mLastLocation.getLongitude() == location
                            .getLongitude()) {
                        Logger.d(getString(R.string.chat_geoIsSame));
                        mLocationClient.stop();
                        // 相同的地理位置，不触发后续的更新
                        return;
                    }
                }

                // Stored before the request so the next identical fix is caught by the check
                // above.
                mLastLocation = location;
                Logger.d("lontitude = " + location.getLongitude()
                        + ",latitude = " + location.getLatitude() + ","
                        + getString(R.string.chat_position) + " = "
                        + mLastLocation.getAddrStr());

                // Results come back through onResponse on this fragment.
                mTaskProvider.getSurrounderTask(location.getLongitude(), location.getLatitude(), PublicFragment.this);
            }
        }
    }

    /**
     * Static, so the last fix is shared by all instances of this fragment and outlives each one;
     * initBaidu and a top pull reset it to null.
     */
    private static BDLocation mLastLocation;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the periodic location updates once the fragment is destroyed.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    @Override
    protected void setListener() {
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Forgets the last fix, restarts the client if it was stopped and asks for a
                    // new fix. The list changes only when that fix produces a task response.
                    mLastLocation = null;
                    if (mLocationClient != null && !mLocationClient.isStarted()) {
                        mLocationClient.start();
                    }
                    if (mLocationClient != null && mLocationClient.isStarted()) {
                        mLocationClient.requestLocation();
                    }
                } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {

                }
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), TaskDetailActivity.class);
                // Rows exist only after a response has set mTasks, so position indexes the list
                // the adapter is showing; the Task is cast to Serializable to fit putExtra.
                i.putExtra(DETAIL_TASK, (Serializable) mTasks.get(position));
                startActivity(i);
            }
        });
    }

    @Override
    public void initData() {
        mTitleTv.setText(R.string.task_square);
        // Only top pulls are enabled, the one direction the refresh listener acts on.
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.TOP);
    }

    // 网络请求回调
    @Override
    public void onResponse(String tag, BaseResponse response, Object model, VolleyError error) {
        // Matches the tag by substring, so any request whose tag contains the all-task URL is
        // handled here; only code "0" updates the list.
        if (tag.contains(Urls.URL_ALL_TASK)) {
            if ("0".equals(response.code)) {
                GetSurrounderTaskResponse res = (GetSurrounderTaskResponse) model;
                Log.e("位置", res.tasks.size() + "");

                mTasks = res.tasks;

                setData();
            }
        }
    }

    private void setData() {
        // A new adapter is built per response rather than updating the old one, so the list shows
        // exactly the latest tasks.
        mAdapter = null;
        mListView.setAdapter(mAdapter = new TaskSquareAdapter(mTasks));
        // Ends the refresh indicator started by a pull, if one is showing.
        if (mSwipyRefreshLayout.isRefreshing()) {
            mSwipyRefreshLayout.setRefreshing(false);
        }
    }

    private class TaskSquareAdapter extends SimpleAdapter<Task> {

        public TaskSquareAdapter(List<Task> list) {
            super(list);
        }

        /**
         * Builds the deadline label from timelimit: 0 means as soon as possible, 1 gives the
         * minutes left until dating, 2 gives a day word or date plus a time; any other value, or
         * an exception from TimeUtils, yields an empty string.
         */
        private String handleTime(Task task) {
            Date nowDate = new Date(System.currentTimeMillis());
            // dating is passed to the Date constructor, so it is read as epoch milliseconds.
            Date taskDate = new Date(task.dating);
            String s = "";

            if (task.timelimit == 0) {
                s = "尽快完成";
            } else if (task.timelimit == 1) {
                try {
                    int minute = TimeUtils.mimuteBetween(nowDate, taskDate);

                    // E.g. a deadline 30 minutes away gives "30分钟内完成"; zero or negative minutes
                    // gives the possibly-expired text.
                    if (minute <= 0) {
                        s = "该任务可能已过期";
                    } else {
                        s = minute + "分钟内完成";
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (task.timelimit == 2) {
                try {
                    int daysBetween = TimeUtils.daysBetween(nowDate, taskDate);
                    String dateString = "";
                    // A difference of 1 day uses the word for tomorrow, a negative one returns the
                    // expired text at once with no time, and 0 or 2 and more days use
                    // TimeUtils.getDateString; the time is appended below.
                    if (daysBetween == 1) {
                        dateString = "明天";
                    } else if (daysBetween < 0) {
                        dateString = "该任务可能已过期";
                        return dateString;
                    } else {
                        dateString = TimeUtils.getDateString(taskDate);
                    }

                    String timeString = TimeUtils.getTimeString(taskDate) + "前完成";
                    s = dateString + timeString;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return s;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Task task = getItem(position);

            // A new row is inflated and tagged with its holder only when there is no convertView
            // to reuse; otherwise the tagged holder is fetched back.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.item_fragment_public_listview, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String imgUrl = UrlUtils.handlerUrl(task.userAvatarUrl, false, true);
            LoaderImageUtils.displayImage(imgUrl, holder.portraitIv);
            String taskTime = handleTime(task);
            holder.timeTv.setText(taskTime);
            holder.titleTv.setText(task.detail);
            holder.locationTv.setText(task.detailAddress);

            // The yuan sign follows the amount.
            holder.priceTv.setText(task.fee + YUAN);
            // Distance is measured from the cached lastLocation, which must be non-null by the
            // time rows are drawn.
            holder.distanceTv.setText(DistanceUtil.getDistance(mLocationCache.lastLocation.getLatitude(),
                    mLocationCache.lastLocation.getLongitude(), task.latitude, task.longitude));
            return convertView;
        }

        private static final String YUAN = "￥";
        /**
         * Holder of the row being bound, reassigned on every getView call.
         */
        private ViewHolder holder;

    }

    /**
     * Caches the six row views so findViewById runs once per inflated row.
     */
    static class ViewHolder {
        CircleImageView portraitIv;
        TextView timeTv;
        TextView titleTv;
        TextView locationTv;
        TextView priceTv;
        TextView distanceTv;

        public ViewHolder(View v) {
            portraitIv = (CircleImageView) v.findViewById(R.id.iv_portrait);
            timeTv = (TextView) v.findViewById(R.id.tv_time);
            priceTv = (TextView) v.findViewById(R.id.tv_pay);
            locationTv = (TextView) v.findViewById(R.id.tv_address);
            distanceTv = (TextView) v.findViewById(R.id.tv_distance);
            titleTv = (TextView) v.findViewById(R.id.tv_title);
        }
    }

}
