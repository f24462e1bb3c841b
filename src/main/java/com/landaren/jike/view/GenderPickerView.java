/*
 * Single-wheel gender picker offering "男" and "女". setGender preselects the matching entry, and
 * createPick wires the list and a callback that reports the chosen text with a numeric code.
 */
package com.landaren.jike.view;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;

/**
 * 性别选择pickview
 */
public class GenderPickerView {

    private OptionsPickerView mGenderView;
    private ArrayList<String> mGenderList = new ArrayList<>();
    private String mGender;

    public void setGender(String mGender) {
        this.mGender = mGender;
        // For a null or empty value nothing is preselected, and the wheel keeps its current
        // position.
        if (mGender != null && !"".equals(mGender)) {
            initOption();
        }
    }

    public GenderPickerView(Context context) {
        mGenderView = new OptionsPickerView(context);
        initGender();
    }

    public void initGender() {
        mGenderList.add("男");
        mGenderList.add("女");
    }

    public GenderPickerView createPick() {
        mGenderView.setPicker(mGenderList);
        mGenderView.setCyclic(false);
        mGenderView.setTitle("性别选择");
        mGenderView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String gender = mGenderList.get(options1);
                // "男" maps to 1; anything else, which here can only be "女", maps to 2.
                int genderCode = gender.equals("男") ? 1 : 2;
                // Called without a null check, so the listener must be set before a choice.
                mOnoptionsSelectListener.optionSelectListenter(gender, genderCode);
            }
        });
        return this;
    }

    public void show() {
        mGenderView.show();
    }

    public void initOption() {
        for (int i = 0; i < mGenderList.size(); i++) {
            // Exact text match; a value other than the two entries selects nothing.
            if (mGender.equals(mGenderList.get(i))) {
                mGenderView.setSelectOptions(i);
                break; // 一旦找到就跳出循环
            }
        }
    }

    private OnoptionsSelectListener mOnoptionsSelectListener;

    public void setOnoptionsSelectListener(OnoptionsSelectListener onoptionsSelectListener) {
        mOnoptionsSelectListener = onoptionsSelectListener;
    }

    public interface OnoptionsSelectListener {
        void optionSelectListenter(String genderStirng, int genderCode);
    }
}
