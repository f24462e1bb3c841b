/*
 * Shows the detail page for one service. The intent's "sid" and city extras are read, two
 * presenters are created, the views are bound and given an icon font, and a detail request for the
 * sid goes through ServiceDetailPresenter. Public setters fill the name, price, counters, tags,
 * introduction and call/chat bar, and most of them hide their view when the data is missing.
 * Whether the viewer is inside the service area depends on an area type: full coverage, same city
 * (the name is looked up by code in the cached initApp config), or a radius around the provider's
 * coordinates. A call goes through a confirmation dialog that checks the CALL_PHONE permission and
 * reports the choice through TelePhonyPresenter.
 */
package com.landaren.jike.ui.fragment.seek;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.landaren.jike.AppConfig;
import com.landaren.jike.R;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.app.Config;
import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.seek.ServiceDetail;
import com.landaren.jike.presenter.ServiceDetailPresenter;
import com.landaren.jike.presenter.seek.TelePhonyPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.ui.message.SigleChatActivity;
import com.landaren.jike.util.FileUtil;
import com.landaren.jike.util.GsonUtil;
import com.landaren.jike.util.LocationUtil;
import com.landaren.jike.view.LineFeedLayout;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SeekActivity extends BaseActivity {
    /**
     * Service id read from the intent's "sid" extra. It is passed to the detail request in
     * onCreate and stays null when the extra is absent.
     */
    private String mSid;
    private ServiceDetailPresenter mServicePresenter;
    private TextView mBackView, mShareView, mMoreView, mServiceAreaIcon, mCallIcon, mChatIcon;
    private TextView mServiceName, mServicePay, mIntroduceView, mMoreIntroduceView, mServiceArea, mServiceLimit;
    private TextView mHotIcon, mSelectIcon, mMedalIcon;
    private TextView mHotCountView, mSelectCountView;
    private LinearLayout mBottomLinear, mCallLinear, mChatLinear;
    private LinearLayout mHotLinear, mSelectLinear, mMedalLinear;
    private LineFeedLayout mServiceEvaluateTags;
    private String mProvideCity;
    /**
     * Result of the last CALL_PHONE permission request. It is false until a request has been
     * answered.
     */
    private boolean mHasPermissions;
    /**
     * Intent extra key for the viewer's city, which is stored in myCity and compared with the
     * provider's city for area type 2.
     */
    public static final String CITY = "city";
    private String myCity;
    /**
     * Request code that ties the CALL_PHONE request in checkPermissions to its result in
     * onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_CALL_PHONE = 1;
    private TelePhonyPresenter mTelePhonyPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.serve_provider);
        // initData must run first because it creates mServicePresenter, which the request below
        // dereferences.
        initData();
        // The setters below use view fields that are assigned here, so they must not run before
        // initView.
        initView();
        mServicePresenter.httpGetServiceDetail(mSid);
    }

    /**
     * 检查权限
     */
    public void checkPermissions() {
        // A permission request is made only when CALL_PHONE is not already granted. The answer
        // arrives asynchronously in onRequestPermissionsResult, not as a return value.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE},
                    MY_PERMISSIONS_CALL_PHONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_CALL_PHONE: {
                // An empty grantResults array, which is what an interrupted request returns,
                // counts as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    mHasPermissions = true;
                } else {
                    mHasPermissions = false;
                }
                return;
            }
            default: {
                // Request codes other than the phone one are passed to the base class unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    public void initData() {
        Intent intent = getIntent();
        // Without an intent, mSid and myCity stay null, so the detail request is sent with a null
        // id.
        if (intent != null) {
            mSid = intent.getStringExtra("sid");
            myCity = intent.getStringExtra(CITY);
        }
        mServicePresenter = new ServiceDetailPresenter(mContext, this, mDecorView);
        // mHasPermissions is a primitive, so the presenter receives its current value, which is
        // false unless a grant has already been recorded.
        mTelePhonyPresenter = new TelePhonyPresenter(this, mHasPermissions);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void initView() {
        mBackView = (TextView) findViewById(R.id.back_button);
        mShareView = (TextView) findViewById(R.id.share);
        mMoreView = (TextView) findViewById(R.id.more);
        mServiceName = (TextView) findViewById(R.id.server_name);
        mServicePay = (TextView) findViewById(R.id.pay);
        mHotLinear = (LinearLayout) findViewById(R.id.see_linear);
        mHotIcon = (TextView) findViewById(R.id.hot_icon);
        mHotCountView = (TextView) findViewById(R.id.hot_count);
        mSelectLinear = (LinearLayout) findViewById(R.id.select_linear);
        mSelectIcon = (TextView) findViewById(R.id.select_icon);
        mSelectCountView = (TextView) findViewById(R.id.select_count);
        mMedalLinear = (LinearLayout) findViewById(R.id.medal_linear);
        mMedalIcon = (TextView) findViewById(R.id.medal_icon);
        mServiceEvaluateTags = (LineFeedLayout) findViewById(R.id.service_evaluate_tags);
        mServiceAreaIcon = (TextView) findViewById(R.id.service_area_icon);
        mServiceArea = (TextView) findViewById(R.id.service_area);
        mServiceLimit = (TextView) findViewById(R.id.service_limit);
        mIntroduceView = (TextView) findViewById(R.id.serve_provider_introduce);
        mMoreIntroduceView = (TextView) findViewById(R.id.more_introduce);

        mMoreIntroduceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expanding is one-way: the text is allowed 50 lines and the toggle hides itself,
                // and nothing here collapses it again.
                mIntroduceView.setMaxLines(50);
                mMoreIntroduceView.setVisibility(View.GONE);
            }
        });
        // Loads the icon font from the app assets so the icon TextViews render glyphs instead of
        // plain characters.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mBackView.setTypeface(typeface);
        mShareView.setTypeface(typeface);
        mMoreView.setTypeface(typeface);
        mServiceAreaIcon.setTypeface(typeface);
        mHotIcon.setTypeface(typeface);
        mSelectIcon.setTypeface(typeface);
        mMedalIcon.setTypeface(typeface);
        mBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initBottom();
    }

    public void initBottom() {
        // mBottomLinear is the whole bottom bar that setBottomLinear shows or hides. The call and
        // chat entries inside it are toggled separately.
        mBottomLinear = (LinearLayout) findViewById(R.id.call_linear);
        mChatLinear = (LinearLayout) findViewById(R.id.chat_view);
        mCallLinear = (LinearLayout) findViewById(R.id.call_view);
        mCallIcon = (TextView) findViewById(R.id.call_icon);
        mChatIcon = (TextView) findViewById(R.id.chat_icon);
    }

    // =========================  赋值
    public void setServiceName(String name) {
        // A null name hides the title instead of showing empty text.
        if (name != null) {
            mServiceName.setText(name);
        } else {
            mServiceName.setVisibility(View.GONE);
        }
    }

    public void setServicePay(int neg, String price, String unit) {
        // A neg value of 1 forces the negotiable-price text even when a price is present.
        if (neg == 1) {
            mServicePay.setText("价格另议");
        } else if (price != null && unit != null) {
            // The price is parsed as an integer in the smallest unit and divided with integer
            // division: "1999" with unit "次" becomes "¥19/次". A non-numeric price throws
            // NumberFormatException, which is not caught here.
            mServicePay.setText("\u00A5" + Integer.parseInt(price) / 100 + "/" + unit);
        } else {
            mServicePay.setText("价格另议");
        }
    }

    public void setHotCount(String hots) {
        // A null count is shown as 0 and keeps the same suffix format.
        if (hots != null) {
            mHotCountView.setText(hots + "次浏览");
        } else {
            mHotCountView.setText("0次浏览");
        }
    }

    public void setSelectCount(String selects) {
        if (selects != null) {
            mSelectCountView.setText(selects + "人选他");
        } else {
            mSelectCountView.setText("0人选他");
        }
    }

    public void setMedal(boolean isMedal) {
        if (isMedal) {
            mMedalLinear.setVisibility(View.VISIBLE);
        } else {
            mMedalLinear.setVisibility(View.GONE);
        }
    }

    public void showHot() {
        mHotLinear.setVisibility(View.VISIBLE);
    }

    public void showSelect() {
        mSelectLinear.setVisibility(View.VISIBLE);
    }

    public void showServiceArea() {
        mServiceAreaIcon.setVisibility(View.VISIBLE);
    }

    public void setServiceEvaluateTags(List<String> tags) {
        // An empty or null list hides the tag container.
        if (tags != null && tags.size() > 0) {
            mServiceEvaluateTags.setVisibility(View.VISIBLE);
            // Existing children are not removed, so each call adds one more TextView per tag to
            // the tags already shown.
            for (String tag : tags) {
                TextView tv = new TextView(mContext);
                tv.setTextColor(getResources().getColor(R.color.strong_black));
                tv.setTextSize(12);
                tv.setBackground(getResources().getDrawable(R.drawable.tag_bg));
                tv.setText(tag);
                mServiceEvaluateTags.addView(tv);
            }
        } else {
            mServiceEvaluateTags.setVisibility(View.GONE);
        }
    }

    /**
     * Returns 0 when the geo is missing, when it does not hold exactly two coordinates, or when
     * the location permission flag is off. The radius checks in setServiceArea then treat the
     * viewer as inside the area.
     */
    public float getDistance(Geo geo) {
        if (geo != null && geo.coordinates != null && geo.coordinates.length == 2) {
            if (LocationUtil.ismHasPermissions()) {
                // The coordinates are passed in reverse index order, element 1 first and then
                // element 0.
                return LocationUtil.getInstance().getDistance(geo.coordinates[1], geo.coordinates[0]);
            }
        }
        return 0f;
    }

    /**
     * 添加服务在当前服务商中的位置（LBS）
     */
    public void setServiceArea(int area, int cid, Geo geo, ServiceDetail.TimeBean time) {

        // The area icon is made visible for every area value, including values that no case below
        // handles.
        mServiceAreaIcon.setVisibility(View.VISIBLE);
        // parseCity returns null when storage access is missing or the code is not found; the
        // city then stays empty. The "市" suffix means myCity must carry it for the case 2
        // match, and an empty city never matches.
        String provideCity = parseCity(cid);
        mProvideCity = provideCity == null ? "" : provideCity + "市";
        // An area value outside 1–5 leaves the area text and the limit text unchanged.
        switch (area) {
            case 1: {
                inServiceArea();
                setServiceLimit(null, time);
                break;
            }
            case 2: {
                // The city match is an exact string comparison. For example, a provider city of
                // "杭州" becomes "杭州市" and matches only if the city extra was exactly "杭州市".
                if (!mProvideCity.isEmpty() && mProvideCity.equals(myCity)) {
                    inServiceArea();
                } else {
                    outServiceArea();
                }
                // When the city is unknown the limit shows only the time range, or it is hidden if
                // there is no time either.
                setServiceLimit(mProvideCity.isEmpty() ? null : "仅支持" + mProvideCity, time);
                break;
            }
            case 3: {
                // The distance is divided by 1000 before it is compared with the radius, so a
                // value of 7500 gives 7.5. That is inside the 10 radius here but outside the 5
                // radius of case 4.
                if (getDistance(geo) / 1000.0 > 10) {
                    outServiceArea();
                } else {
                    inServiceArea();
                }
                // With an empty city this text becomes "仅支持部分地区", because mProvideCity is
                // concatenated unchecked.
                setServiceLimit("仅支持" + mProvideCity + "部分地区", time);
                break;
            }
            case 4: {
                if (getDistance(geo) / 1000.0 > 5) {
                    outServiceArea();
                } else {
                    inServiceArea();
                }
                setServiceLimit("仅支持" + mProvideCity + "部分地区", time);
                break;
            }
            case 5: {
                if (getDistance(geo) / 1000.0 > 3) {
                    outServiceArea();
                } else {
                    inServiceArea();
                }
                setServiceLimit("仅支持" + mProvideCity + "部分地区", time);
                break;
            }
        }
    }

    public void inServiceArea() {
        mServiceAreaIcon.setTextColor(getResources().getColor(R.color.base_green));
        mServiceArea.setTextColor(getResources().getColor(R.color.base_green));
        mServiceArea.setText("在服务范围内");
    }

    public void outServiceArea() {
        mServiceAreaIcon.setTextColor(getResources().getColor(R.color.yellow));
        mServiceArea.setTextColor(getResources().getColor(R.color.yellow));
        mServiceArea.setText("不在服务范围内");
    }

    /**
     * Joins the area text and time range depending on which of the two are present, and hides the
     * view when both are null. For example, area "仅支持杭州市" with a range of 9:00 to 18:00 gives
     * "仅支持杭州市 · 9:00~18:00".
     */
    public void setServiceLimit(String area, ServiceDetail.TimeBean time) {
        if (time != null && area != null) {
            mServiceLimit.setText(area + " · " + time.from + "~" + time.to);
        } else if (area != null && time == null) {
            mServiceLimit.setText(area);
        } else if (time != null && area == null) {
            mServiceLimit.setText(time.from + "~" + time.to);
        } else {
            mServiceLimit.setVisibility(View.GONE);
        }
    }

    public void setIntroduce(String introduce) {
        mIntroduceView.setText(introduce);
        // The "more" toggle appears only for text of 7 or more lines. Shorter text leaves it in
        // whatever state the layout gave it.
        if (mIntroduceView.getLineCount() >= 7) {
            mMoreIntroduceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only a call value of 1 shows the call entry. The click handler captures phone, uid and sid
     * for the confirmation dialog in call().
     */
    public void setCallView(int call, final String phone, final String uid, final String sid) {
        if (call == 1) {  //  有电话呼叫
            mCallLinear.setVisibility(View.VISIBLE);
            mCallIcon.setTypeface(mTypeFace);
            mCallLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    call(phone, uid, sid);
                }
            });
        } else {
            mCallLinear.setVisibility(View.GONE);
        }
    }

    /**
     * Only a chat value of 1 shows the chat entry. The click handler decides between chat and
     * login at tap time, not when the view is set up.
     */
    public void setChatView(int chat, final String uid) {
        if (chat == 1) {  //  有聊天
            mChatLinear.setVisibility(View.VISIBLE);
            mChatIcon.setTypeface(mTypeFace);
            mChatLinear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // A logged-in user opens the chat with the provider's uid as "memberId".
                    if (mApp.user.getUid() != null) {
                        intent = new Intent(mContext, SigleChatActivity.class);
                        intent.putExtra("memberId", uid);
                    } else {
                        intent = new Intent(mContext, LoginActivity.class);
                        // A user who is not logged in is sent to login with the chat screen's
                        // class name as "activity_name", and the provider's uid is not passed on
                        // this path.
                        intent.putExtra("activity_name", new ComponentName(getPackageName(), SigleChatActivity.class.getName()).getClassName());
                    }
                    startActivity(intent);
                }
            });
        } else {
            mChatLinear.setVisibility(View.GONE);
        }
    }

    public void setBottomLinear(boolean isShow) {
        if (isShow) {
            mBottomLinear.setVisibility(View.VISIBLE);
        } else {
            mBottomLinear.setVisibility(View.GONE);
        }
    }

    /**
     * 解析城市名称
     */
    public String parseCity(int cityCode) {

        // Both read and write storage permissions must be granted, otherwise the lookup is skipped
        // and null is returned.
        int hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int hasReadStoragePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        if (hasWriteStoragePermission == PackageManager.PERMISSION_GRANTED && hasReadStoragePermission == PackageManager.PERMISSION_GRANTED) {
            try {
                // Reads the cached "initApp" config from the workspace directory and parses it as
                // BaseModel<Config>. I/O and JSON errors are logged and end in null.
                String result = FileUtil.getInstance().readFile(AppConfig.getInstance().getWorkSpacePath() + "/initApp");
                JSONObject jsonObject = new JSONObject(result);
                BaseModel<Config> configModel = GsonUtil.getInstance().parseJsonValue(jsonObject, new TypeToken<BaseModel<Config>>() {
                });
                Config configData = configModel.data;
                List<Config.RegionsBean> regionsBeanList = null;
                if (configData != null && configData.regions != null) {  //  如果是从文件读出的配置文件
                    regionsBeanList = configData.regions;
                }
                if (regionsBeanList != null) {
                    // Walks every region's cities in list order, and the first city whose cid
                    // equals the code wins.
                    for (Config.RegionsBean regionsBean : regionsBeanList) {
                        for (Config.RegionsBean.CitiesBean citiesBean : regionsBean.cities) {
                            if (citiesBean.cid == cityCode) {
                                return citiesBean.name;
                            }
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached when permissions are missing, reading fails, the config has no regions, or no
        // city has the code.
        return null;
    }

    /**
     * Asks for confirmation before dialing. Both choices are reported through TelePhonyPresenter
     * with the "call"/"servdetails" labels, and the flag records whether the call was placed.
     */
    public void call(final String phone, final String uid, final String sid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("是否拨打" + phone).setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  上报用户取消打电话
                mTelePhonyPresenter.startPhoneRequest("call", "servdetails", false, uid, sid, null);
            }
        }).setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //  拨打电话
                if (ContextCompat.checkSelfPermission(SeekActivity.this, Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    checkPermissions();
                    return;
                }
                // ACTION_CALL dials directly without the system dialer's confirmation, which is
                // why the permission check above has to come first.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
                //  上报用户打电话
                mTelePhonyPresenter.startPhoneRequest("call", "servdetails", true, uid, sid, null);

            }
        });
        // The builder's create() result is discarded, and show() builds and displays its own
        // dialog.
        builder.create();
        builder.show();
    }
}
