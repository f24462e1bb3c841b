/*
 * Builds and runs the form for publishing a task: name, time requirement, location, optional
 * remarks, and either a price or a choice to negotiate. Arguments from newInstance are read in
 * initView through initData and prefill the rows. Row clicks, the price switch and the send button
 * are handed to mPresenter, which calls back through the TaskReleaseContract.View methods to open
 * screens, update rows and finally read the form in sendTask. The fields lt, limit, mAddress and
 * mGeo gather the time mode, deadline and location as the user edits, and sendTask passes them on
 * unchanged. setPresenter must be called before initView runs, because setLocation may call the
 * presenter.
 */
package com.landaren.jike.ui.task.release;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.landaren.jike.R;
import com.landaren.jike.domain.address.model.Address;
import com.landaren.jike.ui.address.list.AddressListAcitivty;
import com.landaren.jike.ui.fragment.BaseFragment;
import com.landaren.jike.ui.home.HomeActivity;
import com.landaren.jike.ui.login.LoginActivity;
import com.landaren.jike.util.AmapUtil;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.view.JiKeTimePicker;
import com.landaren.jike.view.JikeTimePopupWindow;
import com.orhanobut.logger.Logger;

import java.util.Date;

/**
 * Implements the view side of TaskReleaseContract, so the presenter drives navigation and row
 * updates through the overridden methods below.
 */
public class TaskReleaseFragment extends BaseFragment implements TaskReleaseContract.View {

    private TextView mReleaseTaskBack;
    private EditText mReleaseTaskName;
    private SwitchCompat mSwitchView;
    private RelativeLayout mReleaseTaskTime;
    private RelativeLayout mReleaseTaskLocation;
    private RelativeLayout mReleaseTaskExplain;
    private EditText mTaskPay;
    private ViewHolder mTimeViewHolder;
    private ViewHolder mLocationViewHolder;
    private ViewHolder mExplainViewHolder;
    private ImageView mSendTask;
    private RelativeLayout mParentView;
    private MetricUtil mMetricUtil;
    /**
     * Set only in sendTask, from the switch state, and passed to releaseTask as the negotiate
     * flag.
     */
    private boolean neg = false;
    private long limit = 0;
    private int lt = 0;
    private AMapLocationClient mAmapClient;
    private TextView mSwitchOnView;
    private TextView mSwitchOffView;
    private RelativeLayout mPayLayout;
    private TaskReleaseContract.Presenter mPresenter;
    JikeTimePopupWindow mTimePopupWindow;
    private String mRemarks = null;

    /**
     * Task-domain address, separate from the imported Address type used for mBundleAddress; the
     * send button refuses to publish while this is null.
     */
    private com.landaren.jike.domain.task.model.Address mAddress = null;
    /**
     * Two coordinates, read from the bundle address or set by the presenter through setAddress; it
     * stays null if neither supplies them.
     */
    private Double[] mGeo;

    private String mTaskContent;
    private Address mBundleAddress;
    /**
     * Seconds, with 0 meaning no preset time; setTime multiplies it by 1000 before formatting.
     */
    private long mBundleTime;
    private int mBundleNg;
    /**
     * Digit string whose last two characters are shown after a decimal point, for example "1250"
     * is shown as "12.50".
     */
    private String mBundleFee;

    /**
     * @param taskContent  任务内容
     * @param address      任务地址
     * @param time         任务时间
     * @param ng           是否是议价
     * @param fee          任务的价格
     */
    public static TaskReleaseFragment newInstance(String taskContent, Address address, long time, int ng, String fee) {
        // These keys must match the ones read back in initData.
        Bundle bundle = new Bundle();
        bundle.putString("task_name", taskContent);
        bundle.putParcelable("address", address);
        bundle.putLong("time", time);
        bundle.putInt("ng", ng);
        bundle.putString("fee", fee);

        TaskReleaseFragment taskReleaseFragment = new TaskReleaseFragment();
        taskReleaseFragment.setArguments(bundle);

        return taskReleaseFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContainerView(R.layout.task_release_fragment);
        mMetricUtil = MetricUtil.getInstance();
        // Created once per fragment; initTimePopUpWindow rebuilds its window and replaces both
        // listeners on every call.
        mTimePopupWindow = new JikeTimePopupWindow(mActivity);
    }

    @Override
    public void setPresenter(@NonNull TaskReleaseContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unsubscribe in onPause, so the presenter is subscribed only while the
        // fragment is resumed.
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
        mAmapClient.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result, from both the explain screen and the address list, and the
        // presenter tells them apart by requestCode.
        mPresenter.activityRelease(requestCode, resultCode, data);
    }

    // 初始化Bundle的数据
    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTaskContent = bundle.getString("task_name", null); // 任务名字
            mBundleAddress = bundle.getParcelable("address"); // 任务地址
            mBundleTime = bundle.getLong("time"); // 任务时间
            mBundleNg = bundle.getInt("ng"); // 是否需要议价
            // newInstance always writes this key, so the fee is read here but may still be null.
            if (bundle.containsKey("fee"))
                mBundleFee = bundle.getString("fee"); // 任务的价格
        }
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        mParentView = (RelativeLayout) view.findViewById(R.id.release_task_view);
        mReleaseTaskBack = (TextView) view.findViewById(R.id.release_task_back);
        mReleaseTaskName = (EditText) view.findViewById(R.id.release_task_name);
        mSwitchView = (SwitchCompat) view.findViewById(R.id.switch_pay_type);
        mSwitchOnView = (TextView) view.findViewById(R.id.switch_on_text);
        mSwitchOffView = (TextView) view.findViewById(R.id.switch_off_text);
        mPayLayout = (RelativeLayout) view.findViewById(R.id.pay_layout);
        mTaskPay = (EditText) view.findViewById(R.id.task_pay);
        mReleaseTaskTime = (RelativeLayout) view.findViewById(R.id.time);
        mReleaseTaskLocation = (RelativeLayout) view.findViewById(R.id.location);
        mReleaseTaskExplain = (RelativeLayout) view.findViewById(R.id.explain);
        mSendTask = (ImageView) view.findViewById(R.id.send_task);
        mReleaseTaskBack.setTypeface(mActivity.mTypeFace);

        // 当点击返回按钮返回时
        mReleaseTaskBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.finish();
            }
        });

        // 初始化Bundle的数据
        initData();
        // A null task name leaves the field as the layout defines it.
        if (mTaskContent != null) {
            mReleaseTaskName.setText(mTaskContent);
        }
        // 设置开关上的文字
        if (mBundleNg == 1) {
            mSwitchView.setTextOn("另议");
            mSwitchView.setTextOff("出价");
            mSwitchView.setShowText(true);
        } else {
            mSwitchView.setTextOn("出价");
            mSwitchView.setTextOff("另议");
            mSwitchView.setShowText(true);
        }
        try {
            if (mBundleFee != null && !mBundleFee.equals("")) {
                // For "1250" the first part is "12" and the second "50", giving "12.50"; a
                // one-character fee such as "5" throws on the negative index, the exception is
                // swallowed and the field is left empty.
                String start_str = mBundleFee.substring(0, mBundleFee.length() - 2);
                String end_str = mBundleFee.substring(mBundleFee.length() - 2);
                mTaskPay.setText(start_str + "." + end_str);
            }
        } catch (Exception e) {
        }
        mSwitchView.setSwitchTextAppearance(mContext, R.color.white);
        // 设置开关是否选中时的监听事件
        mSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // false:未被选中时的监听 flase->另议
                // true:a.被选中或b.切换后被选中的状态
                mPresenter.showPrice(b);
            }
        });
        //设置报价文本的输入的监听
        mTaskPay.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // 删除“.”后面超过2位后的数据
                if (s.toString().contains(".")) {
                    // Keeps at most two digits after the point, e.g. "12.345" becomes "12.34".
                    // setText fires this watcher again with the shortened text, which may shorten it
                    // further, so the cursor goes to the end of what is left.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        mTaskPay.setText(s);
                        mTaskPay.setSelection(mTaskPay.length());
                    }
                }
                // 只输入“.”时在前面补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    mTaskPay.setText(s);
                    mTaskPay.setSelection(2);
                }
                // 如果第一个数字为0，第二个不为点，就不允许输入
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        mTaskPay.setText(s.subSequence(0, 1));
                        mTaskPay.setSelection(1);
                        return;
                    }
                }
                // Splitting on a literal point leaves the integer part in amountArr[0], which is
                // empty when the text starts with ".".
                String[] amountArr = s.toString().split("\\.");
                if (amountArr != null) {
                    if (amountArr[0] != null && ("").equals(amountArr[0]) == false) {
                        // An integer part longer than five digits is treated as 10000 without
                        // parsing, so a number too large for int never reaches parseInt.
                        int maxAmount = amountArr[0].length() > 5 ? 10000 : Integer.parseInt(amountArr[0]);
                        // Amounts must stay below 5000: at 10000 or more the first four characters
                        // are kept, for example "12345" becomes "1234", and from 5000 to 9999 the
                        // first three, for example "6000" becomes "600". The cut applies to the
                        // whole text, so "6000.5" also becomes "600".
                        if (maxAmount >= 5000) { // 用户输入的金额需小于5000
                            if (maxAmount >= 10000) {
                                s = s.toString().substring(0, 4);
                            } else {
                                s = s.toString().substring(0, 3);
                            }
                            mTaskPay.setText(s);
                            mTaskPay.setSelection(mTaskPay.length());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // One radius in pixels reused for all eight corner values, which rounds the thumb into a
        // pill.
        int radiu = mMetricUtil.dp2px(20);
        //设置开关内圆形的圆角角度
        float[] radius = {radiu, radiu, radiu, radiu, radiu, radiu, radiu, radiu};
        //设置开关内圆形的形状
        //参数outerRadii：内圆的最外层数组。数组的长度必须为8，第一个第二个确定左上角的圆角，三四确定右上角，以此类推
        ShapeDrawable switchBg = new ShapeDrawable(
                new RoundRectShape(radius, null, null));
        switchBg.getPaint().setColor(getResources().getColor(R.color.base_blue));
        //屏幕宽
        int widthPx = mMetricUtil.getWidthPx();
        //内圆宽
        int switchWidth = (widthPx - mMetricUtil.dp2px(56) - mMetricUtil
                .dp2px(44)) / 2;
        //设置内圆的矩形大小
        switchBg.setIntrinsicWidth(switchWidth);
        //设置内圆的矩形大小
        switchBg.setIntrinsicHeight(mMetricUtil.dp2px(34));
        //设置开关背景的图层
        mSwitchView.setTrackResource(R.drawable.release_task_switch_bg);
        //设置开关的图层
        mSwitchView.setThumbDrawable(switchBg);

        // These must run after the views above are bound, since each fills a ViewHolder from a row
        // found in initView.
        setTime();
        setLocation();
        setExplain();

        //设置点击发布按钮时的监听事件
        mSendTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location is the only field checked before sending; the name, price and time are
                // passed as they stand.
                if (mAddress == null) {
                    SnackbarUtil.getInstance().make(getActivity().getWindow().getDecorView(), "请选择位置", 0);
                } else {
                    mPresenter.sendTask();
                }
            }
        });
    }


    // 设置时间的显示和监听事件
    public void setTime() {
        // 把mReleaseTaskTime的子控件声明为赋值给mTimeViewHolder
        mTimeViewHolder = initViewHolder(mReleaseTaskTime);
        // A preset time shows "预约于" plus the formatted time and selects mode 3 with limit as that
        // same second count.
        if (mBundleTime != 0) {
            // 设置缓存时间
            String bundleTime = "预约于 " + DateUtil.parseTime(mBundleTime * 1000);
            //设置选中时的时间
            mTimeViewHolder.sectionContentView.setText(bundleTime);
            lt = 3;
            limit = mBundleTime; // 最后时间
        } else {
            // 设置提示：尽快完成
            mTimeViewHolder.sectionContentView.setHint("尽快完成");
            // Only a hint is set, so the row's text stays empty until a choice is made.
            lt = 1;
        }
        mTimeViewHolder.sectionView.setText("时间要求");
        mTimeViewHolder.taskImageView.setVisibility(View.GONE);
        // lt marks the time mode sent with the task. It is 1 for as soon as possible, 2 for a
        // duration picked from the list, and 3 for an appointed time from the picker. limit is
        // always an absolute time in seconds.
        //设置点击一格时的监听事件
        mReleaseTaskTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectTime();
            }
        });
    }

    // 设置显示地址
    public void setLocation() {
        // Binds the location row, then either copies the prefilled address into mAddress or leaves
        // mAddress null and asks the presenter to look up the current location.
        mLocationViewHolder = initViewHolder(mReleaseTaskLocation);
       //判断是否有地址
        if (mBundleAddress != null) {
            // a.有地址设置
            mLocationViewHolder.sectionContentView.setText(mBundleAddress
                    .getBuilding() + mBundleAddress.getDetails());

                    // Copies the bundle address field by field into the task-domain model that
                    // releaseTask expects.
                    mAddress = new com.landaren.jike.domain.task.model.Address(
                    mBundleAddress.getProvince(),
                    mBundleAddress.getCity(),
                    mBundleAddress.getDistrict(),
                    mBundleAddress.getStreet(),
                    mBundleAddress.getDetails(),
                    mBundleAddress.getBuilding());
            // Coordinates are copied only when both the geo object and its array exist, taking
            // index 0 and 1 into the boxed mGeo array.
            if (mBundleAddress.getGeo() != null && mBundleAddress.getGeo().coordinates != null) {
                double[] coordinate = mBundleAddress.getGeo().coordinates;
                mGeo = new Double[]{coordinate[0], coordinate[1]};
            }
        } else {
            // b.在初始化时未填写位置 设置默认的提示
            mLocationViewHolder.sectionContentView.setText("点击设置位置");
            //获取当前地址
            mPresenter.initaMap();
        }
        mLocationViewHolder.sectionView.setText("任务位置");
        mLocationViewHolder.taskImageView.setVisibility(View.GONE);
        //当点击位置设置的时候的监听事件
        mReleaseTaskLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPresenter.selectAddress();
            }
        });
    }

    // 设置补充说明的显示和监听事件
    public void setExplain() {
        // The explain row starts with only a hint, so its text is empty until setExplainView fills
        // it.
        mExplainViewHolder = initViewHolder(mReleaseTaskExplain);
        mExplainViewHolder.sectionView.setText("补充说明");
        mExplainViewHolder.sectionContentView.setHint("选填，可以在此补充任务细节");
        mExplainViewHolder.taskImageView.setVisibility(View.GONE);
        mReleaseTaskExplain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPresenter.writeExplain();
            }
        });
    }

    /**
     * Turns a popup label into a duration in seconds; the labels must match the popup's strings
     * exactly. For example "2小时内完成" gives 120 * 60 = 7200, and any other label, including "尽快完成",
     * gives 0.
     */
    public int timeLimitToSec(String limitTime) {
        int sec = 0;
        switch (limitTime) {
            case "15分钟内完成":
                sec = 15 * 60;
                break;
            case "30分钟内完成":
                sec = 30 * 60;
                break;
            case "1小时内完成":
                sec = 60 * 60;
                break;
            case "2小时内完成":
                sec = 120 * 60;
                break;
            case "3小时内完成":
                sec = 180 * 60;
                break;
            case "4小时内完成":
                sec = 240 * 60;
                break;
            case "5小时内完成":
                sec = 300 * 60;
                break;
            case "6小时内完成":
                sec = 360 * 60;
                break;
            default:
                break;
        }
        return sec;
    }

    /**
     * Each of the three rows holds child views with the same ids, so one lookup fills a holder for
     * any row.
     */
    public ViewHolder initViewHolder(ViewGroup viewGroup) {
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.sectionView = (TextView) viewGroup
                .findViewById(R.id.section);
        viewHolder.sectionContentView = (TextView) viewGroup
                .findViewById(R.id.section_content);
        viewHolder.taskImageView = (ImageView) viewGroup
                .findViewById(R.id.task_image);
        return viewHolder;
    }

    @Override
    public void releaseTaskSuccess() {
        // After a successful release the home screen is opened and the host activity is finished,
        // so the form is not left on the back stack.
        Intent intent = new Intent(mActivity, HomeActivity.class);
        startActivity(intent);
        mActivity.finish();
    }

    @Override
    public AMapLocationClient getAmapClient() {
        // Keeps the client in mAmapClient so that onDestroy can release it.
        mAmapClient = AmapUtil.getInstance().getClient(mContext);
        return mAmapClient;
    }

    @Override
    public void setAddress(@NonNull com.landaren.jike.domain.task.model.Address address, @NonNull Double[] geo) {
        mAddress = address;
        mGeo = geo;
    }

    @Override
    public void setLocation(String location) {
        // A null or empty location falls back to the prompt text instead of clearing the row.
        location = (location == null || location.equals("")) ? "点击设置位置" : location;
        mLocationViewHolder.sectionContentView.setText(location);
    }

    @Override
    public void setExplainView(@NonNull String explainStr) {
        mExplainViewHolder.sectionContentView.setText(explainStr);
    }

    @Override
    public void setPriceViewVisibility(boolean isShow) {
        // true shows the "on" label and hides the price input; false shows the "off" label and the
        // price input.
        if (isShow == true) {
            mSwitchOffView.setVisibility(View.GONE);
            mSwitchOnView.setVisibility(View.VISIBLE);
            mPayLayout.setVisibility(View.GONE);
        } else {
            mSwitchOffView.setVisibility(View.VISIBLE);
            mSwitchOnView.setVisibility(View.GONE);
            mPayLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void startLogin() {
        Intent intent = new Intent(mContext, LoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void sendTask() {
        // Reads the row's text, not its hint, so an untouched explain row sends an empty string.
        mRemarks = mExplainViewHolder.sectionContentView.getText().toString();
        // When checked, the fee is sent as null; otherwise the price text goes out as typed, which
        // may be empty.
        if (mSwitchView.isChecked()) {
            neg = true;
            mPresenter.releaseTask(mReleaseTaskName.getText().toString(), null, limit, lt, mAddress, mGeo, mRemarks, neg);
        } else {
            neg = false;
            mPresenter.releaseTask(mReleaseTaskName.getText().toString(), mTaskPay.getText().toString(), limit, lt, mAddress, mGeo, mRemarks, neg);
        }
    }

    @Override
    public void startTaskExplainActivity() {
        Intent intent = new Intent(mContext, TaskExplainActivity.class);
        intent.putExtra("hint", "写下你对任务的详细描述，让帮助你的人更快速地了解你的需求和意图");
        // EXPLAIN_CODE marks the explain result. onActivityResult hands it to the presenter
        // together with ADDRESS_RESULT_CODE from the address list.
        startActivityForResult(intent, TaskReleaseActivity.EXPLAIN_CODE);
    }

    @Override
    public void startAddressList() {
        Intent intent = new Intent(mContext, AddressListAcitivty.class);
        intent.putExtra("page", "messagePage");
        startActivityForResult(intent, TaskReleaseActivity.ADDRESS_RESULT_CODE);
    }

    @Override
    public void initTimePopUpWindow() {
        // Maps the row's current text to the list index to preselect. A time shown as "预约于 …" or a
        // formatted picker time matches no case and selects index 0, the same as "尽快完成".
        String time = mTimeViewHolder.sectionContentView.getText().toString();
        int which = 0;
        switch (time) {
            case "尽快完成":
                which = 0;
                break;
            case "15分钟内完成":
                which = 1;
                break;
            case "30分钟内完成":
                which = 2;
                break;
            case "1小时内完成":
                which = 3;
                break;
            case "2小时内完成":
                which = 4;
                break;
            case "3小时内完成":
                which = 5;
                break;
            case "4小时内完成":
                which = 6;
                break;
            case "5小时内完成":
                which = 7;
                break;
            case "6小时内完成":
                which = 8;
                break;
            default:
                break;
        }
        // The window is built before the listeners are attached, so each call replaces the
        // listeners from the previous call.
        mTimePopupWindow.createPopupWindow(mContext, mParentView, which);
        mTimePopupWindow
                .setTimeLimitListener(new JikeTimePopupWindow.TimeLimitListener() {
                    @Override
                    public void select(DialogInterface dialog, String time) {
                        if ("尽快完成".equals(time)) {
                            lt = 1;
                            mTimeViewHolder.sectionContentView.setText(time);
                        } else {
                            lt = 2;
                            // The deadline is now in seconds plus the chosen duration; at now = T,
                            // "30分钟内完成" gives T + 1800.
                            limit = new Date().getTime() / 1000 + timeLimitToSec(time);
                            mTimeViewHolder.sectionContentView.setText(time);
                        }
                        // Logs the duration in seconds, not the absolute limit.
                        Logger.d("limit:" + timeLimitToSec(time));
                        dialog.dismiss();
                    }
                });

        mTimePopupWindow
                .setOrderTimeListener(new JikeTimePopupWindow.OrderTimeListener() {
                    @Override
                    public void order(JiKeTimePicker timeView) {
                        mTimeViewHolder.sectionContentView
                                .setText(timeView.getFormatTime());
                        // The picker's time is in milliseconds, and dividing by 1000 keeps limit
                        // in seconds like the other modes.
                        limit = (timeView.getTimeLong()) / 1000;
                        lt = 3;
                    }

                    @Override
                    public void cancel() {
                        // Cancelling resets the mode to 1 and shows it in the row. limit keeps its
                        // earlier value.
                        lt = 1;
                        mTimeViewHolder.sectionContentView.setText("尽快完成");
                    }

                });
    }


    /**
     * Package-private fields filled by initViewHolder; the class is an inner class, so it holds a
     * reference to the fragment.
     */
    public class ViewHolder {
        TextView sectionView;
        TextView sectionContentView;
        ImageView taskImageView;
    }

}
