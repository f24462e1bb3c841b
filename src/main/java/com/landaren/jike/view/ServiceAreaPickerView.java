/*
 * Wraps a single-column OptionsPickerView that lists five fixed service-area labels. Callers may
 * preselect a row by label with setGender or by a 1-based code with setArea. They then call
 * createPick, which sets up the picker and installs its selection handler, and finally show. On
 * selection the label and its code from 1 to 5 go to OnoptionsSelectListener, which must be set
 * before the user confirms.
 */
package com.landaren.jike.view;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;

public class ServiceAreaPickerView {

    private OptionsPickerView mGenderView;
    /**
     * The list order fixes the codes: index i corresponds to code i+1, both in setArea and in the
     * switch in createPick.
     */
    private ArrayList<String> mWayList = new ArrayList<String>();
    private String mGender;
    private OnoptionsSelectListener mOnoptionsSelectListener;

    public ServiceAreaPickerView(Context context){
        mGenderView = new OptionsPickerView<String>(context);
        initWay();
    }

    public void setGender(String gender) {
        mGender = gender;
        // A null or empty label leaves the current selection unchanged.
        if (mGender != null && !"".equals(mGender)) {
            initOption();
        }
    }


    public void setArea(int area){
        // The code is 1-based, so setArea(3) selects index 2, the third label. Values outside 1 to
        // 5 throw IndexOutOfBoundsException from the list.
        setGender(mWayList.get(area-1));
    }

    public void initWay(){
        mWayList.add("全国");
        mWayList.add("全城");
        mWayList.add("附近10公里内");
        mWayList.add("附近5公里内");
        mWayList.add("附近3公里内");

    }

    public ServiceAreaPickerView createPick(){
        mGenderView.setPicker(mWayList);
        mGenderView.setCyclic(false);
        mGenderView.setTitle("选择服务范围");
        mGenderView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String way = mWayList.get(options1);
                int wayCode = 1;
                // Maps the chosen label back to its list position plus one. The starting value of
                // 1 is overwritten for every label in the list.
                switch (way) {
                    case "全国":
                        wayCode = 1;
                        break;
                    case "全城":
                        wayCode = 2;
                        break;
                    case "附近10公里内":
                        wayCode = 3;
                        break;
                    case "附近5公里内":
                        wayCode = 4;
                        break;
                    case "附近3公里内":
                        wayCode = 5;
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
