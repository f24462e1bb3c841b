/*
 * Shows one day's bookable start times in two grids, morning and afternoon, each label paired with
 * a flag saying whether that start can be taken. setData must be called before the view is
 * created, since onViewCreated reads the day string, index range and step it stores. onViewCreated
 * walks the half-hour indices, builds labels and flags, and feeds both adapters. A tap on an
 * enabled cell passes its label to the registered OnTimeChoosedListener, while a disabled cell
 * shows a snackbar.
 */
package com.landaren.jike.ui.time;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.landaren.jike.R;
import com.landaren.jike.adapter.order.TimeSlotGridAdapter;
import com.landaren.jike.util.SnackbarUtil;
import com.landaren.jike.util.StringUtil;

import java.util.ArrayList;

/**
 * 时间选择碎片
 */
public class TimeFragment extends Fragment {

    private GridView mGridViewMorning;
    private GridView mGridViewAfternoon;

    private TimeSlotGridAdapter mAdapterMorning;
    private TimeSlotGridAdapter mAdapterAfaternoon;

    private ArrayList<String> mTimeSlotListMorning;
    private ArrayList<Boolean> mTimeSlotEnableMorning;

    private ArrayList<String> mTimeSlotListAfternoon;
    private ArrayList<Boolean> mTimeSlotEnableAfternoon;


    private LinearLayout ll_morning;
    private LinearLayout ll_afternoon;

    private String mTimeSlot;
    private int mStartIndex;
    private int mEndIndex;
    private int mInteval;

    private OnTimeChoosedListener mListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_time,null);
        ll_morning = (LinearLayout) view.findViewById(R.id.ll_morning);
        mGridViewMorning = (GridView) view.findViewById(R.id.grid_time_morning);
        mAdapterMorning = new TimeSlotGridAdapter(getActivity());
        mGridViewMorning.setAdapter(mAdapterMorning);

        ll_afternoon = (LinearLayout) view.findViewById(R.id.ll_afternoon);
        mGridViewAfternoon = (GridView) view.findViewById(R.id.grid_time_afternoon);
        mAdapterAfaternoon = new TimeSlotGridAdapter(getActivity());
        mGridViewAfternoon.setAdapter(mAdapterAfaternoon);

        mGridViewMorning.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The enable list is filled in onViewCreated, which runs before any tap can
                // arrive. Its positions match the labels in the same grid.
                if (mTimeSlotEnableMorning.get(position) == false) {
                    SnackbarUtil.getInstance().make(mGridViewMorning, "该时段已被预约满", 0);
                } else if (mListener != null) {
                    mListener.onChoosed(mTimeSlotListMorning.get(position));
                }
            }
        });

        mGridViewAfternoon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mTimeSlotEnableAfternoon.get(position) == false) {
                    SnackbarUtil.getInstance().make(mGridViewAfternoon, "该时段已被预约满", 0);
                } else if (mListener != null) {
                    mListener.onChoosed(mTimeSlotListAfternoon.get(position));
                }

            }
        });
        return view;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Example with start 18, end 22 and step 2: i takes 18, 20 and 22, giving morning labels
        // 9:00, 10:00 and 11:00. These are checked against day-string characters [18,20), [20,22)
        // and [22,24).
        int i = mStartIndex;

        mTimeSlotListMorning = new ArrayList<>();
        mTimeSlotEnableMorning = new ArrayList<>();
        mTimeSlotListAfternoon = new ArrayList<>();
        mTimeSlotEnableAfternoon = new ArrayList<>();
        // 每个下标代表半小时，下标 24 起为下午
        while (i <= mEndIndex){
            String s;
            // Index 24 is 12:00, so noon and later go to the afternoon grid; for instance, index
            // 37 gives 18:30.
            if(i > 23) {
                s = i / 2 + ":" + (i % 2 == 0 ? "00" : "30");
                mTimeSlotListAfternoon.add(s);
                // The check window covers the cells the booking would use, mInteval of them
                // starting at i. It is cut off at 48, the number of half-hour cells in a day, so a
                // booking near midnight reads a shorter window.
                s = mTimeSlot.substring(i, (i + mInteval) > 48 ? 48 : (i + mInteval));
                mTimeSlotEnableAfternoon.add(StringUtil.isTimeSlotEnable(s));
            } else {
                if (i != 0){
                    s = i / 2 + ":" + (i % 2 == 0 ? "00" : "30");
                } else {
                    // Index 0 gets a two-digit label, while other hours have no leading zero, as
                    // in 9:30.
                    s = "00:00";
                }
                mTimeSlotListMorning.add(s);
                s = mTimeSlot.substring(i, (i + mInteval) > 48 ? 48 : (i + mInteval));
                mTimeSlotEnableMorning.add(StringUtil.isTimeSlotEnable(s));
            }

            i += mInteval;
        }
        mAdapterMorning.putItems(mTimeSlotListMorning);
        mAdapterMorning.setEnableList(mTimeSlotEnableMorning);
        mAdapterAfaternoon.putItems(mTimeSlotListAfternoon);
        mAdapterAfaternoon.setEnableList(mTimeSlotEnableAfternoon);

        // A section with no cells in range is hidden. For example, an end time of 1130 gives end
        // index 23, which leaves the afternoon empty.
        ll_morning.setVisibility(mTimeSlotListMorning.size() == 0 ? View.GONE : View.VISIBLE);
        ll_afternoon.setVisibility(mTimeSlotListAfternoon.size() == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * TimeActivity calls this right after construction, before the fragment is shown. Nothing here
     * refreshes a view that already exists.
     */
    public void setData(String timeSlot, int startIndex, int endIndex, int interval){
        this.mTimeSlot = timeSlot;
        this.mStartIndex = startIndex;
        this.mEndIndex = endIndex;
        this.mInteval = interval;
    }

    public void setOnTimeChoosedListener(OnTimeChoosedListener listener) {
        this.mListener = listener;
    }

    /**
     * 时间选择回调监听器
     */
    public interface OnTimeChoosedListener {
        void onChoosed(String time);
    }

}
