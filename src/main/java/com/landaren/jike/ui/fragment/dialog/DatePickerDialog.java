/*
 * Lets the user pick a moment within the next seven days on three wheels, for day, hour and
 * minute, and returns it as a Date. Each wheel is filled with generated labels whose list index
 * equals the value it stands for, so getSelectDate can turn the selected indexes straight into
 * calendar fields. OK passes the result to an OnResponseListener and closes the dialog; Cancel
 * only closes it.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;

import com.landaren.jike.R;
import android.util.Log;
import com.landaren.jike.util.UIUtil;
import com.jp.wheelview.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DatePickerDialog extends BaseDialog{

    /**
     * Shadows the base class's mListener, so this dialog reports through setOnResponseListener,
     * not setOnItemSelectedListener.
     */
    private OnResponseListener mListener;
    private WheelView mWheelDate;
    private WheelView mWheelHour;
    private WheelView mWheelMin;
    /**
     * Written by the wheels' endSelect callbacks; getSelectDate reads the wheels directly instead.
     */
    private int mSelectedDateIndex;
    private int mSelectedHourIndex;
    private int mSelectedMinIndex;

    @Override
    protected void initView(Bundle savedInstanceState) {
        View view=View.inflate(getActivity(),R.layout.dialog_date_picker,null);
        setContentView(view);
    }

    @Override
    protected void findViews() {
        mWheelDate=getViewById(R.id.date);
        mWheelHour=getViewById(R.id.hour);
        mWheelMin=getViewById(R.id.minute);

    }

    @Override
    public void initData() {

        mWheelDate.setData(getDate());
        mWheelHour.setData(getHour());
        mWheelMin.setData(getMinute());
        Calendar c=Calendar.getInstance();
        // Index 0 is today; hour and minute start at the current time because index equals value,
        // so at 14:07 indexes 14 and 7 are selected.
        mWheelDate.setDefault(0);

        mWheelHour.setDefault(c.get(Calendar.HOUR_OF_DAY));
        mWheelMin.setDefault(c.get(Calendar.MINUTE));

    }

    private Date getSelectDate(){
        Calendar c=Calendar.getInstance();
        // The date index counts days from now: index 2 with hour 9 and minute 5 gives the day
        // after tomorrow at 09:05, with seconds and milliseconds kept from the current time.
        c.add(Calendar.DAY_OF_YEAR,mWheelDate.getSelected());
        c.set(Calendar.HOUR_OF_DAY,mWheelHour.getSelected());
        c.set(Calendar.MINUTE,mWheelMin.getSelected());
        return c.getTime();
    }

    @Override
    protected void setListener() {
        mWheelDate.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                mSelectedDateIndex=id;

            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        mWheelHour.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                mSelectedHourIndex=id;

            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        mWheelMin.setOnSelectListener(new WheelView.OnSelectListener() {
            @Override
            public void endSelect(int id, String text) {
                mSelectedMinIndex=id;
            }

            @Override
            public void selecting(int id, String text) {

            }
        });
        getViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener!=null)
                    mListener.onResponse(getSelectDate());
                dismiss();
            }
        });
        getViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
    public void setOnResponseListener(OnResponseListener listener){
        mListener=listener;
    }

    private SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日,");
    private ArrayList<String> getDate() {
        // Seven labels, from today through six days ahead, in the same order in which
        // getSelectDate counts days.
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            Calendar c=Calendar.getInstance();
            // Adding to DAY_OF_WEEK moves the date by whole days and rolls into the next month or
            // year when needed.
            c.add(Calendar.DAY_OF_WEEK,i);
            if (i == 0) {
                list.add(getActivity().getString(R.string.today));
                Log.e("hehehehehehe",c.get(Calendar.DAY_OF_WEEK)+"今天");
            } else if (i == 1) {
                list.add(sdf.format(c.getTime())+getActivity().getString(R.string.tomorrow));
                Log.e("hehehehehehe",c.get(Calendar.DAY_OF_WEEK)+"明天");
            } else {
                // Later days show month and day, the week word and the weekday character for that
                // date.
                list.add(sdf.format(c.getTime()) + getActivity().getString(R.string.week) + getChineseWeekday(c.get(Calendar.DAY_OF_WEEK)));
                Log.e("hehehehehehe",c.get(Calendar.DAY_OF_WEEK)+"||||i="+i);
            }
        }
        return list;
    }

    private String getChineseWeekday(int dayOfWeek) {
        // Stays null for any value outside Calendar.SUNDAY to Calendar.SATURDAY.
        String str = null;
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                str = "日";
                break;
            case Calendar.MONDAY:
                str = "一";
                break;
            case Calendar.TUESDAY:
                str = "二";
                break;
            case Calendar.WEDNESDAY:
                str = "三";
                break;
            case Calendar.THURSDAY:
                str = "四";
                break;
            case Calendar.FRIDAY:
                str = "五";
                break;
            case Calendar.SATURDAY:
                str = "六";
                break;
        }
        return str;
    }

    private ArrayList<String> getHour() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            // Zero-padded labels "00" to "23", so each position equals its hour.
            if (i < 10)
                list.add("0" + i);
            else
                list.add(String.valueOf(i));
        }
        return list;
    }

    private ArrayList<String> getMinute() {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            // Zero-padded labels "00" to "59", so each position equals its minute.
            if (i < 10)
                list.add("0" + i);
            else
                list.add(String.valueOf(i));
        }
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        int[] size=UIUtil.getScreenSize(getActivity());
        Window window = getDialog().getWindow();
        int width = (int) (size[0] * 0.8);
        // The screen is measured again here; on 1080 by 1920 this gives an 864 by 768 window.
        int height = (int) (size[1] * 0.4);
        window.setLayout(width, height);
        window.setGravity(Gravity.CENTER);
    }

    /**
     * 响应接口
     */
    public interface OnResponseListener{
        /**
         * Receives the chosen moment; it is not called on Cancel.
         */
        void onResponse(Date date);
    }
}
