/*
 * Lets the user view and edit a profile: onCreate builds the presenter, resolves which uid to
 * edit, sets up the rows and pickers, then asks the presenter to load that person, whose show*
 * callbacks fill the rows. Picker listeners and the avatar upload callback store their choices in
 * fields (region codes, gender code, birthday parts, uploaded avatar key), and the finish button
 * merges those fields with the editable row texts into one map for patchPerson. Changing the
 * avatar runs a storage permission check, then a single-image selector and optional crop; every
 * activity result is forwarded to the presenter, which calls back into startCrop,
 * getBitmapFromAlbum and saveAvatar. The presenter is subscribed only while the activity is
 * resumed.
 */
package com.landaren.jike.ui.person.editperson;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.account.AccountRepository;
import com.landaren.jike.domain.account.local.AccountLocalDataSource;
import com.landaren.jike.domain.account.remote.AccountRemoteDataSource;
import com.landaren.jike.domain.account.user.Profile;
import com.landaren.jike.domain.account.user.Region;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Regions;
import com.landaren.jike.event.UpAvatarEvent;
import com.landaren.jike.presenter.person.EditPersonPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.person.PersonContract;
import com.landaren.jike.ui.task.release.TaskExplainActivity;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.QiNiuUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.util.UriUtil;
import com.landaren.jike.util.UserManager;
import com.landaren.jike.view.BirthDayPickerView;
import com.landaren.jike.view.CityPickerView;
import com.landaren.jike.view.GenderPickerView;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.greenrobot.eventbus.EventBus;
import org.litepal.crud.DataSupport;

public class EditInformationActivity extends BaseActivity implements EditInformationContract.View {
    /**
     * Request code for TaskExplainActivity, which edits the introduction text; its result arrives
     * in onActivityResult and is passed on to the presenter like every other result.
     */
    public static final int INTRODUCE = 0x03;

    private LinearLayout mParentView;

    private TextView mBackView;
    private TextView mTitleView;
    private TextView mFinishView;

    private SimpleDraweeView mAvatarView;

    private ViewHolder mNameView;
    /**
     * Set only by the upload success callback registered in saveAvatar; while it is null the
     * finish button sends no avatar key.
     */
    private String mAvatarUrl;

    private ViewHolder mIntroduceView;

    private ViewHolder mCompanyView;

    private ViewHolder mWorkView;

    private ViewHolder mAddressView;
    /**
     * Province and city codes, filled either from the loaded region in showAddress or from the
     * city picker; both are always sent inside the nested region map, even when still null.
     */
    private String mPcode;
    private String mCcode;

    private ViewHolder mGenderView;
    /**
     * -1 means no gender is known, and only then is the gender key left out of the finish request;
     * showGender replaces it with whatever code the server sent.
     */
    private int mGenderCode=-1;


    private ViewHolder mBirthdayView;
    /**
     * Year, month and day kept as strings, with month and day zero-padded to two digits; a birth
     * date is sent only when all three are set.
     */
    private String mYear;
    private String mMonth;

    private String mDay;

    private String mIntroduce;

    /**
     * Uid of the profile being edited, taken from the "uid" extra or else from the logged-in user.
     */
    private String uid;
    private boolean mIsShowWindow = false;

    private CityPickerView mCityPickerView;
    private GenderPickerView mGenderPickerView;
    private BirthDayPickerView mBirthDayPickerView;
    private EditInformationContract.Presenter mPresenter;

    /**
     * Crop output file created by startCrop; getBitmapFromAlbum falls back to its path when a
     * result carries no data, so it must have been created before then.
     */
    private File mImageFile;
    /**
     * Request code shared by both requestPermissions calls in checkPermissions and matched in
     * onRequestPermissionsResult.
     */
    private int MY_PERMISSIONS_EXTERNAL=0x6f;


    //生命周期
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_info_activity);
        // The presenter must exist before initView, because the click listeners set up there call
        // it.
        initData();
        initView();
        // Loaded only after initView, since the show* callbacks write into the rows and pickers
        // that initView creates.
        mPresenter.getPerson(uid);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so the presenter is subscribed only while this
        // screen is in the foreground.
        mPresenter.subscribe();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty result array, which the system can deliver when the request is interrupted,
        // skips all handling including the super call.
        if (grantResults.length>0) {
            if (requestCode == MY_PERMISSIONS_EXTERNAL) {
                // Both storage permissions must be granted, checked at positions 0 and 1 in the
                // same order checkPermissions requests them.
                if (permissions[0].equals(Manifest.permission.READ_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED && permissions[1].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Opens the image selector straight away, so the user need not tap the avatar
                    // a second time after granting.
                    MultiImageSelector.create(mContext)
                            .showCamera(true) // show camera or not
                            .single() // single mode
                            .start(EditInformationActivity.this, 103);
                } else {
                    SnackbarUtil.getInstance().make(mDecorView, "请开启读写权限",0);
                }
            }
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on unchanged, whether from the introduction editor, the image
        // selector (103) or the crop screen (100).
        mPresenter.onActivityResult(requestCode,resultCode,data);

    }

    /**
     * 初始化数据
     */
    public void initData() {
        // This activity is passed both as the view and as the last constructor argument, together
        // with the decor view and an account repository built from remote and local sources.
        mPresenter = new EditPersonPresenter(this, mDecorView,
                AccountRepository.getInstance(AccountRemoteDataSource.getInstance(),
                        AccountLocalDataSource.getInstance()),this
        );
        Intent intent = getIntent();
        if (intent!=null && intent.getExtras()!=null){
            uid = intent.getStringExtra("uid");
        }
        // Falls back to the current user's uid when there are no extras or the "uid" extra is
        // missing.
        if (uid==null){
            uid = UserManager.getInstance().getUser().getUid();
        }

    }

    public void initView() {
        mParentView = (LinearLayout) findViewById(R.id.edit_information);
        initTitleView();
        initAvatarView();
        initNameView();
        initIntroduceView();
        initCompanyView();
        initWorkView();
        initAddressView();
        initGenderView();
        initBirthdayView();
    }

    public void initTitleView() {
        mBackView = (TextView) findViewById(R.id.back);
        mTitleView = (TextView) findViewById(R.id.title);
        mFinishView = (TextView) findViewById(R.id.finish);
        mBackView.setTypeface(mTypeFace);
        mFinishView.setTypeface(mTypeFace);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.onBackPressed();
            }
        });
        mFinishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gathers everything shown on the screen into one parameter map for a single
                // patchPerson call.
                HashMap<String,Object> params = new HashMap<>();
                String name = mNameView.rightEditText.getText().toString();
                // The introduction is read from the display text, not an edit text, because that
                // row is edited in a separate screen.
                String introduce = mIntroduceView.rightText.getText().toString();
                String company = mCompanyView.rightEditText.getText().toString();
                String work = mWorkView.rightEditText.getText().toString();
                if (mAvatarUrl != null) {
                    params.put("avatar", mAvatarUrl);
                }
                // The region map is always added, so both codes are sent even when no region has
                // been loaded or picked.
                HashMap<String,Object> regionParams = new HashMap<>();
                regionParams.put("pcode", mPcode);
                regionParams.put("ccode", mCcode);
                params.put("region", regionParams);
                if (mYear !=null&&mMonth !=null&& mDay !=null) {
                    params.put("birth", mYear + "-" + mMonth + "-" + mDay);
                }
                // getText().toString() returns an empty string for a cleared field, so these keys
                // are still sent with empty values.
                if (name!=null) {
                    params.put("nickname", name);
                }
                if (introduce!=null) {
                    params.put("intro", introduce);
                }
                if (company!=null) {
                    params.put("company", company);
                }
                if (work!=null) {
                    params.put("title", work);
                }
                if (mGenderCode!=-1) {
                    params.put("gender", mGenderCode);
                }
                mPresenter.patchPerson(params);
            }
        });
    }

    public void initAvatarView() {
        mAvatarView = (SimpleDraweeView) findViewById(R.id.my_avatar);
        mAvatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a permission is missing, checkPermissions starts a request and returns
                // false; the selector is then opened from onRequestPermissionsResult instead.
                if (checkPermissions()) {
                    MultiImageSelector.create(mContext)
                            .showCamera(true) // show camera or not
                            .single() // single mode
                            .start(EditInformationActivity.this, 103);
                }
            }
        });
    }

    public void initNameView() {
        mNameView = new ViewHolder();
        // editItemParent must be set before setViewHolder, which searches for the row's child
        // views inside it.
        mNameView.editItemParent = (PercentRelativeLayout) findViewById(R.id.my_name);
        setViewHolder(mNameView);
        mNameView.leftTextView.setText("名字");
        // Each row shows either its edit text or its plain text; name, company and work are edited
        // in place, while the other rows are set by pickers or another screen.
        mNameView.rightText.setVisibility(View.GONE);
        mNameView.rightEditText.setVisibility(View.VISIBLE);
    }

    public void initIntroduceView() {
        mIntroduceView = new ViewHolder();
        mIntroduceView.editItemParent = (PercentRelativeLayout) findViewById(R.id.my_intro);
        setViewHolder(mIntroduceView);
        mIntroduceView.leftTextView.setText("关于我");
        // Opens the editor with the current introduction as its content, and reads the result
        // under the INTRODUCE request code.
        mIntroduceView.editItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String introduce = mIntroduceView.rightText.getText().toString();

                Intent intent = new Intent(EditInformationActivity.this, TaskExplainActivity.class);
                intent.putExtra("title", "关于我");
                intent.putExtra("content", introduce);
                intent.putExtra("hint", "嗨，简单介绍下自己吧...");
                startActivityForResult(intent, INTRODUCE);
            }
        });
        mIntroduceView.rightEditText.setVisibility(View.GONE);
        mIntroduceView.rightText.setVisibility(View.VISIBLE);
        mIntroduceView.rightText.setHint("请输入简介");
    }


    public void initCompanyView() {
        mCompanyView = new ViewHolder();
        mCompanyView.editItemParent = (PercentRelativeLayout) findViewById(R.id.my_company);
        setViewHolder(mCompanyView);
        mCompanyView.leftTextView.setText("公司/组织");
        mCompanyView.rightText.setVisibility(View.GONE);
        mCompanyView.rightEditText.setVisibility(View.VISIBLE);
    }

    public void initWorkView() {
        mWorkView = new ViewHolder();
        mWorkView.editItemParent = (PercentRelativeLayout) findViewById(R.id.my_work);
        setViewHolder(mWorkView);
        mWorkView.leftTextView.setText("职业/职称");
        mWorkView.rightEditText.setVisibility(View.VISIBLE);
        mWorkView.rightText.setVisibility(View.GONE);
    }

    public void initAddressView() {
        mAddressView = new ViewHolder();
        mAddressView.editItemParent = (PercentRelativeLayout) findViewById(R.id.my_address);
        setViewHolder(mAddressView);
        mAddressView.leftTextView.setText("地区");
        mCityPickerView = new CityPickerView(this);
        // createPick builds the picker before its listener is attached and before any show call.
        mCityPickerView.createPick();
        mCityPickerView.setOnSelectCity(new CityPickerView.OnSelectCityListenter() {
            @Override
            public void selectCity(String city,String pcode,String ccode) {
                // The chosen codes are only kept here and are sent when the finish button is
                // pressed.
                mPcode = pcode;
                mCcode = ccode;
                mAddressView.rightText.setText(city);
            }
        });
        mAddressView.editItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCityPickerView.show();
            }
        });
        mAddressView.rightEditText.setVisibility(View.GONE);
        mAddressView.rightText.setVisibility(View.VISIBLE);
    }

    public void initGenderView() {
        mGenderView = new ViewHolder();
        mGenderView.editItemParent = (PercentRelativeLayout) findViewById(R.id.my_gender);
        setViewHolder(mGenderView);
        mGenderView.leftTextView.setText("性别");
        mGenderPickerView = new GenderPickerView(this);
        mGenderPickerView.createPick();
        mGenderPickerView.setOnoptionsSelectListener(new GenderPickerView.OnoptionsSelectListener() {
            @Override
            public void optionSelectListenter(String gender, int genderCode) {
                mGenderView.rightText.setText(gender);
                // The code reported by the picker replaces the loaded value and is what the finish
                // request sends.
                mGenderCode = genderCode;
            }
        });
        mGenderView.editItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGenderPickerView.show();
            }
        });
        mGenderView.rightEditText.setVisibility(View.GONE);
        mGenderView.rightText.setVisibility(View.VISIBLE);
    }

    public void initBirthdayView() {
        mBirthdayView = new ViewHolder();
        mBirthdayView.editItemParent = (PercentRelativeLayout) findViewById(R.id.my_birthday);
        setViewHolder(mBirthdayView);
        mBirthdayView.leftTextView.setText("生日");
        mBirthDayPickerView = new BirthDayPickerView(this);
        mBirthDayPickerView.createPick();
        mBirthDayPickerView.setOnoptionsSelectListener(new BirthDayPickerView.OnoptionsSelectListener() {
            @Override
            public void optionSelectListenter(String year, String month, String day) {
                mYear = year;
                // Pads single-digit values so the date matches the yyyy-MM-dd layout showBirthday
                // expects, e.g. year "1990", month "3", day "15" gives "1990-03-15"; parseInt
                // throws on non-numeric input.
                if (Integer.parseInt(month)<10){
                    mMonth = "0"+month;
                } else {
                    mMonth = month;
                }
                if (Integer.parseInt(day)<10){
                    mDay = "0"+day;
                } else {
                    mDay = day;
                }
                mBirthdayView.rightText.setText(mYear+"-"+mMonth+"-"+mDay);
            }
        });
        mBirthdayView.editItemParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBirthDayPickerView.show();
            }
        });
        mBirthdayView.rightEditText.setVisibility(View.GONE);
        mBirthdayView.rightText.setVisibility(View.VISIBLE);
    }

    /**
     * Every row is built from the same child ids, so one lookup serves all rows; the row's parent
     * layout must already be assigned.
     */
    public void setViewHolder(ViewHolder viewHolder) {
        viewHolder.leftTextView = (TextView) viewHolder.editItemParent.findViewById(R.id.left_text);
        viewHolder.rightEditText = (EditText) viewHolder.editItemParent.findViewById(R.id.right_edit);
        viewHolder.rightText = (TextView) viewHolder.editItemParent.findViewById(R.id.right_text);
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public void showWork(@NonNull String work) {
        // An empty value clears the field and shows a hint instead.
        if ( work == null || "".equals(work)) {
            mWorkView.rightEditText.setText("");
            mWorkView.rightEditText.setHint("未填写");
        }else {
            mWorkView.rightEditText.setText(work);
        }
    }

    @Override
    public void showGender(@NonNull int gender) {
        mGenderCode = gender;
        // Only codes 1 and 2 have labels and update the picker; any other code shows "not chosen"
        // but is still kept in mGenderCode and sent on finish unless it is -1.
        if (gender == 1){
            mGenderPickerView.setGender("男");
            mGenderView.rightText.setText("男");
        } else if (gender == 2){
            mGenderPickerView.setGender("女");
            mGenderView.rightText.setText("女");
        } else {
            mGenderView.rightText.setText("未选择");
        }
    }

    @Override
    public void showBirthday(@NonNull String birthday) {
        if ( birthday == null || "".equals(birthday)) {
           mBirthdayView.rightText.setText("未选择");
        }else {
            // Expects at least yyyy-MM-dd: "1990-07-05" gives "1990", "07" and "05"; a shorter
            // non-empty string throws StringIndexOutOfBoundsException.
            mYear = birthday.substring(0,4);
            mMonth = birthday.substring(5,7);
            mDay = birthday.substring(8,10);
            mBirthDayPickerView.setYear(mYear);
            mBirthDayPickerView.setMonth(mMonth);
            mBirthDayPickerView.setDay(mDay);
            mBirthdayView.rightText.setText(birthday);
        }
    }

    @Override
    public void setAvatar(@NonNull Bitmap bitmap) {
        mAvatarView.setImageBitmap(bitmap);
    }


    @Override
    public void showIntroduce(@NonNull String introduce) {
        mIntroduceView.rightText.setText(introduce);
    }

    @Override
    public void showConver(@NonNull String conver) {

    }

    @Override
    public void showAvatar(@NonNull String url) {
        // Builds the image processing suffix from the pixel value dp2px returns for 84, asking for
        // that width in webp format; strcatImageUrl joins it onto the avatar url.
        String urlParams = String.format("/1/w/%d/format/webp/interlace/1", MetricUtil.getInstance().dp2px(84));
        RoundingParams roundingParams = new RoundingParams();
        roundingParams.setRoundAsCircle(true);//设置圆角为圆形
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setRoundingParams(roundingParams) //设置圆角属性
                .build();
        // The circular hierarchy is applied on every call, before either the user's image or the
        // default image is loaded.
        mAvatarView.setHierarchy(hierarchy);

        // A null or empty url, or a parse that yields null, falls through to the default avatar,
        // which is loaded only if StringUtil returns one.
        if (url!=null&&!"".equals(url)) {
            String uriStr = StringUtil.strcatImageUrl(url, urlParams);
            Uri uri = Uri.parse(uriStr);
            if (uri != null) {
                mAvatarView.setImageURI(uri);
                return;
            }
        }
        String defaultAvatar = StringUtil.getDefaultAvatarUrl();
        if (defaultAvatar != null) {
            Uri uri = Uri.parse(defaultAvatar);
            mAvatarView.setImageURI(uri);
        }
    }

    @Override
    public void showName(@NonNull String name) {
        if ( name == null || "".equals(name)) {
            mNameView.rightEditText.setText("");
            mNameView.rightEditText.setHint("未填写");
        }else {
            mNameView.rightEditText.setText(name);
        }
    }

    @Override
    public void showCompany(@NonNull String company,@NonNull String title) {
        if ( company == null || "".equals(company)) {
            mCompanyView.rightEditText.setText("");
            mCompanyView.rightEditText.setHint("未填写");
        }else {
            mCompanyView.rightEditText.setText(company);
        }
    }

    @Override
    public void showAddress(@NonNull Region region) {
        // A null region leaves the address row and both codes unchanged.
        if (region != null){
            StringBuilder stringBuilder = new StringBuilder();
            mPcode = region.getPcode();
            mCcode = region.getCcode();
            List<Regions>  regions = null;
            List<City> cities = null;
            try {
                // Looks both codes up in the local LitePal tables; the first province and city
                // found give text such as "province city", and also move the picker to that
                // province name and city code.
                regions = DataSupport.where("pcode=?",mPcode).find(Regions.class);
                if (regions!=null&&regions.size()>0) {
                    Regions userProvince = regions.get(0);
                    stringBuilder.append(userProvince.getName());
                    mCityPickerView.setProvicePoint(userProvince.getName());
                }
                cities = DataSupport.where("ccode=?",mCcode).find(City.class);
                if (cities!=null&&cities.size()>0) {
                    City userCity = cities.get(0);
                    stringBuilder.append(" "+userCity.getName());
                    mCityPickerView.setCityPoint(userCity.getCcode());
                }
            }catch (Exception e){
                stringBuilder = null;
            }

            if (stringBuilder == null || "".equals(stringBuilder.toString())){
                mAddressView.rightText.setText("未选择");
            }else {
                mAddressView.rightText.setText(stringBuilder);
            }
        }
    }

    @Override
    public void showInfo(@NonNull String info) {
        if ( info == null || "".equals(info)) {
            mIntroduceView.rightText.setText("");
            mIntroduceView.rightText.setHint("未填写");
        }else {
            mIntroduceView.rightText.setText(info);
        }
    }


    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public void setPresenter(@NonNull PersonContract.Presenter presenter) {

    }


    @Override
    public void saveAvatar() {
        // Only registers a listener on the QiNiuUtil singleton; the callbacks run when it reports
        // an upload result.
        QiNiuUtil.getInstance().setUpImageListener(new QiNiuUtil.UpImageListener() {
            @Override
            public void successListener(String key) {
                Profile user = null;
                // Updates the locally stored Profile for the uid held by AppConfig, which may
                // differ from the uid being edited.
                String uid = AppConfig.getInstance().getUid();
                if (uid!=null) {
                    List<Profile> users = DataSupport.where("uid=?", uid).find(Profile.class);
                    if (users != null && users.size() > 0) {
                         user = users.get(0);
                    }
                }
                if (user!=null){
                    user.setAvatar(key);
                    user.save();
                }
                // Kept so the next finish request includes the new avatar key; the event lets
                // subscribers react to the new key as well.
                mAvatarUrl = key;
                EventBus.getDefault().post(new UpAvatarEvent(key));
            }
            @Override
            public void failedListener(String error) {
                SnackbarUtil.getInstance().make(mDecorView,"头像上次失败!",0);
            }
        });
    }

    @Override
    public void startCrop(String path) {
        // A new file named with the current time in milliseconds, under the app's external "image"
        // directory, receives each crop.
        mImageFile = new File(mContext.getExternalFilesDir("image"), "task-" + System.currentTimeMillis());
        Uri uri = Uri.fromFile(mImageFile);
        // Asks the system crop action for a 1:1 crop that is written as JPEG into mImageFile
        // instead of being returned in the intent; the result comes back under request code 100.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        intent.putExtra("crop", "true");
        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("output", uri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 100);
    }

    @Override
    public String getBitmapFromAlbum(@NonNull Intent data) {
        String photoFilePath;
        // With no result intent or no data uri, the path of the crop output file is returned
        // instead.
        if (data==null || "".equals(data) || data.getData() == null){
            photoFilePath = mImageFile.getAbsolutePath();
        }else{
            // KitKat and later resolve the uri through getPathForKitkat; older versions use
            // getPathFromUri.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                photoFilePath = UriUtil.getInstance().getPathForKitkat(mContext, data.getData());
            } else {
                photoFilePath = UriUtil.getInstance().getPathFromUri(mContext, data.getData(), null, null);
            }
        }
       return photoFilePath;
    }

    public boolean checkPermissions() {
        boolean is;
        // Returns true only when both permissions are already granted; every other path returns
        // false after asking.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            //请求权限
            //提示用户去开启
            //此处用于检测是否勾选“不再提醒”
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                //此处用于请求对话框
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setMessage("是否允许读取文件")
                        .setPositiveButton("允许", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCompat.requestPermissions(EditInformationActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL);
                            }
                        })
                        .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .create();
                dialog.show();
                is = false;
            } else {
                // When a rationale is due, the permissions are requested directly.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_EXTERNAL);
                is = false;
            }
        } else {
            //已开启权限，直接做想做的事。
            is = true;
        }
        return is;
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open city picker; otherwise it falls through to the normal back
        // handling.
        if (mCityPickerView.isShow()){
            mCityPickerView.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * References to the label, edit text and plain text of one row, filled in by setViewHolder.
     */
    public class ViewHolder {
        PercentRelativeLayout editItemParent;
        TextView leftTextView;
        EditText rightEditText;
        TextView rightText;
    }
}
