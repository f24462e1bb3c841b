/*
 * Composes and posts a task: a name prefilled from the "task_name" extra, a fixed or "另议"
 * (negotiated) pay chosen by a switch, a time requirement picked from popups, a location filled in
 * automatically, and optional remarks returned by TaskExplainActivity. The form state builds up in
 * fields (lt, limit, address, geo, remarks) that the time popups, the AMap location listener and
 * onActivityResult write to. The send button reads all of these fields and passes them to
 * ReleaseTaskPresenter.requestPostTask. onCreate must run initData before initView, because
 * initView needs mMetricUtil. initView must run before initaMap, because the location listener
 * writes into mLocationViewHolder. Location updates start in initaMap and onResume, stop in
 * onPause, and the client is released in onDestroy.
 */
package com.landaren.jike.ui.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.landaren.jike.R;
import com.landaren.jike.adapter.task.ReleaseTaskTimeAdapter;
import com.landaren.jike.domain.geo.Gps;
import com.landaren.jike.domain.task.model.Address;
import com.landaren.jike.presenter.task.PicturePresenter;
import com.landaren.jike.presenter.task.ReleaseTaskPresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.PositionUtil;
import com.landaren.jike.view.JiKeTimePicker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ReleaseTaskActivity extends BaseActivity
        implements ReleaseTaskPresenter.ReleaseTaskInterface {

    /**
     * Request code used to start TaskExplainActivity; onActivityResult matches it to pick up the
     * returned remarks.
     */
    public static final int EXPLAIN_CODE = 3;

    private PicturePresenter mPicturePresenter;
    private ReleaseTaskPresenter mTaskPresenter;
    private Activity mActivity;
    private TextView mReleaseTaskBack;
    private EditText mReleaseTaskName;
    private SwitchCompat mSwitchView;
    private RelativeLayout mPayLayout;
    private EditText mTaskPay;

    private RelativeLayout mReleaseTaskTime;

    private RelativeLayout mReleaseTaskLocation;

    private RelativeLayout mReleaseTaskExplain;

    private ImageView mSendTask;
    private ViewHolder mTimeViewHolder;
    private ViewHolder mLocationViewHolder;
    private ViewHolder mExplainViewHolder;

    private RelativeLayout mParentView;

    private TextView mSwitchOnView;
    private TextView mSwitchOffView;

    private ArrayList<String> mTimeLimitDatas;

    private MetricUtil mMetricUtil;
    private Bitmap mPhotoBitmap;
    private String mPhotoFilePath;
    /**
     * WGS-84 coordinates stored as [longitude, latitude]. The field stays null until the first
     * successful location fix, and is sent as it is, even when null.
     */
    private Double[] geo;
    private int fee;
    private String desc;
    private String mTaskContent;
    //最晚完成时间 单位秒
    private long limit = 0;
    //limittype
    private int lt = 0;
    /**
     * Built from the last successful location fix; it is null until then and is posted as null if
     * no fix ever arrives.
     */
    private Address address = null;
    /**
     * Copied from the remarks row's text at the moment of sending, so it includes whatever
     * onActivityResult last put there.
     */
    private String remarks = null;
    /**
     * Set just before each post: true when the switch is checked (negotiated pay), false when a
     * fixed price is entered.
     */
    private boolean neg = false;
    private AMapLocationClient mAmapClient;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_task_activity);
        this.mActivity = this;

        mPhotoBitmap = null;
        // Order matters: initData creates mMetricUtil and mTimeLimitDatas, which initView and the
        // time popup use. initView creates mLocationViewHolder, which the listener registered in
        // initaMap writes to.
        initData();
        initView();
        initaMap();
    }

    public void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Without this extra, mTaskContent stays null, and setText(null) in initView leaves
            // the name field empty.
            mTaskContent = intent.getStringExtra("task_name");
        }
        mMetricUtil = MetricUtil.getInstance();
        mTaskPresenter = new ReleaseTaskPresenter(this, this, mDecorView);
        initTimeLimitData();
    }

    public void initaMap() {
        mAmapClient = AmapUtil.getInstance().getClient(mContext);
        mAmapClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation != null) {
                    // AMap uses error code 0 for a successful fix. Any other code is ignored, so
                    // the previous address, geo and row text remain.
                    if (amapLocation.getErrorCode() == 0) {
                        mLocationViewHolder.sectionContentView.setText(amapLocation.getAddress());
                        address = new Address(amapLocation.getProvince(), amapLocation.getCity(),
                                amapLocation.getDistrict(), amapLocation.getStreet(), amapLocation.getStreetNum());
                        // AMap reports GCJ-02 coordinates; they are converted to WGS-84 and stored
                        // longitude first, latitude second.
                        Gps gps = PositionUtil.gcj_To_Gps84(amapLocation.getLatitude(), amapLocation.getLongitude());
                        Log.i("ReleaseTask", "gps: " + gps.toString());
                        geo = new Double[2];
                        geo[0] = gps.getWgLon();
                        geo[1] = gps.getWgLat();
                    }
                }
            }
        });
        // onResume runs right after onCreate and calls startLocation again, so the first launch
        // requests location twice.
        mAmapClient.startLocation();

    }

    public void initView() {
        mParentView = findViewById(R.id.release_task_view);
        mReleaseTaskBack = findViewById(R.id.release_task_back);
        mReleaseTaskName = findViewById(R.id.release_task_name);
        mSwitchView = findViewById(R.id.switch_pay_type);
        mSwitchOnView = findViewById(R.id.switch_on_text);
        mSwitchOffView = findViewById(R.id.switch_off_text);
        mPayLayout = findViewById(R.id.pay_layout);
        mTaskPay = findViewById(R.id.task_pay);
        mReleaseTaskTime = findViewById(R.id.time);
        mReleaseTaskLocation = findViewById(R.id.location);
        mReleaseTaskExplain = findViewById(R.id.explain);
        mSendTask = findViewById(R.id.send_task);

        mPicturePresenter = new PicturePresenter(mContext, mActivity, mParentView);
        mReleaseTaskBack.setTypeface(mTypeFace);
        mReleaseTaskBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mReleaseTaskName.setText(mTaskContent);

        // A checked switch means "另议" (pay to be negotiated), and an unchecked switch means "定价"
        // (fixed price).
        mSwitchView.setTextOn("另议");
        mSwitchView.setTextOff("定价");
        mSwitchView.setShowText(true);
        mSwitchView.setSwitchTextAppearance(mContext, R.color.white);

        mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // When checked, the pay input is hidden. Only the fixed-price state collects an
                // amount, and the send handler ignores mTaskPay when checked.
                if (b) {
                    mSwitchOffView.setVisibility(View.GONE);
                    mSwitchOnView.setVisibility(View.VISIBLE);
                    mPayLayout.setVisibility(View.GONE);
                } else {
                    mSwitchOffView.setVisibility(View.VISIBLE);
                    mSwitchOnView.setVisibility(View.GONE);
                    mPayLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The thumb is a blue rounded rectangle whose eight radii (an x,y pair for each corner)
        // are 20dp each, despite the variable's name.
        int px10 = mMetricUtil.dp2px(20);
        float[] outterR = new float[]{px10, px10, px10, px10, px10, px10, px10, px10};
        RoundRectShape roundRectShape = new RoundRectShape(outterR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(roundRectShape);
        drawable.getPaint().setColor(getResources().getColor(R.color.base_blue));

        int wPx = mMetricUtil.getWidthPx();
        // The thumb takes half of the screen width minus 100dp. On a 1080px-wide screen at density
        // 3 this gives (1080 − 168 − 132) / 2 = 390px wide and 102px high.
        int dwidth = (wPx - mMetricUtil.dp2px(56) - mMetricUtil.dp2px(44)) / 2;

        drawable.setIntrinsicWidth(dwidth);
        drawable.setIntrinsicHeight(mMetricUtil.dp2px(34));

        //track 就是 那个 长背景
        mSwitchView.setTrackResource(R.drawable.release_task_switch_bg);
        //thumb 就是小块
        mSwitchView.setThumbDrawable(drawable);

        setTime();
        setLocation();
        setExplain();

        mSendTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no user id, tapping send opens LoginActivity instead of posting. Nothing is
                // sent and the form keeps its current values.
                if (mApp.user.getUid() == null) {
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    startActivity(intent);
                } else {
                    remarks = mExplainViewHolder.sectionContentView.getText().toString();
                    // Negotiated pay sends null as the pay amount, and fixed pay sends the raw
                    // text of mTaskPay. If no time was chosen, limit and lt are still 0; without a
                    // location fix, address and geo are null.
                    if (mSwitchView.isChecked()) {
                        neg = true;
                        mTaskPresenter.requestPostTask(
                                mReleaseTaskName.getText().toString(),
                                null, limit, lt,
                                address, geo, remarks, neg);
                    } else {

                        neg = false;
                        mTaskPresenter.requestPostTask(
                                mReleaseTaskName.getText().toString(),
                                mTaskPay.getText().toString(), limit, lt,
                                address, geo, remarks, neg);
                    }
                }
            }
        });
    }

    public void setTime() {
        mTimeViewHolder = initViewHolder(mReleaseTaskTime);
        mTimeViewHolder.sectionView.setText("时间要求");
        mTimeViewHolder.sectionContentView.setHint("点击设置时间要求");
        // All three rows share one layout (section, section_content, task_image), and none of them
        // uses the image.
        mTimeViewHolder.taskImageView.setVisibility(View.GONE);
        mReleaseTaskTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showTimeTypeSelect();
            }
        });
    }

    public void setLocation() {
        // This row gets its text only from the location listener in initaMap.
        mLocationViewHolder = initViewHolder(mReleaseTaskLocation);
        mLocationViewHolder.sectionView.setText("任务位置");
        mLocationViewHolder.taskImageView.setVisibility(View.GONE);
        mReleaseTaskLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    public void setExplain() {
        mExplainViewHolder = initViewHolder(mReleaseTaskExplain);
        mExplainViewHolder.sectionView.setText("补充说明");
        mExplainViewHolder.sectionContentView.setHint("选填，可以在此补充任务细节");
        mExplainViewHolder.taskImageView.setVisibility(View.GONE);
        mReleaseTaskExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskExplainActivity.class);
                // The text entered there comes back through onActivityResult under EXPLAIN_CODE.
                startActivityForResult(intent, EXPLAIN_CODE);
            }
        });
    }

    /**
     * 选择时间
     */
    public void showTimeTypeSelect() {

        // This is a two-step picker. The first popup offers "限时完成" (time limit) or "预约时间"
        // (appointment), and each choice opens a second popup. Every popup dims the window to 0.5
        // alpha through mPicturePresenter and restores 1.0 when dismissed.
        PopupWindow popupWindow = new PopupWindow(mContext);

        LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).
                inflate(R.layout.task_time_type_view, null);

        TextView timeLimit = layout.findViewById(R.id.time_limit);
        TextView order = layout.findViewById(R.id.order);

        timeLimit.setText("限时完成");
        order.setText("预约时间");

        timeLimit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing first runs the first popup's dismiss listener, which resets alpha to
                // 1.0, before the new popup dims it again. In the reverse order the window would
                // brighten underneath the second popup.
                popupWindow.dismiss();
                final PopupWindow timeListPopWindow = new PopupWindow(mContext);
                LinearLayout layout = (LinearLayout) LayoutInflater.from(mContext).
                        inflate(R.layout.task_time_list, null);
                ListView listView = layout.findViewById(R.id.task_time_list);
                final ReleaseTaskTimeAdapter adapter =
                        new ReleaseTaskTimeAdapter(mContext, R.layout.task_time_inflater);
                listView.setAdapter(adapter);
                adapter.putItems(mTimeLimitDatas);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        adapter.notifyDataSetChanged();
                        ReleaseTaskTimeAdapter.ViewHolder viewHolder =
                                (ReleaseTaskTimeAdapter.ViewHolder) view.getTag();
                        viewHolder.time_radio.setChecked(true);
                        String data = (String) parent.getItemAtPosition(position);

                        // "尽快完成" (as soon as possible) sets lt to 1 and leaves limit at its
                        // previous value. Any other entry sets lt to 2 and limit to the current
                        // epoch seconds plus the duration; for example, "30分钟" picked at
                        // 1,700,000,000 gives 1,700,001,800.
                        if ("尽快完成".equals(data)) {
                            lt = 1;
                            mTimeViewHolder.sectionContentView.setText(data);
                        } else {
                            lt = 2;
                            // Date.getTime is in milliseconds, so it is divided by 1000 to match
                            // the seconds stored in limit. A label that timeLimitToSec does not
                            // know adds 0.
                            limit = new Date().getTime() / 1000 + timeLimitToSec(data);
                            mTimeViewHolder.sectionContentView.setText(data + "以内完成");
                        }
                        timeListPopWindow.dismiss();
                    }
                });
                timeListPopWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
                timeListPopWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                timeListPopWindow.setContentView(layout);
                timeListPopWindow.setFocusable(true);
                timeListPopWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
                mPicturePresenter.setWindowAlpha(0.5f);

                timeListPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mPicturePresenter.setWindowAlpha(1.0f);
                        timeListPopWindow.dismiss();
                    }
                });
            }
        });
        order.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                final PopupWindow timePickerDialog = new PopupWindow(mContext);
                RelativeLayout layout = (RelativeLayout) LayoutInflater.from(mContext).
                        inflate(R.layout.time_picker_dialog, null);
                TextView ok = layout.findViewById(R.id.ok);
                TextView cancel = layout.findViewById(R.id.cancel);
                final JiKeTimePicker timeView = layout.findViewById(R.id.time_view);
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An appointment stores an absolute deadline with lt set to 3. The
                        // picker's value is divided by 1000, so 1,700,000,000,000 becomes
                        // 1,700,000,000 seconds in limit.
                        mTimeViewHolder.sectionContentView.setText(timeView.getFormatTime());
                        limit = timeView.getTimeLong() / 1000;
                        lt = 3;
                        timePickerDialog.dismiss();

                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timePickerDialog.dismiss();
                        // Cancel leaves lt, limit and the time row's text as they were.
                    }
                });
                timePickerDialog.setBackgroundDrawable(
                        new ColorDrawable(mContext.getResources().getColor(R.color.white)));
                timePickerDialog.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                timePickerDialog.setContentView(layout);
                timePickerDialog.setFocusable(true);
                timePickerDialog.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
                // The first popup's dismiss listener has already restored alpha by this point, so
                // this dims again for the picker.
                mPicturePresenter.setWindowAlpha(0.5f);
                timePickerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mPicturePresenter.setWindowAlpha(1.0f);
                    }
                });
            }
        });

        popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.white)));
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(layout);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(mParentView, Gravity.CENTER, 0, 0);
        mPicturePresenter.setWindowAlpha(0.5f);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPicturePresenter.setWindowAlpha(1.0f);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * These labels also act as keys: the click handler compares the chosen string with "尽快完成", and
     * timeLimitToSec matches the others. Changing a label here needs the same change in both
     * places.
     */
    public void initTimeLimitData() {
        mTimeLimitDatas = new ArrayList<>();
        String[] datas = new String[]{"尽快完成", "15分钟", "30分钟", "1小时", "2小时",
                "3小时", "4小时", "5小时", "6小时"};
        mTimeLimitDatas.addAll(Arrays.asList(datas));
    }

    /**
     * Converts a duration label to seconds, for example "2小时" gives 2 * 60 * 60 = 7200. Any label
     * not listed, including "尽快完成", returns 0.
     */
    public int timeLimitToSec(String str) {
        int num = 0;
        switch (str) {
            case "15分钟":
                num = 15 * 60;
                break;
            case "30分钟":
                num = 30 * 60;
                break;
            case "1小时":
                num = 1 * 60 * 60;
                break;
            case "2小时":
                num = 2 * 60 * 60;
                break;
            case "3小时":
                num = 3 * 60 * 60;
                break;
            case "4小时":
                num = 4 * 60 * 60;
                break;
            case "5小时":
                num = 5 * 60 * 60;
                break;
            case "6小时":
                num = 6 * 60 * 60;
                break;
        }
        return num;
    }

    /**
     * The group passed in must contain views with the ids section, section_content and task_image;
     * the holder only keeps references to them.
     */
    public ViewHolder initViewHolder(ViewGroup group) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.sectionView = group.findViewById(R.id.section);
        viewHolder.sectionContentView = group.findViewById(R.id.section_content);
        viewHolder.taskImageView = group.findViewById(R.id.task_image);
        return viewHolder;
    }

    /**
     * 补充说明 回参数完成
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with EXPLAIN_CODE updates the remarks row. Leaving TaskExplainActivity
        // with back finishes it without setResult, which gives RESULT_CANCELED and keeps the
        // existing text.
        if (resultCode == RESULT_OK){
            switch (requestCode){
                case EXPLAIN_CODE:
                    Bundle bundle = data.getExtras();
                    if (bundle != null){
                        // The key "explain" matches TaskExplainActivity.EXPLAIN.
                        mExplainViewHolder.sectionContentView.setText((String) bundle.get("explain"));
                    }
                    break;
            }
        }
    }

    /**
     * This method, finishActivity and getDecorView implement ReleaseTaskInterface for the
     * presenter. mPhotoBitmap is set to null in onCreate, and this method returns the field as it
     * is.
     */
    @Override
    public Bitmap getPhotoBitmap() {
        return mPhotoBitmap;
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public View getDecorView() {
        return mDecorView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts location updates when the screen returns. On first launch this repeats the call
        // made in initaMap.
        mAmapClient.startLocation();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Location updates stop when the screen leaves the foreground; onResume starts them
        // again.
        mAmapClient.stopLocation();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the location client, after which the listener no longer fires.
        mAmapClient.onDestroy();
    }

    /**
     * Holds one row's label, value and image views, as filled by initViewHolder. The value view
     * (sectionContentView) is the one that the row's handlers write to.
     */
    public class ViewHolder {
        TextView sectionView;
        TextView sectionContentView;
        ImageView taskImageView;
    }

}
