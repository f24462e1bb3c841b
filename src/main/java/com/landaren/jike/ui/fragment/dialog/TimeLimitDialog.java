/*
 * Builds two side-by-side hour wheels and an OK button in code; initData fills the wheels and
 * setListener turns the chosen indexes into the two strings handed to the listener. Index i means
 * hour i on the start wheel but hour i+1 on the end wheel, so starts run from 0:00 to 23:00 and
 * ends from 1:00 to 24:00.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jp.wheelview.WheelView;

import java.util.ArrayList;

/**
 * Picks a daily service time as a start and an end hour. The listener gets "9-18" and the text
 * "9:00-18:00".
 */
public class TimeLimitDialog extends BaseDialog {

    private OnResponseListener mListener;
    private WheelView mWheelStart;
    private WheelView mWheelEnd;
    private Button mOkBtn;

    @Override
    protected void initView(Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout wheels = new LinearLayout(getActivity());
        mWheelStart = new WheelView(getActivity());
        mWheelEnd = new WheelView(getActivity());
        wheels.addView(mWheelStart, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        wheels.addView(mWheelEnd, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(wheels);
        mOkBtn = new Button(getActivity());
        mOkBtn.setText("确定");
        root.addView(mOkBtn);
        setContentView(root);
    }

    @Override
    public void initData() {
        ArrayList<String> starts = new ArrayList<>();
        ArrayList<String> ends = new ArrayList<>();
        // Offsetting the end list by one lets a range reach 24:00, and it lines each start index
        // up with the end one hour later.
        for (int i = 0; i < 24; i++) {
            starts.add(i + ":00");
            ends.add((i + 1) + ":00");
        }
        mWheelStart.setData(starts);
        mWheelEnd.setData(ends);
        // 9:00-18:00 until the user turns the wheels
        mWheelStart.setDefault(9);
        // End index 17 displays 18:00, while start index 9 displays 9:00.
        mWheelEnd.setDefault(17);
    }

    @Override
    protected void setListener() {
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int start = mWheelStart.getSelected();
                // Converts the end index back to an hour. For example, start 20 with end index 5
                // gives end 6, and start 9 with end index 8 gives end 9; both are rejected below
                // because end is not later than start.
                int end = mWheelEnd.getSelected() + 1;
                if (end <= start) {
                    Toast.makeText(getActivity(), "结束时间要晚于开始时间", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Without a listener the dialog still closes, and the choice is dropped.
                if (mListener != null) {
                    mListener.onResponse(start + "-" + end, start + ":00-" + end + ":00");
                }
                dismiss();
            }
        });
    }

    public void setOnResponseListener(OnResponseListener listener) {
        mListener = listener;
    }

    public interface OnResponseListener {
        void onResponse(String date, String showString);
    }
}
