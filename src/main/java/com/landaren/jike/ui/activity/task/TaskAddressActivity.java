/*
 * Lets the user pick a task address: it loads the user's saved addresses from the server page by
 * page into a pull-to-refresh list, and it starts a location client that fills in the current
 * address. The start field is the offset that every fetch shares. Each successful page advances it
 * by the number of addresses returned, a pull-down resets it to zero, and a successful delete
 * lowers it by one. Tapping a saved address returns that address with RESULT_OK, and tapping the
 * current-location row returns the located address text with result 66. A result of 98 from the
 * new-address screen is forwarded with result 12. The location client is started in initData and
 * stopped in onDestroy or once two fixes match.
 */
package com.landaren.jike.ui.activity.task;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.landaren.jike.JiKeApp;
import com.orhanobut.logger.Logger;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.base.CommonAdapter;
import com.landaren.jike.base.ViewHolder;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.model.Address;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetAddressByUserIdResponse;
import com.landaren.jike.provider.port.IAddressProvider;
import android.util.Log;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.io.Serializable;
import java.util.List;

public class TaskAddressActivity extends BaseActivity implements IAddressProvider{
    /**
     * Extra key under which a chosen Address is put into the result Intent, and also the key read
     * from the new-address screen's result.
     */
    private static final String ADDRESS = "Address";//地址发送标识
    /**
     * Page size passed as the count to every getAddressByUserId call.
     */
    private static final int COUNT = 5; //每次加载的条目数量
    private RelativeLayout mCurrent_location;
    private TextView mTitleTv;//标题
    private ListView mListView;//列表展示地址
    private AddressAdapter mAdapter; //适配器
    private Intent data; //Intent 携带地址数据
    private TextView mAddressTv; //地址描述
    private List<Address> mAddressList; //地址集合
    private SwipyRefreshLayout mSwipyRefreshLayout; //上下拉刷新
    /**
     * Next page offset: each successful page adds its size, a pull-down sets it to 0 and each
     * successful delete subtracts one, so it follows the number of addresses held in mAddressList.
     */
    private int start = 0;   //查询的起始数据

    public LocationClient mLocationClient; //定位

    public MyLocationListener mMyLocationListener; //定位监听
    /**
     * Static, so the last fix outlives this activity instance; each new fix in MyLocationListener
     * is compared against it.
     */
    private static BDLocation mLastLocation = null; //上次定位结果
    /**
     * Request code used for TaskNewAddressActivity, which is launched from the footer view and
     * from the block_add click.
     */
    private static final int REQUEST_ADDRESS = 2003;
    /**
     * Address text of the latest fix, sent back as the "local" extra; it stays null until a fix
     * arrives.
     */
    private String curr_Location;  //当前位置


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_address);
    }

    @Override
    protected void findViews() {
        mAddressTv = getViewById(R.id.tv_address);
        mListView = getViewById(R.id.listView);
        mTitleTv = getViewById(R.id.publish);
        mCurrent_location = getViewById(R.id.current_location);
        mSwipyRefreshLayout = getViewById(R.id.refreshlayout);
    }

    @Override
    protected void setListeners() {
        getViewById(R.id.ib_back).setOnClickListener(this);
        // A refresh from the top reloads from offset 0 and replaces both the list and the adapter,
        // while a refresh from the bottom appends the next page at the current offset.
        mSwipyRefreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    // Reset before the call so the request asks for the first page; with 10
                    // addresses loaded, start goes from 10 to 0 and then to 5 after a full page.
                    start = 0;
                    //从服务器获得新数据
                    mAddressProvider.getAddressByUserId(start, COUNT, new AccessListener() {
                        @Override
                        public void onResponse(String tag, BaseResponse response, Object respModel, VolleyError error) {
                            if ("0".equals(response.code)) {
                                GetAddressByUserIdResponse res = (GetAddressByUserIdResponse) respModel;
                                mAddressList = res.addresses;
                                start = start + mAddressList.size();
                                // mAddressList was just reassigned, so a new adapter is built over
                                // the new list.
                                mListView.setAdapter(mAdapter = new AddressAdapter(TaskAddressActivity.this, mAddressList, R.layout.item_listview_task_address));
                            } else {
                                Toast.makeText(getApplicationContext(), "网络异常,获取地址失败!", Toast.LENGTH_SHORT).show();
                            }
                            // Stops the spinner on both success and failure.
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }else if (direction == SwipyRefreshLayoutDirection.BOTTOM){
                    mAddressProvider.getAddressByUserId(start, COUNT, new AccessListener() {
                        @Override
                        public void onResponse(String tag, BaseResponse response, Object respModel, VolleyError error) {
                            if ("0".equals(response.code)) {
                                GetAddressByUserIdResponse res = (GetAddressByUserIdResponse) respModel;
                                // With start at 5 and a page of 3 addresses, the next bottom
                                // request starts at 8.
                                start = start+res.addresses.size();
                                // If no load has succeeded yet, there is no list or adapter to
                                // append to, so this page becomes the list.
                                if (mAddressList == null || mAdapter == null) {
                                    mAddressList = res.addresses;
                                    mListView.setAdapter(mAdapter = new AddressAdapter(TaskAddressActivity.this, mAddressList, R.layout.item_listview_task_address));
                                } else {
                                    // Appends to the same list object the adapter holds, so
                                    // notifying is enough to show the new rows.
                                    mAddressList.addAll(res.addresses);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }else {
                                Toast.makeText(getApplication(),"加载更多失败",Toast.LENGTH_SHORT).show();
                            }
                            mSwipyRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        });

        // A long press asks for confirmation, then deletes the address at that position on the
        // server and, once the server succeeds, removes it from the local list.
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialog dialog = new AlertDialog.Builder(TaskAddressActivity.this)
                        .setTitle("提示")
                        .setMessage("是否删除该地址？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Rows come before the footer, so a row's ListView position equals
                                // its index in mAddressList.
                                mAddressProvider.deleteAddress(mAddressList.get(position).id, new AccessListener() {
                                    @Override
                                    public void onResponse(String tag, BaseResponse response, Object respModel, VolleyError error) {
                                        if ("0".equals(response.code)){
                                            mAddressList.remove(position);
                                            // The server now holds one address fewer, so the
                                            // offset drops by one and the next page does not skip
                                            // an address.
                                            start--;
                                            mAdapter.notifyDataSetChanged();
                                            Toast.makeText(JiKeApp.getInstance(),"地址删除成功",Toast.LENGTH_LONG).show();
                                        }else {
                                            Toast.makeText(getApplicationContext(),"删除失败",Toast.LENGTH_SHORT).show();
                                        }

                                    }
                                });
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).create();
                dialog.show();
                // Returning true consumes the long press, so no item click fires as well.
                return true;
            }

        });
    }


    @Override
    protected void initData() {
        //设置标题
        mTitleTv.setText(R.string.set_task_address);
        // Added before the first setAdapter call, so every adapter set later is shown with this
        // footer after its rows.
        addFooterView();
        //定位相关
        initBaidu();
        //设置上下拉刷新风格
        mSwipyRefreshLayout.setDirection(SwipyRefreshLayoutDirection.BOTH);

        //从服务器获得地址信息
        mAddressProvider.getAddressByUserId(start, COUNT, new AccessListener() {
            @Override
            public void onResponse(String tag, BaseResponse response, Object respModel, VolleyError error) {
                // First load from offset 0; on success the list and start are set in the same way
                // as in a pull-down refresh.
                if ("0".equals(response.code)) {
                    final GetAddressByUserIdResponse res = (GetAddressByUserIdResponse) respModel;
                    mAddressList = res.addresses;
                    start = start + mAddressList.size();
                    mListView.setAdapter(mAdapter = new AddressAdapter(TaskAddressActivity.this, mAddressList, R.layout.item_listview_task_address));
                    // The item-click and current-location handlers are attached only after this
                    // first load succeeds; until then those taps do nothing.
                    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            data = new Intent();
                            // The chosen Address is returned under the ADDRESS key with RESULT_OK,
                            // and the screen closes.
                            data.putExtra(ADDRESS, (Serializable) mAddressList.get(position));
                            setResult(RESULT_OK, data);
                            finish();
                        }

                    });
                    //发布任务定位当前位置
                    mCurrent_location.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Shows and returns curr_Location, which is null if no fix has arrived
                            // yet.
                            Toast.makeText(getApplicationContext(),curr_Location,Toast.LENGTH_SHORT).show();
                            data = new Intent();
                            data.putExtra("local",curr_Location);
                            // Result code 66 with the "local" extra, which is distinct from the
                            // RESULT_OK used for a chosen saved address.
                            TaskAddressActivity.this.setResult(66,data);
                            TaskAddressActivity.this.finish();
                        }
                    });

                } else {
                    Toast.makeText(getApplicationContext(), "网络异常,获取地址失败!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 定位初始化
    private void initBaidu() {
        // 定位初始化
        mLocationClient = new LocationClient(getApplicationContext());
        // The listener is registered before start(), so the first fix is delivered to it.
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setProdName("avosim");
        option.setOpenGps(true);// 打开gps
        option.setCoorType("wgs84II"); // 设置坐标类型
        // Requests a fix every 1000 ms; the listener stops the client once two fixes in a row have
        // the same coordinates.
        option.setScanSpan(1000);
        option.setOpenGps(true);
        // Address text is required because the listener reads getAddrStr() from each fix.
        option.setIsNeedAddress(true);
        option.setIgnoreKillProcess(true);
        mLocationClient.setLocOption(option);

        mLocationClient.start();
        // requestLocation is sent only if start() left the client running.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }
    }

    private void addFooterView() {
        // Footer row below the saved addresses; it opens TaskNewAddressActivity in the same way as
        // block_add.
        View view = View.inflate(this, R.layout.item_footer_task_address, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(TaskNewAddressActivity.class, REQUEST_ADDRESS);
            }
        });
        mListView.addFooterView(view);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request returning RESULT_OK appends the page at the current offset to the existing
        // list; start advances by the number returned.
        if (resultCode == RESULT_OK) {
            mAddressProvider.getAddressByUserId(start, COUNT, new AccessListener() {
                @Override
                public void onResponse(String tag, BaseResponse response, Object respModel, VolleyError error) {
                    if ("0".equals(response.code)) {
                        GetAddressByUserIdResponse res = (GetAddressByUserIdResponse) respModel;
                        start = start + res.addresses.size();
                        mAddressList.addAll(res.addresses);
                        mAdapter.notifyDataSetChanged();
                    }else {
                        Toast.makeText(getApplication(),"加载更多失败",Toast.LENGTH_SHORT).show();
                    }
                    mSwipyRefreshLayout.setRefreshing(false);
                }
            });


        } else if (resultCode == 98) {
            Intent Task_intent = new Intent();
            Task_intent.putExtra("Task_addressDetail", data.getStringExtra("addressDetail"));
            Task_intent.putExtra("Address", data.getSerializableExtra("Address"));
            setResult(12, Task_intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client is stopped only if it is still running, because the listener may already have
        // stopped it.
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.stop();
        }
    }

    /**
     * Binds each Address row: the tag chooses the icon and label, and the last row hides its
     * padding view.
     */
    private class AddressAdapter extends CommonAdapter<Address> {

        public AddressAdapter(Context context, List<Address> datas, int layoutId) {
            super(context, datas, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, int position, Address address) {
            //设置标签
            if (TextUtils.equals("家", address.tag)) {
                holder.setImageResource(R.id.iv_tag, R.drawable.ico_task_addr_home);
                holder.setText(R.id.tv_label, "住址");
            } else if (TextUtils.equals("公司", address.tag)) {
                holder.setImageResource(R.id.iv_tag, R.drawable.ico_task_addr_domain);
                holder.setText(R.id.tv_label, address.tag);
            } else {
                holder.setImageResource(R.id.iv_tag, R.drawable.ico_task_addr_tag);
                holder.setText(R.id.tv_label, address.tag);
            }

            //处理最后一个item
            if (position == getCount() - 1) {
                holder.setVisible(R.id.padding, false);
            } else {
                holder.setVisible(R.id.padding, true);
            }
            //详细地址
            holder.setText(R.id.tv_address, address.detailAddress);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.block_add:
                // Same launch as the footer view, using REQUEST_ADDRESS.
                startActivityForResult(TaskNewAddressActivity.class, REQUEST_ADDRESS);
                break;
        }
    }

//    定位监听器
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // An exact match with the previous fix is taken as no movement and stops polling. The
            // text and curr_Location are still set from this fix.
            if (mLastLocation != null) {
                // Coordinates are compared with exact double equality, so any change at all counts
                // as movement.
                if (mLastLocation.getLatitude() == bdLocation
                        .getLatitude()
                        && mLastLocation.getLongitude() == bdLocation
                        .getLongitude()) {
                    Logger.d(getString(R.string.chat_geoIsSame));
                    mAddressTv.setText(bdLocation.getAddrStr());
                    curr_Location = bdLocation.getAddrStr();
                    mLocationClient.stop();
                    return;
                }
            }
            mLastLocation = bdLocation;
            mAddressTv.setText(bdLocation.getAddrStr());
            // Concatenating with "" turns a null address into the text "null" for the log.
            Log.i("address",bdLocation.getAddrStr()+"");
            curr_Location = bdLocation.getAddrStr();
        }
    }
}
