// Stand-in for the jp WheelView: a NumberPicker wheel over a list of strings, reporting the selected index.
package com.jp.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;

public class WheelView extends NumberPicker {
    public interface OnSelectListener {
        void endSelect(int id, String text);

        void selecting(int id, String text);
    }

    private ArrayList<String> data = new ArrayList<>();
    private OnSelectListener listener;
    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (listener == null) return;
                listener.selecting(newVal, getSelectedText());
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) listener.endSelect(newVal, getSelectedText());
            }
        });
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChange(NumberPicker view, int state) {
                boolean ended = scrollState != SCROLL_STATE_IDLE && state == SCROLL_STATE_IDLE;
                scrollState = state;
                if (ended && listener != null) listener.endSelect(getValue(), getSelectedText());
            }
        });
    }

    public void setData(ArrayList<String> data) {
        this.data = data == null ? new ArrayList<String>() : data;
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, this.data.size() - 1));
        if (!this.data.isEmpty()) setDisplayedValues(this.data.toArray(new String[0]));
    }

    public void setDefault(int index) {
        setValue(index);
    }

    public int getSelected() {
        return data.isEmpty() ? -1 : getValue();
    }

    private String getSelectedText() {
        return data.isEmpty() ? "" : data.get(getValue());
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }
}
