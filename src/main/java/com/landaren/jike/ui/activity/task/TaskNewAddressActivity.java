/*
 * Lets the user pick a province and a city from two spinners, type a tag and a detailed address,
 * and save it as a new address that is returned to the calling activity. initData loads the area
 * list, and then initSpinner wires the spinners so that mSelectedAreaName and mSelectedCityName
 * follow the user's choice. On confirm, addNewAddress geocodes the typed address. If that yields a
 * point, getDicAndStreetMessage reverse-looks it up for street and district and submits an
 * AddAddressRequest; if not, the user may confirm and getCityLocationAndAdd uses the city's own
 * point instead. The okhttp callbacks post their dialog and toast work back with runOnUiThread,
 * and the shared mProgressDialog is dismissed before each toast, alert or finish.
 */
package com.landaren.jike.ui.activity.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.landaren.jike.R;
import com.landaren.jike.base.BaseActivity;
import com.landaren.jike.di.ContextManager;
import com.landaren.jike.http.port.AccessListener;
import com.landaren.jike.manager.DialogManager;
import com.landaren.jike.model.Address;
import com.landaren.jike.model.Area;
import com.landaren.jike.model.GeoCode;
import com.landaren.jike.model.request.AddAddressRequest;
import com.landaren.jike.model.response.AddAddressResponse;
import com.landaren.jike.model.response.BaseResponse;
import com.landaren.jike.model.response.GetAddressDetilResponse;
import com.landaren.jike.model.response.GetBaiduAddressDetilResponse;
import com.landaren.jike.provider.UserProvider;
import com.landaren.jike.provider.port.IAddressProvider;
import com.landaren.jike.provider.port.IUserProvider;
import com.landaren.jike.ui.fragment.dialog.AreaPickDialog;
import com.landaren.jike.ui.fragment.dialog.ProgressDialog;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.util.PositionUtil;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.io.IOException;
import java.util.List;

/**
 * Screen state lives in fields shared by the UI callbacks and the network callbacks, so a save
 * flow reads mSelectedAreaName and mSelectedCityName as they are when each step runs, not as they
 * were when the button was pressed.
 */
public class TaskNewAddressActivity extends BaseActivity implements IAddressProvider, IUserProvider
{

    //intent extra key
    private static final String ADDRESS = "Address";


    private TextView mTitleTv;

    private EditText mTagEt;
    private List<Address> mAddresses;
    private MaterialSpinner mAreaSpinner;
    private MaterialSpinner mCitySpinner;
    private EditText mAddressDetailEt;

    /**
     * Name of the chosen city, set by the city spinner listener; null until a city is selected,
     * and sent as the city of the new address.
     */
    private String mSelectedCityName;
    /**
     * Province name of the chosen area; addNewAddress refuses to start while it is null, which
     * also covers the case where the area list never loaded.
     */
    private String mSelectedAreaName;

    private static final int TYPE_CITY = 0;
    private static final int TYPE_AREA = 1;

    /**
     * Area whose cityList backs the city spinner; the city listener indexes into it by spinner
     * position, so it must be replaced together with mCityAdapter.
     */
    private Area mSelectedArea;
    private AreaPickDialog.AreaAdapter mAreaAdapter;
    private AreaPickDialog.CityAdapter mCityAdapter;
    private DialogManager mDialogManager;
    /**
     * Progress dialog for the current save flow; it is reassigned each time one is shown, so the
     * callbacks dismiss whichever was shown last.
     */
    private ProgressDialog mProgressDialog;



    @Override
    protected void initView(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_task_new_address);

    }

    @Override
    protected void findViews()
    {

        mTagEt = (EditText) getViewById(R.id.et_tag);
        mTitleTv = (TextView) getViewById(R.id.publish);

        mCitySpinner = (MaterialSpinner) getViewById(R.id.spinner_city);
        mAreaSpinner = (MaterialSpinner) getViewById(R.id.spinner_area);
        mAddressDetailEt = (EditText) getViewById(R.id.et_address_detail);

    }

    @Override
    protected void setListeners()
    {
        getViewById(R.id.ib_back).setOnClickListener(this);
        getViewById(R.id.btn_ok).setOnClickListener(this);
        getViewById(R.id.btn_cancel).setOnClickListener(this);
        getViewById(R.id.tv1).setOnClickListener(this);


    }

    @Override
    protected void initData()
    {

        mTitleTv.setText(R.string.set_task_address);
        // Looked up by class from ContextManager and used here only to show progress dialogs.
        mDialogManager = ContextManager.getInstance().get(DialogManager.class);
        mUserProvider.getAllArea(new AccessListener()
        {
            @Override
            public void onResponse(String tag, BaseResponse response, Object model, VolleyError error)
            {
                Log.d(tag,tag);
                // The area request reports success with the string code "0"; any other code leaves
                // the spinners empty and shows a failure toast.
                if("0".equals(response.code))
                {
                    // Even on success the data is read from the static UserProvider.allArea rather
                    // than from the callback's model, so a null there leaves the spinners empty
                    // without any message.
                    if (UserProvider.allArea != null)
                    {
                        mAreaSpinner.setAdapter(mAreaAdapter = new AreaPickDialog.AreaAdapter(UserProvider.allArea.areas));
                        // Listeners are attached only after mAreaAdapter exists, because the area
                        // listener dereferences it and the city listener relies on the
                        // mSelectedArea that the area listener sets.
                        initSpinner();
                    }
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"获取地址失败",Toast.LENGTH_SHORT).show();
                }
            }
        });


    }


    private void initSpinner()
    {
        mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Position -1 is ignored so that a no-selection report does not index the adapter.
                if (position != -1)
                {
                    mSelectedArea = mAreaAdapter.getItem(position);
                    mSelectedAreaName = mSelectedArea.provinceName;
                    // Each area change builds a fresh CityAdapter from that area's cityList and
                    // asks for index 0, so the city spinner starts on the area's first city.
                    mCitySpinner.setAdapter(mCityAdapter = new AreaPickDialog.CityAdapter(mSelectedArea.cityList));
                    mCitySpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // With nothing selected, this falls back to the first area so the city spinner
                // still has a list; it assumes the area list is not empty.
                mSelectedArea = mAreaAdapter.getItem(0);
                mSelectedAreaName = mSelectedArea.provinceName;
                mCitySpinner.setAdapter(mCityAdapter = new AreaPickDialog.CityAdapter(mSelectedArea.cityList));
            }
        });


        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (position != -1)
                {
                    // Position maps straight into mSelectedArea.cityList, which lines up because
                    // mCityAdapter was built from that same list.
                    mSelectedCityName = mSelectedArea.cityList.get(position).cityName;
                }
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
                // Falls back to the first city of the current area.
                mSelectedCityName = mSelectedArea.cityList.get(0).cityName;
            }
        });
    }

    @Override
    public void onClick(View v)
    {

        // Back and cancel both leave through onBackPressed; only the OK button starts the save
        // flow.
        switch (v.getId())
        {
            case R.id.ib_back:
                onBackPressed();
                break;
            case R.id.btn_ok:
                addNewAddress();
                break;

            case R.id.btn_cancel:
                onBackPressed();
                break;
        }

    }

    private void test()
    {
        mAddressProvider.test();
    }

    GetAddressDetilResponse getAddressDetilResponse;

    GetBaiduAddressDetilResponse getBaiduAddressDetilResponse;

    /**
     * Final step of both save paths. It takes a point that has already passed through
     * gcj_To_Gps84, asks getBaiduAddressDetil for the address components around it, and submits
     * the new address with that street and district. Form fields are read again here, so any edits
     * made while the earlier request was in flight are what get saved.
     */
    private void getDicAndStreetMessage(final double lat,final double lon)
    {
        // The query location puts latitude first: lat 39.9 and lon 116.4 give "39.9,116.4", the
        // reverse of the "lon,lat" order parsed in addNewAddress.
        String location = "" + lat + "," + lon;
        final String  addressDetail = mAddressDetailEt.getText().toString().trim();
        final String tag = mTagEt.getText().toString().trim();
        //获取地址信息
        String city = "";
        // For these four municipalities the area itself is the city, so the area name is sent as
        // the city; every other area uses the chosen city name. The same rule is repeated in
        // addNewAddress and getCityLocationAndAdd and must be kept in step.
        if(mSelectedAreaName.equals("北京") || mSelectedAreaName.equals("上海") || mSelectedAreaName.equals("天津") || mSelectedAreaName.equals("重庆") )
        {
            city = mSelectedAreaName;
        }
        else
        {
            city = mSelectedCityName;
        }

        mAddressProvider.getBaiduAddressDetil(location, city, null, new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(TaskNewAddressActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {

                String str = response.body().string();
                Log.d("getDicAndStreetMessage",str);
                Gson gson =new Gson();
                getBaiduAddressDetilResponse=gson.fromJson(str,GetBaiduAddressDetilResponse.class);
                // This response reports success with the integer status 0, unlike the string "1"
                // checked for the geocode response.
                if(getBaiduAddressDetilResponse.status==0)
                {
                    // A success without addressComponent means no street or district could be
                    // resolved, so the user is told to check the detail text.
                    if(getBaiduAddressDetilResponse.result.addressComponent == null)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                Toast.makeText(getApplicationContext(),"添加地址失败!请检查所输入的详细地址",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else
                    {
                        // Street and district come from the reverse lookup, while city, province,
                        // detail text and tag come from the form; "0" and the coordinates fill the
                        // remaining fields in the order the constructor takes them.
                        AddAddressRequest request = new AddAddressRequest(mSelectedCityName,getBaiduAddressDetilResponse.result.addressComponent.street
                                ,addressDetail,getBaiduAddressDetilResponse.result.addressComponent.district,"0",lat,lon,mSelectedAreaName,tag);
                        mAddressProvider.addAddress(request,new AccessListener() {
                            @Override
                            public void onResponse(String tag, BaseResponse response,final Object model, VolleyError error) {
                                mProgressDialog.dismiss();
                                // On success the created Address and the typed detail text go back
                                // to the caller with result code 98, and the screen closes.
                                if("0".equals(response.code))
                                {
                                    Address address = ((AddAddressResponse) model).address;
                                    Toast.makeText(getApplicationContext(),"添加地址成功",Toast.LENGTH_SHORT).show();
                                    final Intent data = new Intent();
                                    data.putExtra(ADDRESS, address);
                                    data.putExtra("addressDetail",addressDetail);
                                    setResult(98, data);
                                    finish();
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(),"添加地址失败!",Toast.LENGTH_SHORT).show();
                                }

                            }
                        });
                    }
                }
                else
                {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            Toast.makeText(TaskNewAddressActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * First step of saving: geocodes the city plus the typed detail through getAddressDetil and,
     * on a hit, continues to getDicAndStreetMessage with the first match's coordinates.
     */
    private void addNewAddress(){
        // Null means no area has been selected yet, for instance because the list failed to load,
        // so nothing is sent and no progress dialog is shown.
        if (mSelectedAreaName == null)
        {
            Toast.makeText(getApplicationContext(),"获取地址失败",Toast.LENGTH_SHORT).show();
            return;
        }
        mProgressDialog = mDialogManager.showProgressDialog(this, "");
        final String addressDetail = mAddressDetailEt.getText().toString().trim();
        mTagEt.getText().toString().trim();
        String city = "";
        if(mSelectedAreaName.equals("北京") || mSelectedAreaName.equals("上海") || mSelectedAreaName.equals("天津") || mSelectedAreaName.equals("重庆") )
        {
            city = mSelectedAreaName;
        }
        else
        {
            city = mSelectedCityName;
        }
        mAddressProvider.getAddressDetil(city, addressDetail, new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(TaskNewAddressActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String str = response.body().string();
                Log.d("高德getAddressDetil",str);
                Gson gson =new Gson();
                getAddressDetilResponse=gson.fromJson(str,GetAddressDetilResponse.class);
                // This geocode response signals success with the string status "1"; a non-success
                // status and an empty geocodes list both lead to the same confirmation dialog.
                if(getAddressDetilResponse.status.equals("1"))
                {
                    //判断请求的有效性
                    if(getAddressDetilResponse.geocodes.size() >0)
                    {
                        GeoCode g=getAddressDetilResponse.geocodes.get(0);
                        // The location string is "lon,lat", so index 1 is latitude and index 0 is
                        // longitude: "116.4,39.9" gives lat "39.9" and lon "116.4".
                        String lat=g.location.split(",")[1];
                        String lon=g.location.split(",")[0];

                        // Only the first geocode is used; its point goes through gcj_To_Gps84
                        // before the reverse lookup.
                        Gps gps84 = PositionUtil.gcj_To_Gps84(Double.valueOf(lat), Double.valueOf(lon));
                        getDicAndStreetMessage(gps84.getWgLat(),gps84.getWgLon());

                    }
                    else
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgressDialog.dismiss();
                                // The progress dialog is dismissed before asking. Confirming falls
                                // back to the city's own location through getCityLocationAndAdd,
                                // while the negative button does nothing and leaves the form open
                                // for editing.
                                AlertDialog a = new AlertDialog.Builder(TaskNewAddressActivity.this)
                                        .setTitle("提示")
                                        .setMessage("请确认您输入的地址正确")
                                        .setPositiveButton("确认无误", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                getCityLocationAndAdd();

                                            }
                                        })
                                        .setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        })
                                        .create();
                                a.show();

                            }
                        });
                    }
                }
                else
                {
                    // A failed status is handled exactly like an empty result, letting the user
                    // either keep the address as typed or go back and change it.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressDialog.dismiss();
                            AlertDialog a = new AlertDialog.Builder(TaskNewAddressActivity.this)
                                    .setTitle("提示")
                                    .setMessage("请确认您输入的地址正确")
                                    .setPositiveButton("确认无误", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            getCityLocationAndAdd();
                                        }
                                    })
                                    .setNegativeButton("返回修改", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .create();
                            a.show();

                        }
                    });

                }
            }
        });
    }

    /**
     * Fallback for when the typed address cannot be geocoded: looks up the selected city's
     * location, passing no location and the city as both the second and third argument, then runs
     * the same getDicAndStreetMessage step with that point. It shows its own progress dialog
     * because the previous one was dismissed before the prompt.
     */
    private void getCityLocationAndAdd()
    {
        mProgressDialog = mDialogManager.showProgressDialog(this, "");
        String city = "";
        //区域和城市一样
        if(mSelectedAreaName.equals("北京") || mSelectedAreaName.equals("上海") || mSelectedAreaName.equals("天津") || mSelectedAreaName.equals("重庆") )
        {
            city = mSelectedAreaName;
        }
        else
        {
            city = mSelectedCityName;
        }
        mAddressProvider.getBaiduAddressDetil(null, city, city, new com.squareup.okhttp.Callback()
        {
            @Override
            public void onFailure(Request request, IOException e)
            {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        Toast.makeText(TaskNewAddressActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException
            {
                String str = response.body().string();
                Log.d("高德getCityLocationAndAdd",str);
                Gson gson =new Gson();
                // The reply is parsed into GetAddressDetilResponse, but only result.location with
                // its lat and lng is read here, not status or geocodes.
                getAddressDetilResponse=gson.fromJson(str,GetAddressDetilResponse.class);
                //判断请求的有效性
                if(getAddressDetilResponse.result.location != null)
                {
                    Gps gps84 = PositionUtil.gcj_To_Gps84(Double.valueOf(getAddressDetilResponse.result.location.lat), Double.valueOf(getAddressDetilResponse.result.location.lng));
                    getDicAndStreetMessage(gps84.getWgLat(),gps84.getWgLon());

                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mProgressDialog.dismiss();
                            Toast.makeText(TaskNewAddressActivity.this,"网络错误，请重试",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Holds the tv_address TextView found once in a row view, so it is not looked up again.
     */
    static class ViewHolder
    {
        TextView tv;

        public ViewHolder(View v)
        {
            tv = (TextView) v.findViewById(R.id.tv_address);
        }
    }


}
