/*
 * Shows a service's coverage area, reading all its inputs from the launching Intent: an area kind
 * number, optional start and end times, a city code, a city list with district codes, and a geo
 * point. onCreate reads the extras, binds the views and then fills them. The area kind picks one
 * of three panels: a remote country image (1), a city table built from LitePal City and District
 * lookups (2 and 6), or an AMap circle around the point with a reverse-geocoded place label (3 to
 * 5). The map is only obtained for kinds 3 to 5, and each lifecycle forward to the MapView checks
 * aMap, so other kinds never touch it.
 */
package com.landaren.jike.ui.servicedetail;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.adapter.server.ServiceAreaAdapter;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.global.District;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.ServiceDetailCityString;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.map.MapActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.FixListView;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * @desc 服务范围
 */
public class ServiceAreaActivity extends BaseActivity {
    /**
     * Intent extra keys; a launcher must use these exact names, because getIntentData reads only
     * these keys.
     */
    public static final String SERVICE_AREA_CITIES = "cities";
    public static final String SERVICE_AREA_GEO = "geo";
    public static final String SERVICE_AREA_CCODE = "ccode";
    public static final String SERVICE_AREA_END_TIME = "end_time";
    public static final String SERVICE_AREA_START_TIME = "start_time";
    /**
     * Area kind key; it is read as an int with default 0, and kind 0 leaves the screen as
     * inflated.
     */
    public static final String SERVICE_AREA_AREA = "area";
    private TextView tv_service_time_text;
    private TextView tv_service_time;
    private View view_divider_top;
    private ImageView iv_close;
    private LinearLayout ll_close;
    private RelativeLayout rl_country;
    private SimpleDraweeView sd_country;
    private RelativeLayout rl_city_map;
    private TextView tv_city_map;
    private TextView tvcity_map_provice;
    private MapView mMapView;
    /**
     * Set only by initMapView, so it also records whether the MapView is in use.
     */
    private AMap aMap;
    private Button btn_cover;
    private RelativeLayout rl_city_list;
    private FixListView mListView;
    private ServiceAreaAdapter mAdapter;

    /**
     * Cities for kind 6; each code is expected as a city code, a colon, then a flag, and
     * getCityData splits it on the colon.
     */
    private List<ServiceDetail.ServiceDetailCity> mCities;
    /**
     * Point for kinds 3 to 5; coordinates holds longitude at index 0 and latitude at index 1,
     * which is how the LatLng, LatLonPoint and MapActivity extras read it.
     */
    private Geo mGeo;
    private String mCcode;
    private String mEndTime;
    private String mStartTime;
    private int mArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_area);
        getIntentData();
        initView();
        initData();
        // aMap is non-null only for kinds 3 to 5, so the MapView lifecycle is forwarded only when
        // the map was set up; the same check guards each later callback.
        if (aMap != null) {
            mMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (aMap != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (aMap != null) {
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (aMap != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (aMap != null) {
            mMapView.onDestroy();
        }
    }

    /**
     * With no Intent every field stays null and mArea stays 0; absent extras also come back null.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            mCities = intent.getParcelableArrayListExtra(SERVICE_AREA_CITIES);
            mGeo = intent.getParcelableExtra(SERVICE_AREA_GEO);
            mCcode = intent.getStringExtra(SERVICE_AREA_CCODE);
            mEndTime = intent.getStringExtra(SERVICE_AREA_END_TIME);
            mStartTime = intent.getStringExtra(SERVICE_AREA_START_TIME);
            mArea = intent.getIntExtra(SERVICE_AREA_AREA, 0);
        }
    }

    /**
     * Must run after getIntentData, because the map setup and the cover button depend on mArea,
     * and before initData, which writes into these views and the adapter.
     */
    private void initView() {
        tv_service_time_text = (TextView) findViewById(R.id.tv_service_time_text);
        tv_service_time = (TextView) findViewById(R.id.tv_service_time);
        view_divider_top = findViewById(R.id.view_divider_top);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        ll_close = (LinearLayout) findViewById(R.id.ll_close);
        rl_country = (RelativeLayout) findViewById(R.id.rl_country);
        sd_country = (SimpleDraweeView) findViewById(R.id.sd_country);
        rl_city_map = (RelativeLayout) findViewById(R.id.rl_city_map);
        tv_city_map = (TextView) findViewById(R.id.tv_city_map);
        tvcity_map_provice = (TextView) findViewById(R.id.tvcity_map_provice);
        mMapView = (MapView) findViewById(R.id.map_view);
        btn_cover = (Button) findViewById(R.id.btn_cover);
        rl_city_list = (RelativeLayout) findViewById(R.id.rl_city_list);
        mListView = (FixListView) findViewById(R.id.lv_city);
        // One adapter serves both list kinds, 2 and 6.
        mAdapter = new ServiceAreaAdapter(mContext, R.layout.item_service_area);
        mListView.setAdapter(mAdapter);
        mListView.setFocusable(false);
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Only the map kinds get the tap-through to the full map and the map instance; for any
        // other kind aMap stays null.
        if (mArea == 3 || mArea ==4 || mArea == 5) {
            btn_cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MapActivity.class);
                    // MapActivity receives latitude from index 1 and longitude from index 0 of the
                    // geo coordinates.
                    intent.putExtra("Latitude", mGeo.coordinates[1]);
                    intent.putExtra("Longitude", mGeo.coordinates[0]);
                    mContext.startActivity(intent);
                }
            });
            // Keeps the map at a 1.6 width-to-height ratio. The listener removes itself after the
            // first pass; setting the height requests another layout, which would call it forever.
            mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    int width = mMapView.getWidth();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mMapView.getLayoutParams();
                    // Example: a map 1080 px wide gets a height of (int)(1080 / 1.6) = 675 px.
                    layoutParams.height = (int) (width / 1.6);
                    mMapView.setLayoutParams(layoutParams);
                    mMapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
            initMapView();
        }
    }

    /**
     * Obtains the map once and hides the zoom controls; because of the null check, repeat calls do
     * nothing.
     */
    private void initMapView() {
        if (aMap == null) {
            aMap = mMapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
        }
    }

    private void initData() {
        // Kind 0, the default when the extra is missing, skips everything.
        if (mArea != 0) {
            if (mStartTime != null && mEndTime != null) {
                // Each time string needs at least two characters, and its first two are shown in
                // bold. Example: start 0830 and end 1800 show as 0830~1800 with 08 and 18 in bold.
                String startTime1 = mStartTime.substring(0, 2);
                String startTime2 = mStartTime.substring(2);
                String endTime1 = mEndTime.substring(0, 2);
                String endTime2 = mEndTime.substring(2);
                Spanned spanned = Html.fromHtml("<b>" + startTime1 + "</b>" + startTime2 + "~<b>" + endTime1
                        + "</b>" + endTime2);
                tv_service_time.setText(spanned);
                tv_service_time.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                tv_service_time.setVisibility(View.GONE);
                tv_service_time_text.setVisibility(View.GONE);
                view_divider_top.setVisibility(View.GONE);
            }
            // A kind outside 1 to 6 sets up no panel.
            switch (mArea) {
                case 1:
                    rl_country.setVisibility(View.VISIBLE);
                    // The URL is the platform base plus the China map path, or plus the blank path
                    // when no map path is configured. A query string then asks for a 360 by 316 dp
                    // image, converted to pixels, at quality 30.
                    String url = AppConfig.getInstance().getPltUrl();
                    if (AppConfig.getInstance().getMapChinaUrl() != null) {
                        url += AppConfig.getInstance().getMapChinaUrl();
                    } else {
                        url += AppConfig.getInstance().getBlankUrl();
                    }
                    url += "?imageView/2/w/" + MetricUtil.getInstance().dp2px(360.0F) + "/h/" +
                            MetricUtil.getInstance().dp2px(316.0F) + "/q/30";
                    sd_country.setImageURI(Uri.parse(url));
                    break;
                case 2:
                    rl_city_list.setVisibility(View.VISIBLE);
                    // Kind 2 shows the single city of mCcode as covered whole.
                    ArrayList<ServiceDetailCityString> cityData1 = getCityAllData(mCcode);
                    mAdapter.putItems(cityData1);
                    break;
                case 3:
                    rl_city_map.setVisibility(View.VISIBLE);
                    // Kinds 3, 4 and 5 differ only in the circle radius in metres and the zoom
                    // level: 10000 at 11, 5000 at 12 and 3000 at 12.
                    setMapData(10000, 11);
                    break;
                case 4:
                    rl_city_map.setVisibility(View.VISIBLE);
                    setMapData(5000, 12);
                    break;
                case 5:
                    rl_city_map.setVisibility(View.VISIBLE);
                    setMapData(3000, 12);
                    break;
                case 6:
                    rl_city_list.setVisibility(View.VISIBLE);
                    // Kind 6 builds one row per city from the Intent list.
                    ArrayList<ServiceDetailCityString> cityData = getCityData(mCities);
                    mAdapter.putItems(cityData);
                    break;
            }
        }
    }

    /**
     * Needs aMap and mGeo, which are set only for kinds 3 to 5. Draws the circle, moves the camera
     * without animation to the point with zero tilt and a bearing of 30, then starts the reverse
     * geocode whose label ends with the radius in whole kilometres.
     */
    private void setMapData(int radius, int zoom) {
        LatLng startLatLng = new LatLng(mGeo.coordinates[1], mGeo.coordinates[0]);
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.radius(radius).center(startLatLng).fillColor(0x5236d5f5)
                .strokeWidth(MetricUtil.getInstance().dp2px(2.0F)).strokeColor(0xcc33c3eb);
        aMap.addCircle(circleOptions);
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(startLatLng, zoom, 0, 30));
        aMap.moveCamera(cameraUpdate);
        LatLonPoint lonPoint = new LatLonPoint(mGeo.coordinates[1], mGeo.coordinates[0]);
        // Integer division: a radius of 10000 puts 10 in the suffix and 3000 puts 3.
        getAddress(lonPoint, "附近 " + radius / 1000 + " 公里");
    }

    /**
     * Returns a header row followed by one row per city. The City table is matched on the part of
     * the code before the colon, and the city cell stays blank when no row matches.
     */
    private ArrayList<ServiceDetailCityString> getCityData(List<ServiceDetail.ServiceDetailCity> cities) {
        ArrayList<ServiceDetailCityString> list = new ArrayList<>();
        ServiceDetailCityString serviceDetailCityString = new ServiceDetailCityString();
        serviceDetailCityString.city = "城市";
        serviceDetailCityString.districts = "区域";
        list.add(serviceDetailCityString);

        if (cities != null && cities.size() >= 1) {
            for (int i = 0; i < cities.size(); i++) {
                ServiceDetailCityString cityString = new ServiceDetailCityString();
                cityString.city = "";
                cityString.districts = "";
                List<City> cities1 = DataSupport.where("ccode = ?", cities.get(i).code.split(":")[0]).find(City.class);
                if (cities1 != null && cities1.size() > 0) {
                    cityString.city = cities1.get(0).getName();
                }
                // The code must contain a colon. A flag of 1 after it marks the whole city; any
                // other flag lists the named districts.
                if (cities.get(i).code.split(":")[1].equals("1")) {
                    cityString.districts = "全城覆盖";
                    list.add(cityString);
                } else {
                    List<String> districts = cities.get(i).districts;
                    for (int i1 = 0; i1 < districts.size(); i1++) {
                        List<District> districts1 = DataSupport.where("dcode = ?", districts.get(i1)).find(District.class);
                        if (districts1 != null && districts1.size() > 0) {
                            // Names are joined with the separator and unknown district codes are
                            // skipped, so a city whose codes all miss gets an empty district cell.
                            // Example: two found districts A and B give A、 B.
                            cityString.districts += ((cityString.districts.isEmpty() ? "" : "、 ") + districts1.get(0).getName());
                        }
                    }
                    list.add(cityString);
                }
            }
            if (list.size() == 1) {
                list.get(0).districts = "全城覆盖";
            }
        }
        return list;
    }

    /**
     * Returns the header row plus at most one more row: the city matching ccode, marked as covered
     * whole. An unmatched code yields only the header.
     */
    private ArrayList<ServiceDetailCityString> getCityAllData(String ccode) {
        ArrayList<ServiceDetailCityString> list = new ArrayList<>();
        ServiceDetailCityString serviceDetailCityString = new ServiceDetailCityString();
        serviceDetailCityString.city = "城市";
        serviceDetailCityString.districts = "区域";
        list.add(serviceDetailCityString);
        String name;
        List<City> cities = DataSupport.where("ccode = ?", ccode).find(City.class);
        if (cities != null && cities.size() > 0) {
            ServiceDetailCityString serviceDetailCityString1 = new ServiceDetailCityString();
            name = cities.get(0).getName();
            serviceDetailCityString1.city = name;
            serviceDetailCityString1.districts = "全城覆盖";
            list.add(serviceDetailCityString1);
        }
        return list;
    }

    /**
     * Starts an asynchronous reverse geocode and writes the result into the map panel's two labels
     * when the callback arrives; mile is appended to the place name.
     */
    public void getAddress(final LatLonPoint latLonPoint, final String mile) {
        // 反向地理编码查询地址
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                // Only result code 1000 is handled as success; any other code, or a missing
                // address or formatted address, shows the failure snackbar.
                if (rCode == 1000) {
                    if (result != null && result.getRegeocodeAddress() != null
                            && result.getRegeocodeAddress().getFormatAddress() != null) {
                        RegeocodeAddress regeocodeAddress = result.getRegeocodeAddress();
                        String mProvince = regeocodeAddress.getProvince(); // 省
                        String mCity = regeocodeAddress.getCity(); // 市
                        String neighborhood = regeocodeAddress.getNeighborhood();
                        String building = regeocodeAddress.getBuilding();
                        String streeNumberA = regeocodeAddress.getStreetNumber().getStreet();
                        String streeNumberB = regeocodeAddress.getStreetNumber().getNumber();
                        tvcity_map_provice.setText(mProvince + ",  " + mCity);
                        // The label prefers the building name, then the neighbourhood, then street
                        // plus street number, each followed by the radius suffix.
                        if(!TextUtils.isEmpty(building)){
                            tv_city_map.setText(regeocodeAddress.getBuilding() + mile);
                        }else if(!TextUtils.isEmpty(neighborhood)){
                            tv_city_map.setText(regeocodeAddress.getNeighborhood() + mile);
                        }else {
                            tv_city_map.setText(streeNumberA + streeNumberB + mile);
                        }
                        Logger.i("build: " + regeocodeAddress.getNeighborhood());
                    } else {
                        SnackbarUtil.getInstance().make(mDecorView, "获取地址失败", 0);
                    }
                } else {
                    SnackbarUtil.getInstance().make(mDecorView, "获取地址失败", 0);
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
            }
        });
        // Searches within 200 of the point with the autonavi coordinate type; onGeocodeSearched is
        // left empty because only reverse lookups are issued here.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200.0F, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

}
