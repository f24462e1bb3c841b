/*
 * Lets the user pick a booking time from half-hour cells, one page per day, and returns it as a
 * millisecond timestamp. The starting intent gives the allowed start and end in HHmm form, a
 * duration in minutes, a preselected time and an id. initView turns these into cell indices and a
 * cell count. Each onResume asks the presenter for that id's day slots, and showTimeSlots rebuilds
 * one TimeFragment page and tab per day. A tap comes back through onChoosed, which either refuses
 * a past time or sets the result and finishes.
 */
package com.landaren.jike.ui.time;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.adapter.FragmentAdapter;
import com.landaren.jike.domain.time.TimeRepository;
import com.landaren.jike.domain.time.local.TimeLocalDataSource;
import com.landaren.jike.domain.time.model.TimeSlot;
import com.landaren.jike.domain.time.remote.TimeRemoteDataSource;
import com.landaren.jike.presenter.time.TimePresenter;
import com.landaren.jike.ui.BaseActivity;
import com.landaren.jike.util.DateUtil;
import com.landaren.jike.util.SnackbarUtil;
import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 时间选择页面
 */
public class TimeActivity extends BaseActivity implements TimeFragment.OnTimeChoosedListener, TimeContract.View {

    private List<Fragment> mFragmentList = new ArrayList<>();
    private FragmentAdapter mFragmentAdapter;
    private ArrayList<String> mTitle = new ArrayList<>();

    public List<TimeSlot> mTimeSlot;

    /**
     * These are intent extra keys. The others are read in getIntentData, while TIEM_CHOOSED keys
     * the result set in onChoosed.
     */
    public static final String TIEM_SLOT = "time_slot";
    public static final String TIEM_START = "start";
    public static final String TIEM_END = "end";
    public static final String TIEM_DUR = "dur";
    public static final String TIEM_CHOOSED_NOW = "time_choosed_now";
    public static final String TIEM_CHOOSED = "time_choosed";
    public static final String TIEM_SID = "sid";

    public long mTimeChoosedNow;
    public long mStartTime;
    public long mEndTime;
    public long mDur;

    private String mDate_choosed;

    private String mSid;

    private int mStartIndex;
    private int mEndIndex;
    private int mStartPage;
    private int mDur_int;

    private PagerSlidingTabStrip mTabView;
    private ViewPager mPageVp;

    private TimePresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_time);
        getIntentData();
        mPresenter = new TimePresenter(mContext,mDecorView,TimeRepository.getInstance(TimeRemoteDataSource.getInstance(), TimeLocalDataSource.getInstance()),this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        mPresenter.getTimeSlots(mSid);
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras fall back to the whole day (0 to 2400), a 30-minute duration and the
            // current time.
            mTimeSlot = intent.getParcelableArrayListExtra(TIEM_SLOT);
            mStartTime = intent.getLongExtra(TIEM_START,0);
            mEndTime = intent.getLongExtra(TIEM_END,2400);
            mTimeChoosedNow = intent.getLongExtra(TIEM_CHOOSED_NOW,System.currentTimeMillis());
            mDur = intent.getLongExtra(TIEM_DUR,30);
            mSid = intent.getStringExtra(TIEM_SID);
        }
    }

    private void initView() {
        TextView tv_back = (TextView) findViewById(R.id.back_button);
        mTabView = (PagerSlidingTabStrip) findViewById(R.id.task_tab);
        mPageVp = (ViewPager) findViewById(R.id.task_viewpager);
        initTimeLimit();
        mDate_choosed = DateUtil.getDate(mTimeChoosedNow);
        mStartPage = 0;
        // This is the duration in half-hour cells, rounded up: 45 minutes gives ceil(1.5) = 2.
        // Zero is raised to 1 because each TimeFragment steps through cells by this amount, and a
        // step of 0 would never advance.
        mDur_int = (int)Math.ceil((double) mDur / (double) 30);
        if (mDur_int == 0){
            mDur_int = 1;
        }
        tv_back.setTypeface(mTypeFace);
        tv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * 将 HHmm 形式的起止时间换算为半小时格的下标
     */
    private void initTimeLimit() {
        // The cast binds to mStartTime before the division, so 930 gives 930/100*2 = 18, and the
        // trailing "30" adds one for 19. An end of 2400 gives 48.
        mStartIndex = (int) mStartTime/100*2;
        if(("" + mStartTime).endsWith("30")){
            mStartIndex = mStartIndex + 1;
        }
        mEndIndex = (int) mEndTime/100*2;
        if(("" + mEndTime).endsWith("30")){
            mEndIndex = mEndIndex + 1;
        }
    }

    @Override
    public void onChoosed(String time) {
        // Pages were built from mTimeSlot in order, so the current page index picks that day's
        // date. A tap on "9:30" becomes date + " 9:30:00" before DateUtil turns it into
        // milliseconds.
        String date = mTimeSlot.get(mPageVp.getCurrentItem()).date;
        String t = time + ":00";
        long finalTime = DateUtil.getLongTime(date + " " + t);
        // A time already in the past is refused with a snackbar, and the page stays open.
        if (finalTime < System.currentTimeMillis()) {
            SnackbarUtil.getInstance().make(mPageVp, "该时段已被预约满", 0);
        } else {
            Intent intent = new Intent();
            intent.putExtra(TIEM_CHOOSED, finalTime);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    @Override
    public void setPresenter(@NonNull TimeContract.Presenter presenter) {
    }

    @Override
    public void showTimeSlots(List<TimeSlot> timeSlots) {
        mTimeSlot = timeSlots;
        // Both lists are cleared first because onResume reloads on every return, and appending
        // would duplicate the days.
        mFragmentList.clear();
        mTitle.clear();
        for (int i=0;i<mTimeSlot.size();i++) {
            TimeFragment timeFragment = new TimeFragment();
            timeFragment.setData(mTimeSlot.get(i).timeslot,mStartIndex,mEndIndex,mDur_int);
            timeFragment.setOnTimeChoosedListener(this);
            mFragmentList.add(timeFragment);
            String date = mTimeSlot.get(i).date;
            String week = DateUtil.getWeek(date);
            mTitle.add(week + "\n" + date.substring(5));
            // The page whose date equals the preselected day becomes the start page. With no match
            // it stays at 0 from initView.
            if (mTimeSlot.get(i).date.equals(mDate_choosed)) {
                mStartPage = i;
            }
        }
        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mFragmentAdapter.setTitle(mTitle);
        mPageVp.setAdapter(mFragmentAdapter);
        mTabView.setViewPager(mPageVp);
        mPageVp.setCurrentItem(mStartPage);
    }
}
