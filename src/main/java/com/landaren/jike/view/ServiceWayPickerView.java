/*
 * Wraps a single-column OptionsPickerView that lists three fixed service-way labels. Callers may
 * preselect a row by label or by a 1-based code, using the two setWay overloads. They then call
 * createPick, which sets up the picker and installs its selection handler, and then show. On
 * selection the label and its code from 1 to 3 (list position plus one) go to
 * OnoptionsSelectListener, which must be set beforehand.
 */
package com.landaren.jike.view;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;

public class ServiceWayPickerView {

    private OptionsPickerView mGenderView;
    private ArrayList<String> mWayList = new ArrayList<String>();
    private String mGender;
    private OnoptionsSelectListener mOnoptionsSelectListener;

    public ServiceWayPickerView(Context context){
        mGenderView = new OptionsPickerView<String>(context);
        initWay();
    }

    public void setWay(String way) {
        mGender = way;
        // A null or empty label leaves the current selection unchanged.
        if (mGender != null && !"".equals(mGender)) {
            initOption();
        }
    }


    public void setWay(int way){
        // The code is 1-based, so setWay(2) selects the second label. Values outside 1 to 3 throw
        // IndexOutOfBoundsException from the list.
        setWay(mWayList.get(way-1));
    }

    public void initWay(){
        mWayList.add("上门");
        mWayList.add("到店");
        mWayList.add("在线");

    }

    public ServiceWayPickerView createPick(){
        mGenderView.setPicker(mWayList);
        mGenderView.setCyclic(false);
        mGenderView.setTitle("选择服务方式");
        mGenderView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String way = mWayList.get(options1);
                int wayCode = 1;
                // Maps each label back to its list position plus one, in the same order as
                // initWay.
                switch (way) {
                    case "上门":
                        wayCode = 1;
                        break;
                    case "到店":
                        wayCode = 2;
                        break;
                    case "在线":
                        wayCode = 3;
                        break;
                }
                mOnoptionsSelectListener.optionSelectListenter(way,wayCode);
            }
        });
        return this;
    }

    public void show(){
        mGenderView.show();
    }

    public void initOption(){
        for (int i =0;i<mWayList.size();i++){
            // A label that is not in the list leaves the picker's selection untouched.
            if (mGender.equals(mWayList.get(i))) {
                mGenderView.setSelectOptions(i);
                break;
            }
        }
    }


    public void setOnoptionsSelectListener(OnoptionsSelectListener onoptionsSelectListener) {
        mOnoptionsSelectListener = onoptionsSelectListener;
    }

    public interface  OnoptionsSelectListener{

        void optionSelectListenter(String way,int wayCode);
    }
}
