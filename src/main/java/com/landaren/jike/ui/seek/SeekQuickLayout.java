/*
 * Drives the quick-order panel: it binds widgets from the supplied root view plus three separately
 * inflated property rows, fills them from the setters of SeekQuickContract.View, and forwards taps
 * to a SeekListContract.Presenter. Tag chips, supplier picks, the supplier header and the book
 * button each call the presenter directly, while property rows are rebuilt by putPropItems
 * according to each prop's style (NUM, NUM_UNIT, TIME). Callbacks share mutable state: the chosen
 * tag mTag, lead-time mode mLt, target time mTime in epoch seconds, the current count num and the
 * unit mUnit. The getters at the end read that state back. setUnit should run before putPropItems
 * and putSuppliersItems, because both read mUnit at call time.
 */
package com.landaren.jike.ui.seek;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.landaren.jike.R;
import com.landaren.jike.adapter.seek.SupperlierAdapter;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.ui.person.RecyclerSpace;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.MetricUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;
import com.landaren.jike.view.JiKeTimePicker;
import com.landaren.jike.view.JikeTimePopupWindow;
import com.landaren.jike.view.LineFeedLayout;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 快捷下单界面
 */

public class SeekQuickLayout implements SeekQuickContract.View {

    private RelativeLayout mNumStyleView;
    private RelativeLayout mNumUnitStyleView;
    private RelativeLayout mTimeStyleiew;
    private TextView mTitleView;
    private TextView mPriceView;
    private TextView mUnitView;
    private LineFeedLayout mTagsView;
    private LinearLayout mLinearViewGroup;
    private SimpleDraweeView mSupperlierAvatarView;
    private TextView mSupperlierNameView;
    private RecyclerView mSupperlierListView;
    private LinearLayout mSupperLinear;
    private LinearLayout mBookLinear;
    private LinearLayout mLoadingView;
    private TextView mBookIcon;
    private TextView mNumTitleView;
    private TextView mNumSubView;
    private TextView mNumContextView;
    private TextView mNumSumView;
    private TextView mNumTipView;
    private TextView mNumUnitTitleView;
    private TextView mNumUnitSubView;
    private TextView mNumUnitContextView;
    private TextView mNumUnitSumView;
    private TextView mNumUnitTipView;
    private TextView mTimeTitleView;
    private TextView mTimeContentView;
    private ImageView mTimeArrowIcon;
    //用于展示Tag
    private ArrayList<TextView> mTagList;
    /**
     * Plain-text copy of the current tags, used by setSelect to check membership before touching
     * any chip.
     */
    private ArrayList<String> mTags;
    private android.view.View mQuickView;
    private Typeface mTypeFace;
    private TextView mDownIcon;
    private SupperlierAdapter mSupperlierAdapter;
    /**
     * Receives every user action: tag taps, supplier clicks, submit and supplier lookups after a
     * time is chosen.
     */
    private SeekListContract.Presenter mPresenter;
    /**
     * Text of the selected tag, set by a chip tap or setSelect and passed to the presenter
     * together with mLt and mTime.
     */
    private String mTag;
    /**
     * Lead-time mode as assigned in this class: 1 for "尽快完成", 2 for a relative time limit, 3 for a
     * picked clock time.
     */
    private int mLt;
    /**
     * Target time in epoch seconds; the ms values from Date and the picker are divided by 1000
     * before being stored here.
     */
    private long mTime;
    private Context mContext;
    private RelativeLayout mParentView;
    private android.view.View mDecorView;
    private Activity mActivity;
    private String mUnit;
    /**
     * Count shown by the last bound or last tapped NUM/NUM_UNIT row; both rows write to this one
     * field, so the later write wins.
     */
    private int num;
    private JikeTimePopupWindow mTimePopupWindow;

    /**
     * Loads iconfont.ttf from the context's assets, so that asset must exist, then binds all views
     * so every setter can run right after construction.
     */
    public SeekQuickLayout(View decor, Context context, Activity activity, android.view.View quickView, SeekListContract.Presenter presenter) {

        mDecorView = decor;
        mContext = context;
        mActivity = activity;
        mQuickView = quickView;
        mPresenter = presenter;
        mTypeFace = Typeface.createFromAsset(mContext.getAssets(), "iconfont.ttf");
        mTagList = new ArrayList<>();
        mTags = new ArrayList<>();
        mSupperlierAdapter = new SupperlierAdapter();
        initView();

    }

    private void initView() {
        mTimePopupWindow = new JikeTimePopupWindow(mActivity);
        // Every id below must exist in quickView; a missing id yields null and the later setter
        // calls on that widget fail.
        mParentView = (RelativeLayout) mQuickView.findViewById(R.id.seek_quick_parent);
        mTitleView = (TextView) mQuickView.findViewById(R.id.quick_name);
        mPriceView = (TextView) mQuickView.findViewById(R.id.quick_price);
        mUnitView = (TextView) mQuickView.findViewById(R.id.quick_unit);
        mTagsView = (LineFeedLayout) mQuickView.findViewById(R.id.tags);
        mLinearViewGroup = (LinearLayout) mQuickView.findViewById(R.id.linear_view);
        mSupperLinear = (LinearLayout) mQuickView.findViewById(R.id.supperliers);
        mSupperlierAvatarView = (SimpleDraweeView) mQuickView.findViewById(R.id.avatar);
        mSupperlierNameView = (TextView) mQuickView.findViewById(R.id.name);
        mDownIcon = (TextView) mQuickView.findViewById(R.id.down_arrow);
        mSupperlierListView = (RecyclerView) mQuickView.findViewById(R.id.supperlier_list);
        mBookLinear = (LinearLayout) mQuickView.findViewById(R.id.book);
        mBookIcon = (TextView) mQuickView.findViewById(R.id.book_icon);
        mLoadingView = (LinearLayout) mQuickView.findViewById(R.id.loading_view);


        // The three row views are inflated once here and only attached later by putPropItems.
        initNumView();
        initNumUnitView();
        initTimeView();

        // The arrow and book TextViews draw glyphs from the icon font rather than normal text.
        mDownIcon.setTypeface(mTypeFace);
        mBookIcon.setTypeface(mTypeFace);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mSupperlierListView.setLayoutManager(linearLayoutManager);
        mSupperlierListView.setAdapter(mSupperlierAdapter);
        RecyclerSpace recyclerSpace = new RecyclerSpace(2);
        mSupperlierListView.addItemDecoration(recyclerSpace);

        // Selecting a supplier first reports it, then asks the presenter to close the list.
        mSupperlierAdapter.setOnclickAdapterListener(new SupperlierAdapter.OnClickAdapterListener() {
            @Override
            public void onClick(Suppliers suppliers) {
                mPresenter.onClickSupplierItem(suppliers);
                mPresenter.hideSupplier();
            }
        });

        mSupperLinear.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mPresenter.showSupplier();
            }
        });


        mBookLinear.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mPresenter.onSumbit();
            }
        });

    }


    /**
     * Inflated with no parent, so this row is detached until putPropItems adds it to
     * mLinearViewGroup.
     */
    private void initNumView() {
        mNumStyleView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.seek_quick_one, null);
        mNumTitleView = (TextView) mNumStyleView.findViewById(R.id.title);
        mNumSubView = (TextView) mNumStyleView.findViewById(R.id.sub_text);
        mNumContextView = (TextView) mNumStyleView.findViewById(R.id.content);
        mNumSumView = (TextView) mNumStyleView.findViewById(R.id.sum_text);
        mNumTipView = (TextView) mNumStyleView.findViewById(R.id.tip);


    }


    private void initNumUnitView() {
        // A second instance of the same layout, so a NUM row and a NUM_UNIT row can be shown at
        // once with separate widgets.
        mNumUnitStyleView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.seek_quick_one, null);
        mNumUnitTitleView = (TextView) mNumUnitStyleView.findViewById(R.id.title);
        mNumUnitSubView = (TextView) mNumUnitStyleView.findViewById(R.id.sub_text);
        mNumUnitContextView = (TextView) mNumUnitStyleView.findViewById(R.id.content);
        mNumUnitSumView = (TextView) mNumUnitStyleView.findViewById(R.id.sum_text);
        mNumUnitTipView = (TextView) mNumUnitStyleView.findViewById(R.id.tip);
    }

    private void initTimeView() {
        mTimeStyleiew = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.seek_quick_two, null);
        mTimeTitleView = (TextView) mTimeStyleiew.findViewById(R.id.title);
        mTimeContentView = (TextView) mTimeStyleiew.findViewById(R.id.content);
        mTimeArrowIcon = (ImageView) mTimeStyleiew.findViewById(R.id.arrow_right);
    }


    @Override
    public void setTitle(@NonNull String title) {
        mTitleView.setText(title);
    }

    @Override
    public void setPrice(@NonNull String price) {
        // Prefixes the yen sign; the price string itself is shown unformatted.
        mPriceView.setText("￥" + price);
    }

    @Override
    public void setUnit(@NonNull String unit) {
        // Kept because NUM_UNIT rows, the supplier adapter and the count parsing in the +/-
        // handlers all read it later.
        mUnit = unit;
        mUnitView.setText("/" + unit);
    }

    @Override
    public void setTags(@NonNull List<String> tags) {

        // All three collections are cleared first so repeated calls replace the chips instead of
        // appending; mTag is not reset.
        mTags.clear();
        mTagList.clear();
        mTagsView.removeAllViews();

        mTags.addAll(tags);
        for (String tag : tags) {
            TextView textView = (TextView) LayoutInflater.from(mContext).inflate(R.layout.seek_tag, null);
            //循环给TextView赋值
            textView.setText(tag);
            mTagList.add(textView);
            mTagsView.addView(textView);
            // A tap highlights this chip in blue, greys every other chip, then reports the tag
            // with the current mLt and mTime.
            textView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    TextView currentView = (TextView) v;
                    mTag = currentView.getText().toString();
                    currentView.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                    currentView.setBackgroundResource(R.drawable.stroke_bule_1px);
                    for (TextView otherView : mTagList) {
                        if (currentView != otherView) {
                            otherView.setTextColor(mContext.getResources().getColor(R.color.color_c7d1d6));
                            otherView.setBackgroundResource(R.drawable.sub_bg);
                        }
                    }

                    mPresenter.onClickTag(mTag, mLt, mTime);
                }
            });
        }
    }

    //默认选中其中一项
    @Override
    public void setSelect(String which) {
        // Does nothing when there are no chips or which is not a current tag, so mTag keeps its
        // previous value; unlike a tap, it never notifies the presenter.
        if (mTagList != null && mTagList.size() > 0 && mTags.contains(which)) {
            for (TextView otherView : mTagList) {
                String text = otherView.getText().toString();
                if (which.equals(text)) {
                    mTag = text;
                    otherView.setTextColor(mContext.getResources().getColor(R.color.base_blue));
                    otherView.setBackgroundResource(R.drawable.stroke_bule_1px);
                } else {
                    otherView.setTextColor(mContext.getResources().getColor(R.color.color_c7d1d6));
                    otherView.setBackgroundResource(R.drawable.sub_bg);
                }
            }
        }
    }


    @Override
    public void putPropItems(@NonNull List<Quicks.OptionsBean.PropsBean> props) {
        // An empty list leaves the previous rows in place, since removeAllViews only runs for a
        // non-empty list. Rows appear in list order and unknown styles are skipped. Each style may
        // appear at most once, because each row is a single View instance and Android throws when
        // a view that already has a parent is added again.
        if (props != null && props.size() > 0) {
            mLinearViewGroup.removeAllViews();
            for (Quicks.OptionsBean.PropsBean propsBean : props) {
                switch (propsBean.style) {

                    //固定值
                    case "NUM":
                        mLinearViewGroup.addView(mNumStyleView);
                        setNumView(propsBean, "");
                        break;
                    //数量带单位，单位与unit一致
                    case "NUM_UNIT":
                        mLinearViewGroup.addView(mNumUnitStyleView);
                        setNumView(propsBean, mUnit);
                        break;
                    case "TIME":
                        mLinearViewGroup.addView(mTimeStyleiew);
                        setTimeView(propsBean);
                        break;
                }
            }
        }
    }

    @Override
    public void setSuppliersTitle(@NonNull String name, @NonNull String imgUrl) {
        mSupperlierNameView.setText(name);
        // The avatar URI is built from imgUrl with 14dp converted to pixels by MetricUtil.
        Uri uri = StringUtil.createOneImageUri(imgUrl, MetricUtil.getInstance().dp2px(14.0F), 0);
        mSupperlierAvatarView.setImageURI(uri);
    }


    @Override
    public void putSuppliersItems(@NonNull List<Suppliers> suppliers) {
        // The unit is handed over before the items so the rows render with the current mUnit.
        mSupperlierAdapter.setUnit(mUnit);
        mSupperlierAdapter.putItems(suppliers);
    }

    @Override
    public void showLoading() {
        // INVISIBLE rather than GONE keeps the panel's layout space while the loading view covers
        // it.
        mParentView.setVisibility(android.view.View.INVISIBLE);
        mLoadingView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mParentView.setVisibility(android.view.View.VISIBLE);
        mLoadingView.setVisibility(android.view.View.GONE);
    }

    @Override
    public void showSuppliers() {
        mSupperlierListView.setVisibility(android.view.View.VISIBLE);
    }

    @Override
    public void hideSuppliers() {
        mSupperlierListView.setVisibility(android.view.View.GONE);
    }


    /**
     * Chooses the NUM or NUM_UNIT widget set by style, shows def and wires the minus/plus
     * handlers. Example: def 3, unit "kg", min 1 shows "3 kg". A minus tap strips " kg", parses 3
     * and, since 3 > 1, sets num to 2 and the text to "2 kg". At 1, another tap only shows a
     * snackbar. Calling this again replaces the previous listeners, because a view holds one click
     * listener.
     */
    public void setNumView(final Quicks.OptionsBean.PropsBean propsBean, final String unit) {
        final boolean unitRow = "NUM_UNIT".equals(propsBean.style);
        final TextView titleView = unitRow ? mNumUnitTitleView : mNumTitleView;
        final TextView subView = unitRow ? mNumUnitSubView : mNumSubView;
        final TextView contextView = unitRow ? mNumUnitContextView : mNumContextView;
        final TextView sumView = unitRow ? mNumUnitSumView : mNumSumView;
        final TextView tipView = unitRow ? mNumUnitTipView : mNumTipView;
        titleView.setText(propsBean.name);
        // A null or empty unit (the NUM case) shows the bare number, so parsing needs no unit
        // stripping.
        if (unit != null && !"".equals(unit)) {
            contextView.setText(propsBean.def + " " + unit);
        } else {
            contextView.setText(String.valueOf(propsBean.def));
        }
        // Binding resets the shared count to this row's default, even if the other row had changed
        // it.
        num = propsBean.def;
        subView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String currentText = contextView.getText().toString();
                String currentSplitUnit = currentText.replace(" " + mUnit, "");
                int currentValue = Integer.parseInt(currentSplitUnit);
                // The bound is inclusive: a value equal to min blocks any further decrement.
                if (currentValue <= propsBean.min) {
                    SnackbarUtil.getInstance().make(mDecorView, "已到达最小值", 0);
                } else {
                    num = currentValue - 1;
                    if (unit != null && !"".equals(unit)) {
                        contextView.setText(num + " " + unit);
                    } else {
                        contextView.setText(String.valueOf(num));
                    }
                    // The tip is recomputed from the new text, so it tracks each step.
                    if (propsBean.hints != null) {
                        String tip = getHit(propsBean.hints, contextView);
                        tipView.setText(tip);
                    }
                }
            }
        });
        sumView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String currentText = contextView.getText().toString();
                String currentSplitUnit = currentText.replace(" " + mUnit, "");
                int currentValue = Integer.parseInt(currentSplitUnit);
                // Likewise, a value equal to max blocks any further increment.
                if (currentValue >= propsBean.max) {
                    SnackbarUtil.getInstance().make(mDecorView, "已到达最大值", 0);
                } else {
                    num = currentValue + 1;
                    if (unit != null && !"".equals(unit)) {
                        contextView.setText(num + " " + unit);
                    } else {
                        contextView.setText(String.valueOf(num));
                    }
                    if (propsBean.hints != null) {
                        String tip = getHit(propsBean.hints, contextView);
                        tipView.setText(tip);
                    }
                }
            }
        });

        // The initial tip is set here; without hints the tip is cleared so text from an earlier
        // binding does not remain.
        if (propsBean.hints != null) {
            String hit = getHit(propsBean.hints, contextView);
            tipView.setText(hit);
        } else {
            tipView.setText("");
        }
    }

    /**
     * Stores def_time (seconds) as the picker seed and shows the default label; tapping the row
     * opens the time choice that fits propsBean.alt.
     */
    public void setTimeView(final Quicks.OptionsBean.PropsBean propsBean) {
        mDefTime = propsBean.def_time;
        mTimeTitleView.setText(propsBean.name);
        String defaultTime = getDefaultTime(propsBean);

        mTimeContentView.setText(defaultTime);
        mTimeStyleiew.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                showTime(propsBean.alt);
            }
        });
    }

    /**
     * Scans hints from last to first and returns the text of the first one whose min is at most
     * the current value, so hints are expected in ascending min order. Example: hints (min 1, "A")
     * and (min 10, "B"): a value of 12 gives "B", 5 gives "A", and 0 gives "". It parses the row
     * text, so the text must be a number, optionally followed by " " and mUnit.
     */
    private String getHit(List<Quicks.OptionsBean.PropsBean.HintsBean> hints, TextView contextView) {
        String current = contextView.getText().toString();
        String currentSplitUnit = current.replace(" " + mUnit, "");
        int currentValue = Integer.parseInt(currentSplitUnit);
        String text = "";
        int count = hints.size();
        for (int i = count - 1; i >= 0; i--) {
            Quicks.OptionsBean.PropsBean.HintsBean hintsBean = hints.get(i);
            if (currentValue >= hintsBean.min) {
                text = hintsBean.text;
                break;
            }
        }
        return text;
    }

    /**
     * Seconds value that seeds the order picker; set from def_time in setTimeView, replaced by a
     * confirmed pick, and returned by getServiceTime.
     */
    long mDefTime;

    private String getDefaultTime(Quicks.OptionsBean.PropsBean propsBean) {

        int defaultLeadTime = propsBean.def_lt;
        int def_time = propsBean.def_time;
        // Converts to long before multiplying by 1000; an int product would overflow for any
        // epoch-seconds value above about 2,147,483.
        String time = DateUtil.parseTime((long) def_time * 1000);
        // A def_lt of 1 overrides the formatted time with the "尽快完成" label.
        if (defaultLeadTime == 1) {
            time = "尽快完成";
        }
        return time;
    }

    public void showTime(List<Integer> alt) {
        // A null alt does nothing. A single entry opens its dialog directly: 2 opens the
        // time-limit list, and any other value opens the clock picker. mLt is set before the
        // dialog opens, even if the user then cancels.
        if (alt != null) {

            //没有可选的参数

            if (alt.size() == 1) {
                if (alt.get(0) == 2) {
                    mLt = 2;
                    showTimelimitDialog(mContext, 0);
                } else {
                    mLt = 3;
                    showOrderDialog();
                }

            } else {
                // With several options, the shared popup offers both modes. Its callbacks only
                // update mLt, mTime and the label; unlike the single-option dialogs, they do not
                // ask the presenter for suppliers.
                mTimePopupWindow.createPopupWindow(mContext, mDecorView, 0);
                mTimePopupWindow.setTimeLimitListener(new JikeTimePopupWindow.TimeLimitListener() {
                    @Override
                    public void select(DialogInterface dialog, String time) {
                        if ("尽快完成".equals(time)) {
                            // Choosing "尽快完成" sets mode 1 and leaves mTime unchanged.
                            mLt = 1;
                            mTimeContentView.setText(time);
                        } else {
                            mLt = 2;
                            // Relative limits are added to the current time in seconds: with
                            // "30分钟内完成" and a current time of T, mTime becomes T + 1800.
                            mTime = new Date().getTime() / 1000 + timeLimitToSec(time);
                            mTimeContentView.setText(time);
                        }
                        Logger.d("limit:" + timeLimitToSec(time));
                        dialog.dismiss();
                    }
                });

                mTimePopupWindow.setOrderTimeListener(new JikeTimePopupWindow.OrderTimeListener() {
                    @Override
                    public void order(JiKeTimePicker timeView) {
                        mTimeContentView.setText(timeView.getFormatTime());
                        mTime = timeView.getTimeLong() / 1000;
                        mLt = 3;
                    }

                    @Override
                    public void cancel() {
                        // Cancelling the picker falls back to mode 1 with the matching label.
                        mLt = 1;
                        mTimeContentView.setText("尽快完成");
                    }
                });
            }
        }
    }


    /**
     * which is the initially checked index. Each choice recomputes mTime from the current time,
     * shows it as a date, and requests suppliers with the current mTag and mLt. The listener has
     * no dismiss call, so the dialog stays open after a choice.
     */
    public void showTimelimitDialog(final Context context, int which) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle("任务时限").setSingleChoiceItems(R.array.time_limit, which, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The array entry must match a case in timeLimitToSec; an unmatched label adds 0
                // seconds, so mTime becomes the current time.
                String time = context.getResources().getStringArray(R.array.time_limit)[which];
                mTime = new Date().getTime() / 1000 + timeLimitToSec(time);
                String data = DateUtil.parseTime(mTime * 1000);
                mTimeContentView.setText(data);
                mPresenter.getSupplier(mTag, mLt, mTime);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Shows a centred clock picker seeded with mDefTime. Confirming stores the pick as mTime and
     * mDefTime (so the next opening starts there), closes the popup and requests suppliers.
     */
    public void showOrderDialog() {

        final PopupWindow timePickerDialog = new PopupWindow(mContext);
        RelativeLayout timePickerView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.time_picker_dialog, null);
        TextView selectTimeView = (TextView) timePickerView.findViewById(R.id.ok);
        TextView cancelView = (TextView) timePickerView.findViewById(R.id.cancel);
        final JiKeTimePicker timeView = (JiKeTimePicker) timePickerView.findViewById(R.id.time_view);

        timeView.setData(mDefTime, -1L, -1L, -1, 0L, 2400L);
        selectTimeView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                mTimeContentView.setText(timeView.getFormatTime());
                mTime = timeView.getTimeLong() / 1000;
                mDefTime = mTime;
                timePickerDialog.dismiss();
                mPresenter.getSupplier(mTag, mLt, mTime);
            }
        });
        cancelView.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                timePickerDialog.dismiss();
            }
        });
        // A PopupWindow needs a background drawable for outside touches to dismiss it; focusable
        // lets it take input.
        timePickerDialog.setBackgroundDrawable(new ColorDrawable(mContext.getResources().getColor(R.color.white)));
        timePickerDialog.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        timePickerDialog.setContentView(timePickerView);
        timePickerDialog.setFocusable(true);
        timePickerDialog.showAtLocation(mDecorView, Gravity.CENTER, 0, 0);
        // Dims the whole activity window while the picker is up; the dismiss listener restores it
        // however the popup closes.
        setWindowAlpha(0.5f);
        timePickerDialog.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });

    }


    /**
     * Maps a time-limit label to seconds, e.g. "2小时内完成" gives 2 × 60 × 60 = 7200; any label not
     * listed gives 0.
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
                sec = 1 * 60 * 60;
                break;
            case "2小时内完成":
                sec = 2 * 60 * 60;
                break;
            case "3小时内完成":
                sec = 3 * 60 * 60;
                break;
            case "4小时内完成":
                sec = 4 * 60 * 60;
                break;
            case "5小时内完成":
                sec = 5 * 60 * 60;
                break;
            case "6小时内完成":
                sec = 6 * 60 * 60;
                break;
        }
        return sec;
    }

    public void setWindowAlpha(float alpha) {
        // Changes the alpha of the entire activity window, not just the popup.
        WindowManager.LayoutParams params = mActivity.getWindow().getAttributes();
        params.alpha = alpha;
        mActivity.getWindow().setAttributes(params);
    }

    /**
     * Returns mDefTime: the prop's def_time at first, or the last confirmed picker time in
     * seconds.
     */
    public long getServiceTime() {
        return mDefTime;
    }

    /**
     * The count from the last bound or changed NUM/NUM_UNIT row, widened to long.
     */
    public long getServiceCount() {
        return (long) num;
    }

    /**
     * The unit given to setUnit, or null if it was never called.
     */
    public String getServiceUnit() {
        return mUnit;
    }
}
