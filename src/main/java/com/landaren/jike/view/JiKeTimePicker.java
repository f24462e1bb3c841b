package com.landaren.jike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.landaren.jike.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Appointment time picker: a day wheel and a time wheel. Times run from min to max (epoch
 * seconds) in steps of the interval (minutes), within the daily window dayStart..dayEnd (HHmm,
 * e.g. 930, 2400). A value of -1 means unset: default and min are then now, max is min plus
 * seven days and the interval is 30 minutes.
 */
public class JiKeTimePicker extends LinearLayout {
    private static final int DEFAULT_DAYS = 7;
    private static final int DEFAULT_INTERVAL = 30;

    private final NumberPicker mDayPicker;
    private final NumberPicker mTimePicker;
    private final List<Long> mDays = new ArrayList<>();
    private final List<Long> mTimes = new ArrayList<>();
    private long mMin;
    private long mMax;
    private long mDef;
    private int mInterval;
    private int mDayStart;
    private int mDayEnd;

    public JiKeTimePicker(Context context) {
        this(context, null);
    }

    public JiKeTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        mDayPicker = new NumberPicker(context);
        mTimePicker = new NumberPicker(context);
        mDayPicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        mTimePicker.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        addView(mDayPicker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        addView(mTimePicker, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        mDayPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                long current = getTimeLong();
                fillTimes(mDays.get(newVal), current - mDays.get(oldVal));
            }
        });
        setData(-1, -1, -1, -1, 0, 2400);
    }

    /**
     * @param def      default time, epoch seconds
     * @param min      earliest time, epoch seconds
     * @param max      latest time, epoch seconds
     * @param interval step in minutes
     * @param dayStart start of the daily window, HHmm
     * @param dayEnd   end of the daily window, HHmm
     */
    public void setData(long def, long min, long max, int interval, long dayStart, long dayEnd) {
        long now = System.currentTimeMillis();
        mMin = min > 0 ? min * 1000 : now;
        mMax = max > 0 ? max * 1000 : mMin + DEFAULT_DAYS * 24 * 3600 * 1000L;
        mDef = def > 0 ? def * 1000 : mMin;
        mInterval = interval > 0 ? interval : DEFAULT_INTERVAL;
        mDayStart = toMinutes(dayStart);
        mDayEnd = toMinutes(dayEnd);

        mDays.clear();
        List<String> labels = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 EEE", Locale.CHINA);
        Calendar day = startOfDay(mMin);
        int selected = 0;
        while (day.getTimeInMillis() <= mMax) {
            long dayMillis = day.getTimeInMillis();
            if (!slotsOf(dayMillis).isEmpty()) {
                if (dayMillis <= mDef) {
                    selected = mDays.size();
                }
                mDays.add(dayMillis);
                labels.add(format.format(new Date(dayMillis)));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        setValues(mDayPicker, labels, selected);
        fillTimes(mDays.isEmpty() ? 0 : mDays.get(selected), mDays.isEmpty() ? 0 : mDef - mDays.get(selected));
    }

    /**
     * The chosen time in milliseconds; the default time when no time can be chosen.
     */
    public long getTimeLong() {
        if (mTimes.isEmpty()) {
            return mDef;
        }
        return mTimes.get(mTimePicker.getValue());
    }

    public String getFormatTime() {
        return DateUtil.parseTime(getTimeLong());
    }

    /**
     * Fills the time wheel with the day's slots and selects the first one at or after the given
     * offset into the day (the last one if none is).
     */
    private void fillTimes(long dayMillis, long offset) {
        mTimes.clear();
        List<String> labels = new ArrayList<>();
        int selected = -1;
        if (!mDays.isEmpty()) {
            SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.CHINA);
            for (long time : slotsOf(dayMillis)) {
                if (selected < 0 && time - dayMillis >= offset) {
                    selected = mTimes.size();
                }
                mTimes.add(time);
                labels.add(format.format(new Date(time)));
            }
        }
        setValues(mTimePicker, labels, selected < 0 ? Math.max(labels.size() - 1, 0) : selected);
    }

    private List<Long> slotsOf(long dayMillis) {
        List<Long> slots = new ArrayList<>();
        for (int minute = mDayStart; minute <= mDayEnd && minute < 24 * 60; minute += mInterval) {
            long time = dayMillis + minute * 60 * 1000L;
            if (time >= mMin && time <= mMax) {
                slots.add(time);
            }
        }
        return slots;
    }

    private static void setValues(NumberPicker picker, List<String> labels, int selected) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(labels.size() - 1, 0));
        picker.setDisplayedValues(labels.isEmpty() ? null : labels.toArray(new String[labels.size()]));
        picker.setValue(selected);
        picker.setWrapSelectorWheel(false);
    }

    private static int toMinutes(long hhmm) {
        return (int) (hhmm / 100 * 60 + hhmm % 100);
    }

    private static Calendar startOfDay(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
