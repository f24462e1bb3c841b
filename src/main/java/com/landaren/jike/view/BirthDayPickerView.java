/*
 * Three-level year/month/day picker for a birthday over the fixed years 2016 down to 1957. The
 * constructor fills the years and, for each year, a month list and per-month day lists sized to
 * the real month length. createPick gives the lists to the picker and show displays it. setYear,
 * setMonth and setDay record a preset date, and once all three are non-empty the matching indexes
 * are looked up and preselected.
 */
package com.landaren.jike.view;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;

public class BirthDayPickerView {
    private ArrayList<String> mYears = new ArrayList<>();
    private ArrayList<ArrayList<String>> mMonths = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> mYesrDays = new ArrayList<>();

    private String mYear;
    private String mMonth;
    private String mDay;
    private int mYearPoint;
    private int mMonthPoint;
    private int mDayPoint;

    private OptionsPickerView mBirthdayView;

    public BirthDayPickerView(Context context) {
        mBirthdayView = new OptionsPickerView(context);
        initYear();
        initMonth();
        initDay();
    }

    /**
     * 从2016年起,向前推六十年
     */
    public void initYear() {
        // Sixty entries, newest first: 2016, 2015 … 1957, so index 0 is 2016.
        for (int i = 2016; i > 1956; i--) {
            mYears.add("" + i);
        }
    }

    /**
     * 1到12月份
     */
    public void initMonth() {
        // These are the same bounds as initYear, so mMonths has one entry per year index; the
        // months are unpadded, "1" to "12".
        for (int i = 2016; i > 1956; i--) {
            ArrayList<String> months = new ArrayList<>();
            for (int j = 1; j <= 12; j++) {
                months.add("" + j);
            }
            mMonths.add(months);
        }
    }

    /**
     * 日根据年月的不同而不同,不同的月份有不同的日期
     */
    public void initDay() {
        Calendar calendar = Calendar.getInstance();
        int dateCount;
        // The outer index matches mYears, so mYesrDays[year][month] holds that month's days.
        for (int i = 2016; i > 1956; i--) {
            ArrayList<ArrayList<String>> months = new ArrayList<>();
            for (int j = 1; j <= 12; j++) {
                ArrayList<String> days = new ArrayList<>();
                // The day is set to 1 so that changing the month cannot roll over; a lenient
                // calendar set to February 31 would move into March.
                calendar.set(i, j - 1, 1);
                // Real month length, e.g. February 2016 gives 29 and February 2015 gives 28.
                dateCount = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                for (int k = 1; k <= dateCount; k++) {
                    days.add("" + k);
                }
                months.add(days);
            }
            mYesrDays.add(months);
        }
    }

    public BirthDayPickerView createPick() {
        mBirthdayView.setPicker(mYears, mMonths, mYesrDays, true);
        mBirthdayView.setCyclic(false);
        mBirthdayView.setTitle("日期选择");
        mBirthdayView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String year = mYears.get(options1);
                // Each level is indexed through the one above it: the months at the year index,
                // then the days at the year and month indexes.
                String month = mMonths.get(options1).get(option2);
                String day = mYesrDays.get(options1).get(option2).get(options3);
                // Called without a null check, so the listener must be set before a selection.
                mOnoptionsSelectListener.optionSelectListenter(year, month, day);
            }
        });
        return this;
    }

    public void show() {
        mBirthdayView.show();
    }

    private OnoptionsSelectListener mOnoptionsSelectListener;

    public void setOnoptionsSelectListener(OnoptionsSelectListener onoptionsSelectListener) {
        mOnoptionsSelectListener = onoptionsSelectListener;
    }

    public interface OnoptionsSelectListener {
        void optionSelectListenter(String year, String month, String day);
    }

    public void setYear(String year) {
        mYear = year;
        // The preset is applied only when the other two parts are non-empty, so the three setters
        // can be called in any order.
        if (mMonth != null && !"".equals(mMonth) && mDay != null && !"".equals(mDay)) {
            initOptions();
        }
    }

    public void setMonth(String month) {
        mMonth = month;
        if (mYear != null && !"".equals(mYear) && mDay != null && !"".equals(mDay)) {
            initOptions();
        }
    }

    public void setDay(String day) {
        mDay = day;
        if (mYear != null && !"".equals(mYear) && mMonth != null && !"".equals(mMonth)) {
            initOptions();
        }
    }

    /**
     * Each level is found by exact string match; an unmatched value keeps the previous index (0 at
     * first), e.g. month "03" never matches the unpadded "3".
     */
    private void initOptions() {
        for (int i = 0; i < mYears.size(); i++) {
            if (mYear.equals(mYears.get(i))) {
                mYearPoint = i;
                break;
            }
        }

        ArrayList<String> months = mMonths.get(mYearPoint);
        for (int i = 0; i < months.size(); i++) {
            if (mMonth.equals(months.get(i))) {
                mMonthPoint = i;
                break;
            }
        }

        // The day list depends on both indexes found above, so the year and month must be resolved
        // first.
        ArrayList<String> days = mYesrDays.get(mYearPoint).get(mMonthPoint);
        for (int i = 0; i < days.size(); i++) {
            if (mDay.equals(days.get(i))) {
                mDayPoint = i;
                break;
            }
        }
        mBirthdayView.setSelectOptions(mYearPoint, mMonthPoint, mDayPoint);
    }
}
