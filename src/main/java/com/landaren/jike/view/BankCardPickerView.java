/*
 * Builds a two-level month/year picker for a card expiry date. The first wheel lists the months,
 * and each month gets its own copy of the year list. The constructor fills both lists, createPick
 * hands them to the picker and registers the select callback, and show displays the picker.
 */
package com.landaren.jike.view;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 附加的绑定银行卡的时候的pickview
 * 现在这里提供月份和年份选择功能
 */
public class BankCardPickerView {
    private ArrayList<String> mMonths = new ArrayList<>();
    private ArrayList<ArrayList<String>> mYear = new ArrayList<>();
    private OptionsPickerView mPickerView;

    public BankCardPickerView(Context context) {
        mPickerView = new OptionsPickerView(context);
        initData();
    }

    private void initData() {
        initMonth();
        initYear();
    }

    /**
     * 1-12月份初始化,如果小于10的话,数字前面添加0
     */
    private void initMonth() {
        // Months are zero-padded to two characters: 1 becomes "01" and 12 stays "12".
        for (int i = 1; i <= 12; i++) {
            if (i < 10) {
                mMonths.add("0" + i);
            } else {
                mMonths.add("" + i);
            }
        }
    }

    /**
     * 初始化年份
     * 从现在起,计算20年
     */
    private void initYear() {
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // One year list per month, twelve in all, because the second wheel takes its options from
        // the list at the chosen month's index.
        for (int i = 1; i <= 12; i++) {
            ArrayList<String> yearChildren = new ArrayList<>();
            // Twenty years from the current one, e.g. a current year Y gives Y through Y+19.
            for (int j = 0; j < 20; j++) {
                yearChildren.add("" + (currentYear + j));
            }
            mYear.add(yearChildren);
        }
    }

    public BankCardPickerView createPick() {
        mPickerView.setPicker(mMonths, mYear, false);
        mPickerView.setCyclic(false);
        mPickerView.setTitle("请选择有效期");
        mPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String month = mMonths.get(options1);
                // The year is read from the list belonging to the chosen month index, matching how
                // the lists were nested.
                String year = mYear.get(options1).get(option2);
                // The listener is called without a null check, so it must be set before a choice
                // is made; year is passed first, then month.
                mOnoptionsSelectListener.optionSelectListenter(year, month);
            }
        });
        return this;
    }

    public void show() {
        mPickerView.show();
    }

    private BankCardPickerView.OnoptionsSelectListener mOnoptionsSelectListener;

    public void setOnoptionsSelectListener(BankCardPickerView.OnoptionsSelectListener onoptionsSelectListener) {
        mOnoptionsSelectListener = onoptionsSelectListener;
    }

    public interface OnoptionsSelectListener {
        void optionSelectListenter(String year, String month);
    }
}
