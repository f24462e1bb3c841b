/*
 * Builds and edits one service listing on a single screen: name, intro, description, photos, price
 * and unit or several priced types, visit way, area, city and time. The fragment reads its mode
 * and service id from its arguments, wires the pickers and input watchers in initView, and in edit
 * mode asks the presenter to load the service, which then pushes values back through the setter
 * callbacks. Pickers and presenter callbacks write the same code fields (way, area, city, start
 * and end time) that the publish button reads later. Create mode sends every field through
 * postService; edit mode sends only changed fields, compared with the loaded ServiceDetail,
 * through patchService. Rows of priced types live both in mServiceTypeList and as children of
 * ll_service_type, with list index i always at child index i + 1.
 */
package com.landaren.jike.ui.business.serve;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.server.ServiceImageAdapter;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Regions;
import com.landaren.jike.domain.business.model.ServiceTime;
import com.landaren.jike.domain.service.ServiceDetailRepository;
import com.landaren.jike.domain.service.local.ServiceDetailLocal;
import com.landaren.jike.domain.service.model.ServiceDetail;
import com.landaren.jike.domain.service.model.Sku;
import com.landaren.jike.domain.service.remote.ServiceDetailRemote;
import com.landaren.jike.presenter.business.CreateServicePresenter;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.util.MathUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.CityPickerView;
import com.landaren.jike.view.FixGridView;
import com.landaren.jike.view.ServiceAreaPickerView;
import com.landaren.jike.view.ServiceTimePickerView;
import com.landaren.jike.view.ServiceWayPickerView;
import com.landaren.jike.widget.AddServiceTypeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

/**
 * 独立的Fragment 负责创建服务
 */

public class CreateServiceFragment extends BaseFragment implements CreateServiceContract.View, AddServiceTypeView.OnDeleteServiceListener {
    /**
     * Argument key for the edit flag; newFragment writes it and initData reads it back.
     */
    public static final String EDIT_SERVICE = "edit_service";
    /**
     * Id of the service being edited; passed to getService, patchService and deleteService.
     */
    private String mSid;//服务id
    /**
     * Copy of the service as loaded, set by setServiceDetail; getPatchParasm diffs the screen
     * against it, so an edit can only be submitted after it has been set.
     */
    private ServiceDetail mServiceDetail;
    private CreateServiceContract.Presenter mPresenter;

    private EditText mServiceNameView;//服务名
    private EditText mServiceDescView;//服务简介
    private EditText mServiceContent;//服务内容
    private EditText mPriceView;//价格
    private EditText mInputUtil;//单位


    private TextView mMaxWordCountView;//服务内容最大字数限制文字
    private TextView mPublishService;//发布服务

    private RelativeLayout mServiceWay;//上门方式 相对布局
    private TextView mServiceWayText;//上门方式 文字
    private RelativeLayout mServiceTime;//服务时间
    private RelativeLayout mServiceArea;//上门范围
    private TextView mServiceTimeText;//服务时间
    private TextView mServiceAreaText;//上门范围
    private TextView mMenuView;//菜单按钮
    private FixGridView mPhotoGridView;//照片网格
    private ServiceImageAdapter mServiceImageAdapter;
    private ProgressDialog mProgressDialog;

    private LinearLayout ll_service_type;
    private RelativeLayout rl_add_service_type;
    private TextView tv_add_service_type_icon;
    private TextView tv_desc_limit;
    private TextView tv_service_name_limit;

    private ArrayList<String> mImages;//服务照片
    private int mSrcImagersCount;

    /**
     * Way code as used by selectWay: 1 visit, 2 in store, 3 online, 4 by mail; the default 0 maps
     * to an empty label.
     */
    private int mServiceWayCode = 0; //上门方式 默认不填 0
    /**
     * Area code as used by selectArea, 1 to 5; it only reaches the server when the way code is 1,
     * otherwise 1 is sent instead.
     */
    private int mServiceAreaCode = 1; //上门范围 默认全国 1
    private int mServiceTimeCode = 0; //上门时间
    private String mStartTime;
    private String mEndTime;

    private boolean mIsEdit = false;

    /**
     * Editable priced-type rows, in the same order as their views in ll_service_type, shifted by
     * one child.
     */
    ArrayList<AddServiceTypeView> mServiceTypeList = new ArrayList<>();
    /**
     * Server ids of type rows the user deleted; getPatchParasm sends each as a deletion entry.
     */
    ArrayList<String> mDeleteServiceType = new ArrayList<>();//要删除的模块
    /**
     * Next tag to give a type row; it only ever goes up, so no two rows in one view share a tag.
     */
    private int mServiceTypeTag = 0;

    /**
     * Empty string means no city chosen; it is cleared whenever an area other than 2 (whole city)
     * is picked.
     */
    private String mServiceCityCode = "";
    /**
     * Photo URLs the user confirmed for deletion, sent as rmimgs when patching.
     */
    private ArrayList<String> mDeletePhoto;
    //获取权限
    private int MY_PERMISSIONS_EXTERNAL = 111;//权限认证码
    private RelativeLayout mServiceCity;
    private TextView mServiceCityText;
    private CityPickerView mServiceCityPickerView;


    /**
     * Builds the fragment with its id and edit flag in the arguments, where initData picks them up
     * when the view is created.
     */
    public static CreateServiceFragment newFragment(String sid, boolean isEdit) {
        CreateServiceFragment createServiceFragment = new CreateServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("sid", sid);
        bundle.putBoolean(CreateServiceFragment.EDIT_SERVICE, isEdit);
        createServiceFragment.setArguments(bundle);
        return createServiceFragment;
    }


    private RelativeLayout rl_loading;
    public Typeface mTypeFace;
    private RelativeLayout rl_service_type_orginal;
    private View service_type_orginal_divider_one;
    private View service_type_orginal_divider_two;
    private List<Sku> mSkus = new ArrayList<>();
    private TextView mBackIcon;
    private TextView mTitleView;
    private ServiceAreaPickerView mServiceAreaPickerView;
    private ServiceWayPickerView mServiceWayPickerView;
    private ServiceTimePickerView mServiceTimePickerView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout is set here so the base class can inflate it; the presenter is then bound to
        // this fragment as its view.
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.create_service_fragment);

        mPresenter = new CreateServicePresenter(mContext,
                mActivity.mDecorView,
                ServiceDetailRepository.getInstance(
                        ServiceDetailRemote.getInstance(),
                        ServiceDetailLocal.getInstance()),
                this);
        mPresenter.initMap();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The presenter's subscriptions live only while the fragment is resumed; onPause undoes
        // them.
        mPresenter.subscribe();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from the image selector, started with request code 103 in startPhoto, are handed
        // to the presenter.
        mPresenter.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only the request made by checkPermissions is handled here; it asks for read then write
        // storage, so the check expects that order in both arrays.
        if (requestCode == MY_PERMISSIONS_EXTERNAL) {
            if (grantResults.length > 0
                    && permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Free photo slots out of 12: the grid count minus one item that is not a photo,
                // e.g. 4 grid items leave 12 - 3 = 9.
                int count = 12 - (mServiceImageAdapter.getCount() - 1);
                mPresenter.addPhoto(mIsEdit, count);

            } else {
                // Either permission refused leaves the picker closed and only shows a hint.
                SnackbarUtil.getInstance().make(mActivity.mDecorView, "请开启读写权限", 0);
            }

        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // initData must run first, because the title and publish text below depend on the edit
        // flag it reads.
        initData();
        // Rows, deletions and SKUs start empty so the list-to-child mapping matches the freshly
        // inflated layout.
        mServiceTypeList.clear();
        mDeleteServiceType.clear();
        mSkus.clear();

        //初始化标题
        RelativeLayout titleView = (RelativeLayout) view.findViewById(R.id.create_service);
        //初始化标题头
        if (mIsEdit) {
            // setMenuTitle calls setNormalTitle, so either branch sets mTypeFace before the
            // add-type icon and new rows use it.
            setMenuTitle(titleView, "编辑服务", R.menu.menu_delect_service);
        } else {
            setNormalTitle(titleView, "添加服务");
            mMenuView = (TextView) titleView.findViewById(R.id.menu_button);
            mMenuView.setVisibility(View.GONE);
        }


        mServiceNameView = (EditText) view.findViewById(R.id.service_name);
        mServiceDescView = (EditText) view.findViewById(R.id.service_desc);

        tv_service_name_limit = (TextView) view.findViewById(R.id.tv_service_name_limit);
        tv_desc_limit = (TextView) view.findViewById(R.id.tv_desc_limit);

        mMaxWordCountView = (TextView) view.findViewById(R.id.max_word_count);
        mServiceContent = (EditText) view.findViewById(R.id.service_content);

        mPhotoGridView = (FixGridView) view.findViewById(R.id.service_photos);
        mPriceView = (EditText) view.findViewById(R.id.input_price);
        mInputUtil = (EditText) view.findViewById(R.id.input_unit);
        mServiceWay = (RelativeLayout) view.findViewById(R.id.service_way);
        mServiceArea = (RelativeLayout) view.findViewById(R.id.service_area);
        mServiceTime = (RelativeLayout) view.findViewById(R.id.service_time);
        mPublishService = (TextView) view.findViewById(R.id.publish_service);
        mServiceWayText = (TextView) view.findViewById(R.id.service_way_text);
        mServiceAreaText = (TextView) view.findViewById(R.id.service_area_text);
        mServiceTimeText = (TextView) view.findViewById(R.id.service_time_text);
        ll_service_type = (LinearLayout) view.findViewById(R.id.ll_service_type);
        rl_add_service_type = (RelativeLayout) view.findViewById(R.id.rl_add_service_type);
        rl_service_type_orginal = (RelativeLayout) view.findViewById(R.id.rl_service_type_orginal);

        service_type_orginal_divider_one = view.findViewById(R.id.service_type_orginal_divider_one);
        service_type_orginal_divider_two = view.findViewById(R.id.service_type_orginal_divider_two);

        tv_add_service_type_icon = (TextView) view.findViewById(R.id.tv_add_type_icon);
        tv_add_service_type_icon.setTypeface(mTypeFace);

        rl_loading = (RelativeLayout) view.findViewById(R.id.rl_loading);
        mServiceCity = (RelativeLayout) view.findViewById(R.id.service_city);
        mServiceCityText = (TextView) view.findViewById(R.id.service_city_text);
        // In edit mode the publish button reads as a change action.
        if (isEdit()) {
            mPublishService.setText("更改");
        }

        //设置服务照片适配器
        mServiceImageAdapter = new ServiceImageAdapter(mContext, R.layout.service_image_item);
        mPhotoGridView.setAdapter(mServiceImageAdapter);
        //生产进度框
        mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage("图片正在上传中");
        mProgressDialog.setIndeterminate(true);//设置进度条是否为不明确
        mProgressDialog.setCancelable(false);//设置进度条是否可以按退回键取消
        //设置上门方式选择
        initServiceWay();

        initServiceArea();
        initServiceTime();
        initServiceCity();
        // The length caps here match the n/10 and n/20 counters updated by the watchers at the end
        // of this method.
        mServiceNameView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        mServiceDescView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        ArrayList<String> datas = new ArrayList<>();
        mServiceImageAdapter.putItems(datas);
        //添加Item点击事件
        mPhotoGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String photoUrl = (String) parent.getItemAtPosition(position);
                // The add tile opens the selector only once both storage permissions are held;
                // otherwise checkPermissions starts the request and onRequestPermissionsResult
                // resumes the flow.
                if (photoUrl.startsWith("res://")) {
                    if (checkPermissions()) {
                        int count = 12 - (mServiceImageAdapter.getCount() - 1);
                        mPresenter.addPhoto(mIsEdit, count);
                    }
                } else {
                    //弹出询问是否要删除对话框
                    AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                            .setMessage("删除这张图片？")
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //DoNothing
                                }
                            })
                            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mPresenter.onDeletePhoto(photoUrl);
                                    // The URL is recorded so a later patch can tell the server to
                                    // drop it.
                                    mDeletePhoto.add(photoUrl);
                                }
                            }).create();
                    alertDialog.show();
                }
            }
        });

        //添加服务点击事件
        mPublishService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsEdit) {
                    // A null map means a check failed and a snackbar was already shown, so nothing
                    // is sent.
                    HashMap<String, Object> PatchServiceMap = getPatchParasm();
                    if (PatchServiceMap != null) {
                        mPresenter.patchService(mSid, PatchServiceMap);
                    }
                } else {
                    String name = mServiceNameView.getText().toString();
                    String intro = mServiceDescView.getText().toString();
                    String detail = mServiceContent.getText().toString();
                    String price = mPriceView.getText().toString();
                    String util = mInputUtil.getText().toString();

                    ServiceTime serviceTime = new ServiceTime();
                    serviceTime.from = mStartTime;
                    serviceTime.to = mEndTime;

                    // Area only matters for visit-type service (way 1); any other way sends 1, the
                    // nationwide code.
                    int area = mServiceWayCode == 1 ? mServiceAreaCode : 1;
                    ArrayList<Integer> mode = new ArrayList<>();
                    mode.add(mServiceWayCode);
                    ArrayList<Sku> skus = null;
                    if (mServiceTypeList.size() > 0) {
                        skus = new ArrayList<>();
                        // Each row is asked for its data; the first row that yields null stops the
                        // whole submit with nothing sent, and each row's data is fetched a second
                        // time when it is added.
                        for (int i = 0; i < mServiceTypeList.size(); i++) {

                            if (mServiceTypeList.get(i).getCreateData(true) == null) {
                                return;
                            } else {

                                skus.add(mServiceTypeList.get(i).getCreateData(true));
                            }

                        }

                    }
                    // skus stays null when there are no type rows, in which case the single price
                    // and unit fields carry the pricing.
                    mPresenter.postService(name, detail, intro, price, util, serviceTime, area, mode, skus, mServiceCityCode);

                }


            }
        });

        //文本输入监听
        mPriceView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two decimals: for 12.345 the dot is at 2 and 6 - 1 - 2 = 3 > 2, so
                // it becomes 12.34. Each setText runs this watcher again on the new text.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mPriceView.setText(s);
                        mPriceView.setSelection(s.length());
                    }
                }
                // A lone dot becomes 0. with the cursor after it.
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mPriceView.setText(s);
                    mPriceView.setSelection(2);
                }

                // A leading zero may only be followed by a dot: 05 becomes 0 and the method stops.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mPriceView.setText(s.subSequence(0, 1));
                        mPriceView.setSelection(1);
                        return;
                    }
                } else {
                    // The whole part is capped at 4 digits by keeping the first four characters of
                    // the full text, so 12345 becomes 1234 and 12345.6 also becomes 1234, losing
                    // its fraction.
                    String[] amountArr = s.toString().split("\\.");
                    if (amountArr != null && amountArr[0] != null && !"".equals(amountArr[0])) {
                        if (amountArr[0].length() > 4 || Integer.parseInt(amountArr[0]) >= 10000) {
                            s = s.toString().substring(0, 4);
                            mPriceView.setText(s);
                            mPriceView.setSelection(s.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        // In edit mode the loading cover stays until the presenter calls loadComplete; in create
        // mode there is nothing to load.
        if (mIsEdit) {
            mPresenter.getService(mSid);
        } else {
            rl_loading.setVisibility(View.GONE);
        }

        rl_add_service_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a type row replaces the single price and unit row and its dividers.
                if (rl_service_type_orginal.getVisibility() == View.VISIBLE) {
                    rl_service_type_orginal.setVisibility(View.GONE);
                    service_type_orginal_divider_one.setVisibility(View.GONE);
                    service_type_orginal_divider_two.setVisibility(View.GONE);
                }
                // A new row is added only when there are none yet or the last row yields data, so
                // empty rows cannot pile up.
                if (mServiceTypeList.size() == 0 || mServiceTypeList.get(mServiceTypeList.size() - 1).getCreateData(true) != null) {
                    AddServiceTypeView addServiceTypeView = new AddServiceTypeView(mContext, mTypeFace);
                    addServiceTypeView.setOnDeleteServiceListener(CreateServiceFragment.this);
                    // The tag is unique for each row created. onDelete looks rows up by
                    // this tag.
                    addServiceTypeView.setTag(mServiceTypeTag++);
                    // Child index size + 1 puts the row after the existing rows and keeps row i at
                    // child i + 1, which onDelete and deleteServiceSku rely on.
                    ll_service_type.addView(addServiceTypeView.initView(), mServiceTypeList.size() + 1);
                    mServiceTypeList.add(addServiceTypeView);
                }

            }
        });

        mServiceNameView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mServiceNameView.getText() != null) {
                    tv_service_name_limit.setText(mServiceNameView.getText().length() + "/10");
                }
            }
        });
        mServiceDescView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mServiceDescView.getText() != null) {

                    tv_desc_limit.setText(mServiceDescView.getText().length() + "/20");
                }
            }
        });


    }

    /**
     * Reads the service id and edit flag from the arguments, and creates the deleted-photo list
     * that the grid's delete dialog writes to.
     */
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mSid = bundle.getString("sid");
            mIsEdit = bundle.getBoolean(EDIT_SERVICE);
        }
        mDeletePhoto = new ArrayList<String>();

    }

    @Override
    public void startPhoto(@NonNull ArrayList<String> paths, int count) {
        // Selector limit: 12 stays 12; otherwise the free slots plus the paths passed in, which
        // open already selected, e.g. 9 free with 3 passed gives 12.
        int finishCount;
        if (count == 12) {
            finishCount = count;
        } else
            finishCount = count + paths.size();
        MultiImageSelector.create(mContext)
                .showCamera(true)
                .count(finishCount)
                .multi()
                .origin(paths)
                .start(this, 103);
    }

    @Override
    public boolean isEdit() {
        return mIsEdit;
    }

    @Override
    public void addItems(@NonNull List<String> photos) {
        // Server photos kept in mImages come first and the new photos follow, so the first
        // mSrcImagersCount items are the server's.
        ArrayList<String> allImages = new ArrayList<String>();
        allImages.clear();
        if (mImages != null && mImages.size() > 0) {
            allImages.addAll(mImages);
        }
        allImages.addAll(photos);
        mServiceImageAdapter.putItems(allImages);

    }

    @Override
    public void putItems(@NonNull List<String> photos) {
        mServiceImageAdapter.putItems(photos);

    }

    @Override
    public void setName(@NonNull String name) {

        mServiceNameView.setText(name);
    }

    @Override
    public void setSubtitle(@NonNull String subtitle) {

        mServiceDescView.setText(subtitle);

    }

    @Override
    public void setDetail(@NonNull String detail) {

        mServiceContent.setText(detail);
    }

    @Override
    public void setImages(@NonNull ArrayList<String> images) {
        // Keeps its own copy of the server photo list and counts it; getEditPhotoIndex and
        // remotePhoto use this count.
        mImages = new ArrayList<>();
        mImages.addAll(images);
        mServiceImageAdapter.putItems(images);
        mSrcImagersCount = mImages.size();

    }

    @Override
    public void setPrice(@NonNull String price) {
        mPriceView.setText(price);


    }

    @Override
    public void setUtil(@NonNull String util) {

        mInputUtil.setText(util);


    }

    @Override
    public void setServiceWay(int way) {
        mServiceWayCode = way;
        // The label comes from selectWay, and the picker is moved to the same way so reopening it
        // shows the loaded value.
        String text = selectWay(way);
        mServiceWayText.setText(text);
        mServiceWayPickerView.setWay(way);
    }

    @Override
    public void setServiceArea(int area) {
        mServiceAreaCode = area;
        String text = selectArea(area);
        mServiceAreaText.setText(text);
        // The area row is shown here whatever the way code is, unlike the way picker, which hides
        // it for ways other than 1.
        mServiceArea.setVisibility(View.VISIBLE);
        mServiceAreaPickerView.setArea(area);
    }

    @Override
    public void setServiceCity(String ccode) {
        mServiceCity.setVisibility(View.VISIBLE);
        mServiceCityCode = ccode;
        // The label is built from the city row matching ccode and the region whose pcode is the
        // first two characters of ccode, e.g. province name then city name; if either lookup is
        // empty the text is left unchanged.
        List<City> cities = City.where("ccode = ?", ccode).find(City.class);
        List<Regions> regionses = Regions.where("pcode = ?", ccode.substring(0, 2)).find(Regions.class);
        if (cities != null && cities.size() > 0) {
            if (regionses != null && regionses.size() > 0) {
                mServiceCityText.setText(regionses.get(0).getName() + " " + cities.get(0).getName());
            }
        }
    }

    @Override
    public void setCityAndPorvice(String province, String city, String ccode) {
        // Only fills an empty city label, so a city already set by setServiceCity or the picker is
        // not replaced.
        if (mServiceCityText.getText().toString().equals("")) {
            mServiceCityText.setText(province + " " + city);
            mServiceCityCode = ccode;
            mServiceCityPickerView.setCityPoint(ccode);
        }

    }


    @Override
    public void setServiceTime(String startTime, String endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        mServiceTimeText.setText(startTime + "~" + endTime);
        // Moves the time picker to the loaded range so it opens on it.
        mServiceTimePickerView.setGender(startTime, endTime);

    }

    @Override
    public void setServiceDetail(ServiceDetail serviceDetail) {
        mServiceDetail = serviceDetail;
    }

    @Override
    public void remotePhoto(String photo) {
        // Only photos that came from the server are in mImages; removing one lowers the count so
        // the split between server and new photos stays right.
        if (mImages != null && mImages.contains(photo)) {
            mImages.remove(photo);
            // Kept in step with the grid so getEditPhotoIndex shrinks with each removed server photo.
            mSrcImagersCount--;
        }
        // Removed from the grid whether it was a server or a newly added photo.
        mServiceImageAdapter.removeItem(photo);

    }

    @Override
    public void showArea() {
        mServiceArea.setVisibility(View.VISIBLE);
    }

    @Override
    public void finishActivity() {
        ((MyServicesActivity) mActivity).turnToMyService();
    }

    @Override
    public void showProgress() {
        mProgressDialog.show();
    }

    @Override
    public void dismissProgress() {

        mProgressDialog.dismiss();
    }

    @Override
    public void disTitleBack() {
        // With the listener removed, the back icon does nothing until enTitleBack restores it.
        mBackIcon.setOnClickListener(null);
    }

    @Override
    public void enTitleBack() {
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyServicesActivity) mActivity).turnToMyService();
            }
        });
    }

    @Override
    public void setServiceType(List<Sku> skus) {
        mSkus = skus;
        // A non-null list replaces the single price row with one filled row per SKU, and the
        // single price and unit fields are cleared; null leaves the screen as it is.
        if (skus != null) {
            rl_service_type_orginal.setVisibility(View.GONE);
            service_type_orginal_divider_one.setVisibility(View.GONE);
            service_type_orginal_divider_two.setVisibility(View.GONE);
            for (int i = 0; i < skus.size(); i++) {
                Sku sku = skus.get(i);
                AddServiceTypeView addServiceTypeView = new AddServiceTypeView(mContext, mTypeFace);
                addServiceTypeView.setOnDeleteServiceListener(this);
                addServiceTypeView.setTag(mServiceTypeTag++);
                ll_service_type.addView(addServiceTypeView.initView(), mServiceTypeList.size() + 1);
                mServiceTypeList.add(addServiceTypeView);
                addServiceTypeView.setDate(sku);
            }
            mPriceView.setText("");
            mInputUtil.setText("");

        }

    }

    @Override
    public void deleteServiceSku(String id) {

        // Rows are matched by the id in their current data; a match is removed both from the list
        // and from child i + 1.
        for (int i = 0; i < mServiceTypeList.size(); i++) {
            AddServiceTypeView typeView = mServiceTypeList.get(i);
            Sku skuData = typeView.getUpdateData(false);
            if (skuData.id.equals(id)) {
                mServiceTypeList.remove(i);
                ll_service_type.removeViewAt(i + 1);
            }
        }
        // With no rows left, the single price and unit row comes back.
        if (mServiceTypeList.size() == 0) {
            rl_service_type_orginal.setVisibility(View.VISIBLE);
            service_type_orginal_divider_one.setVisibility(View.VISIBLE);
            service_type_orginal_divider_two.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadComplete() {
        rl_loading.setVisibility(View.GONE);
    }

    @Override
    public int getEditPhotoIndex() {
        // In edit mode this is the count of server photos still shown, e.g. 3 loaded with 1
        // removed gives 2; in create mode it is -1.
        return mIsEdit ? mSrcImagersCount : -1;
    }


    @Override
    public void setPresenter(@NonNull CreateServiceContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Builds the way picker and opens it from both the row and its text; choosing way 1 shows the
     * area row, any other way hides it.
     */
    public void initServiceWay() {
        mServiceWayPickerView = new ServiceWayPickerView(mContext);
        mServiceWayPickerView.createPick();
        mServiceWayPickerView.setOnoptionsSelectListener(new ServiceWayPickerView.OnoptionsSelectListener() {
            @Override
            public void optionSelectListenter(String way, int wayCode) {
                mServiceWayText.setText(way);
                mServiceWayCode = wayCode;
                if (mServiceWayCode == 1) {
                    mServiceArea.setVisibility(View.VISIBLE);
                } else {
                    mServiceArea.setVisibility(View.GONE);
                }
            }
        });
        mServiceWay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceWayPickerView.show();
            }
        });
        mServiceWayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceWayPickerView.show();
            }
        });
    }

    /**
     * Builds the area picker; code 2 (whole city) shows the city row, any other code hides it and
     * clears the chosen city code.
     */
    public void initServiceArea() {
        mServiceAreaPickerView = new ServiceAreaPickerView(mContext);
        mServiceAreaPickerView.createPick();
        mServiceAreaPickerView.setOnoptionsSelectListener(new ServiceAreaPickerView.OnoptionsSelectListener() {
            @Override
            public void optionSelectListenter(String area, int areaCode) {
                mServiceAreaText.setText(area);
                mServiceAreaCode = areaCode;
                if (areaCode == 2) {
                    mServiceCity.setVisibility(View.VISIBLE);
                } else {
                    mServiceCity.setVisibility(View.GONE);
                    mServiceCityCode = "";
                }
            }
        });

        mServiceAreaText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceAreaPickerView.show();
            }
        });
        mServiceArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceAreaPickerView.show();
            }
        });

    }

    /**
     * Builds the city picker; both the row and its text reopen it on the current city when one is
     * set.
     */
    public void initServiceCity() {
        mServiceCityPickerView = new CityPickerView(mContext);

        mServiceCityPickerView.createPick();
        mServiceCityPickerView.setOnSelectCity(new CityPickerView.OnSelectCityListenter() {
            @Override
            public void selectCity(String name, String pcode, String ccode) {
                mServiceCityCode = ccode;
                mServiceCityText.setText(name);

            }
        });

        mServiceCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mServiceCityCode.equals("")) {
                    mServiceCityPickerView.setCityPoint(mServiceCityCode);
                }
                mServiceCityPickerView.show();
            }
        });
        mServiceCityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mServiceCityCode.equals("")) {
                    mServiceCityPickerView.setCityPoint(mServiceCityCode);
                }
                mServiceCityPickerView.show();
            }
        });


    }

    /**
     * Builds the time picker; a selection stores both ends and shows them as from~to.
     */
    public void initServiceTime() {

        mServiceTimePickerView = new ServiceTimePickerView(mContext);

        mServiceTimePickerView.createPick();
        mServiceTimePickerView.setOnoptionsSelectListener(new ServiceTimePickerView.OnoptionsSelectListener() {

            @Override
            public void optionSelectListenter(String from, String to) {

                mStartTime = from;
                mEndTime = to;
                mServiceTimeText.setText(mStartTime + "~" + mEndTime);
            }
        });

        mServiceTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceTimePickerView.show();

            }
        });
        mServiceTimeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mServiceTimePickerView.show();

            }
        });
    }

    /**
     * 初始化返回和添加标志
     */
    @Override
    public void setNormalTitle(ViewGroup titleView, String title) {
        mBackIcon = (TextView) titleView.findViewById(R.id.back_button);
        mTitleView = (TextView) titleView.findViewById(R.id.title_text);
        // Loads the icon font that the back icon, menu icon, add-type icon and type rows draw
        // with.
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mBackIcon.setTypeface(mTypeFace);
        mTitleView.setText(title);

        // Back returns the host activity to its service list; disTitleBack and enTitleBack remove
        // and restore this same action.
        mBackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MyServicesActivity) mActivity).turnToMyService();
            }
        });
    }

    /**
     * 初始化标题，带单个menu的
     *
     * @param menuLayout menu的layout的资源id
     */
    public void setMenuTitle(ViewGroup titleView, String title, int menuLayout) {
        // Reuses the plain title setup, then adds a menu button with a popup built from
        // menuLayout.
        setNormalTitle(titleView, title);
        mMenuView = (TextView) titleView.findViewById(R.id.menu_button);
        mMenuView.setTypeface(mTypeFace);
        final PopupMenu popupMenu = new PopupMenu(mContext, mMenuView);
        popupMenu.inflate(menuLayout);
        mMenuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupMenu.show();
            }
        });
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Any menu item asks the presenter to delete this service.
                mPresenter.deleteService(mSid);
                return false;
            }
        });

    }


    /**
     * Builds the patch body for an edit by comparing each field on screen with mServiceDetail and
     * adding only the changed ones. Each required field that is empty shows a snackbar and makes
     * it return null, and checks run in screen order, so only the first problem is reported.
     */
    public HashMap<String, Object> getPatchParasm() {
        HashMap<String, Object> params = new HashMap<>();


        String name = mServiceDetail.name;
        String subtitle = mServiceDetail.subtitle;
        String detail = mServiceDetail.details;
        String price = mServiceDetail.price;
        String unit = mServiceDetail.unit;
        List<Integer> serviceWay = mServiceDetail.mode;
        int area = mServiceDetail.area;
        String ccode = mServiceDetail.ccode;
        ServiceDetail.TimeBean timeBean = mServiceDetail.time;


        //文本检查
        String nameNow = mServiceNameView.getText().toString();
        if (nameNow != null && !"".equals(nameNow)) {
            if (!nameNow.equals(name)) {
                params.put("name", nameNow);
            }
        } else {
            SnackbarUtil.getInstance().make(mActivity.mDecorView, "请输入服务名", 0);
            return null;
        }
        String subtitleNow = mServiceDescView.getText().toString();
        if (subtitleNow != null && !"".equals(subtitleNow)) {
            if (!subtitleNow.equals(subtitle)) {
                params.put("subtitle", subtitleNow);
            }
        } else {
            SnackbarUtil.getInstance().make(mActivity.mDecorView, "请输入服务简介", 0);
            return null;
        }
        String detailNow = mServiceContent.getText().toString();
        if (detailNow != null && !"".equals(detailNow)) {
            if (!detailNow.equals(detail)) {
                params.put("details", detailNow);
            }
        } else {
            SnackbarUtil.getInstance().make(mActivity.mDecorView, "请输入服务描述", 0);
            return null;
        }
        // The way is compared only when the loaded mode list has an entry; it is sent as a
        // one-item list, as in create mode.
        if (serviceWay != null && serviceWay.size() > 0) {
            int wayInt = (int) serviceWay.get(0);
            if (wayInt != mServiceWayCode) {
                ArrayList<Integer> Integers = new ArrayList<>();
                Integers.add(mServiceWayCode);
                params.put("mode", Integers);
            }

        }
        // Same rule as in create mode: area follows the picker only for visit-type service (way
        // 1), otherwise 1.
        int areaNow = mServiceWayCode == 1 ? mServiceAreaCode : 1;
        if (area != areaNow) {
            params.put("area", areaNow);
        }

        // Whole-city area needs a city; a chosen city is sent only if it differs from the loaded
        // ccode.
        if (areaNow == 2) {
            if (mServiceCityCode.equals("")) {
                SnackbarUtil.getInstance().make(mActivity.mDecorView, "请选择服务城市", 0);
                return null;
            } else {
                if (!mServiceCityCode.equals(ccode)) {
                    params.put("ccode", mServiceCityCode);
                }
            }
        }


        // Time is compared only when the loaded time has both ends; either end differing sends
        // both current ends.
        if (timeBean != null) {
            if (timeBean.from != null && timeBean.to != null) {
                if (!timeBean.from.equals(mStartTime) || !timeBean.to.equals(mEndTime)) {
                    ServiceTime serviceTime = new ServiceTime();
                    serviceTime.from = mStartTime;
                    serviceTime.to = mEndTime;
                    params.put("time", serviceTime);
                }
            }
        }


        // A count of 1 means only the add tile is left, so at least one photo is required.
        if (mServiceImageAdapter.getCount() == 1) {
            SnackbarUtil.getInstance().make(mActivity.mDecorView, "请选择图片", 0);
            return null;
        } else {
            if (mDeletePhoto != null && mDeletePhoto.size() > 0) {
                params.put("rmimgs", mDeletePhoto);
            }

        }
        List<HashMap<String, Object>> skus = new ArrayList<>();
        // Each deleted type row is sent as its id with _del set to 1.
        if (mDeleteServiceType.size() > 0) {
            for (int i = 0; i < mDeleteServiceType.size(); i++) {
                HashMap<String, Object> param = new HashMap<>();
                param.put("id", mDeleteServiceType.get(i));
                param.put("_del", 1);
                skus.add(param);
            }
        }
        //添加模块
        if (mServiceTypeList.size() > 0) {
            for (int i = 0; i < mServiceTypeList.size(); i++) {
                AddServiceTypeView typeView = mServiceTypeList.get(i);
                // Rows report through isUpdate whether they need sending; one that yields null
                // data aborts the patch.
                if (typeView.isUpdate()) {
                    if (typeView.getUpdateData(true) == null) {
                        return null;
                    } else {
                        Sku sku = typeView.getUpdateData(true);
                        HashMap<String, Object> param = new HashMap<>();
                        param.put("name", sku.name);
                        param.put("price", sku.price);
                        param.put("unit", sku.unit);
                        // Rows without an id are sent without one; rows loaded from the server
                        // carry theirs.
                        if (sku.id != null) {
                            param.put("id", sku.id);
                        }
                        skus.add(param);
                    }
                }

            }
        } else {
            // Without type rows the single price is required and compared in cents: MathUtil's
            // double times 100, rounded, e.g. 12.5 gives 1250, compared as text with the loaded
            // price.
            String price1 = mPriceView.getText().toString();
            if (price1 != null && !"".equals(price1)) {
                double aDouble = MathUtil.calculateAmount(price1);
                int allMoney = (int) Math.round(aDouble * 100);
                String s = allMoney + "";
                if (!s.equals(price)) {
                    params.put("price", allMoney);
                }
            } else {
                SnackbarUtil.getInstance().make(mActivity.mDecorView, "请输入价格", 0);
                return null;
            }


            String unitNow = mInputUtil.getText().toString();
            if (unitNow != null && !"".equals(unitNow)) {
                if (!unitNow.equals(unit)) {
                    params.put("unit", unitNow);
                }
            } else {
                SnackbarUtil.getInstance().make(mActivity.mDecorView, "请输入单位", 0);
                return null;
            }
        }
        // The skus key is left out when nothing was deleted and no row needs sending.
        if (skus.size() > 0) {
            params.put("skus", skus);
        }

        return params;
    }

    /**
     * Maps an area code to its label; codes other than 1 to 5 give an empty string.
     */
    public String selectArea(int areaCode) {
        String s = "";
        switch (areaCode) {
            case 1:
                s = "全国";
                break;
            case 2:
                s = "全城";
                break;
            case 3:
                s = "附近10公里内";
                break;
            case 4:
                s = "附近5公里内";
                break;
            case 5:
                s = "附近3公里内";
                break;

        }

        return s;
    }

    /**
     * Maps a way code to its label; codes other than 1 to 4, including the default 0, give an
     * empty string.
     */
    public String selectWay(int wayCode) {
        String s = "";
        switch (wayCode) {
            case 1:
                s = "上门";
                break;
            case 2:
                s = "到店";
                break;
            case 3:
                s = "在线";
                break;
            case 4:
                s = "邮寄";
                break;

        }

        return s;
    }

    /**
     * Returns true only when both storage permissions are already held; otherwise it starts a
     * request and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkPermissions() {


        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //权限还没有授予，需要在这里写申请权限的代码
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mActivity, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                        .setMessage("是否允许读取文件")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        MY_PERMISSIONS_EXTERNAL);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //不写东西，就是点击无响应
                            }
                        })
                        .create();
                alertDialog.show();
            } else {

                //进行权限请求
                requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_EXTERNAL);

            }
            return false;
        } else {
            return true;
        }
    }


    @Override
    public void onDelete(String stu_id, int tag) {
        // Rows are matched by the tag given when they were created; a matching row is removed from
        // the list and from child i + 1.
        for (int i = 0; i < mServiceTypeList.size(); i++) {
            AddServiceTypeView typeView = mServiceTypeList.get(i);
            if (typeView.getTag() == tag) {
                mServiceTypeList.remove(typeView);
                ll_service_type.removeViewAt(i + 1);
            }
        }
        // With no rows left, the single price and unit row returns empty.
        if (mServiceTypeList.size() == 0) {
            rl_service_type_orginal.setVisibility(View.VISIBLE);
            service_type_orginal_divider_one.setVisibility(View.VISIBLE);
            service_type_orginal_divider_two.setVisibility(View.VISIBLE);
            mPriceView.setText("");
            mInputUtil.setText("");

        }
        // Rows loaded from the server have an id and are queued for deletion in the next patch;
        // new rows pass null and are just dropped.
        if (stu_id != null) {
            mDeleteServiceType.add(stu_id);

        }


    }

    public boolean getCityPickerViewStatus() {
       // Reports whether the city picker is open; the picker is created in initView, so this needs
       // the view to exist.
       return mServiceCityPickerView.isShow();

    }

    public void dismissCityPickerView() {
        // Closes the city picker if it has been created.
        if (mServiceCityPickerView != null) {
            mServiceCityPickerView.dismiss();
        }

    }

}
