/*
 * Tab bar for the service screens: a radio group of three tabs plus a separate user check box. It
 * reports the selected tab as an index into ids, lets a caller select a tab by index, and forwards
 * check changes and user-box clicks to listeners set from outside. Listeners may be set before or
 * after setListener runs, because the internal handlers read mCheckedListener and mListener only
 * when an event arrives.
 */
package com.landaren.jike.ui.fragment.service;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.landaren.jike.R;
import com.landaren.jike.base.BaseFragment;

public class ServiceTabHostFragment extends BaseFragment {

    private RadioGroup mRadioGroup;
    /**
     * Tab order is public, assignment, messages at indexes 0, 1 and 2; getCurrentPosition and
     * setCurrentPosition both map through this array.
     */
    private static final int ids[] = new int[]{
            R.id.rb_public,
            R.id.rb_assignment,
            R.id.rb_msg
    };

    private CheckBox mUserBtn;
    private OnUserTabClickListener mListener;

    public void setOnUserTabClickListener(OnUserTabClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_service_tabhost);
        mRadioGroup = getViewById(R.id.radioGroup);
        mUserBtn = getViewById(R.id.rb_user);
    }

    /**
     * Returns -1 when no button in ids is checked.
     */
    public int getCurrentPosition() {
        int checkedId = mRadioGroup.getCheckedRadioButtonId();
        for (int i = 0; i < ids.length; i++) {
            if (checkedId == ids[i]) {
                return i;
            }
        }
        return -1;
    }

    public void setCurrentPosition(int position) {
        // position must be 0 to 2; any other value throws ArrayIndexOutOfBoundsException.
        mRadioGroup.check(ids[position]);
    }

    private RadioGroup.OnCheckedChangeListener mCheckedListener;

    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener) {
        mCheckedListener = listener;
    }

    @Override
    public void initData() {
        // Selects the first tab on start.
        mRadioGroup.check(ids[0]);
    }

    @Override
    protected void setListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Null-checked, so check changes that arrive before a listener is set are dropped.
                if (mCheckedListener != null) {
                    mCheckedListener.onCheckedChanged(radioGroup, i);
                }
            }
        });

        // Being a CheckBox rather than a RadioButton, it takes no part in the group's single
        // selection, so its click only reaches mListener.
        mUserBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onUserTabClick();
                }
            }
        });
    }

    public interface OnUserTabClickListener {
        void onUserTabClick();
    }

}
