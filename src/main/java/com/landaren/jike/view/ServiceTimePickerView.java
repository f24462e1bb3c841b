/*
 * A two-column picker of whole hours for a service start time and end time. The start column holds
 * 25 labels from "00:00" to "24:00". The end data is a list of lists with one identical 25-label
 * row per start row. setGender preselects both columns by label, createPick sets up the picker and
 * installs a handler that reports the chosen pair of strings, and show displays it. The code does
 * not check that the end time comes after the start time.
 */
package com.landaren.jike.view;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;

import java.util.ArrayList;

public class ServiceTimePickerView {

    private OptionsPickerView mGenderView;
    private ArrayList<String> mStartList = new ArrayList<String>();
    private ArrayList<ArrayList<String>> mEndList = new ArrayList<ArrayList<String>>();
    private String mStartTime;
    private String mEndTime;
    private OnoptionsSelectListener mOnoptionsSelectListener;

    public ServiceTimePickerView(Context context){
        mGenderView = new OptionsPickerView<String>(context);
        initData();
    }

    public void setGender(String startTime,String endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
        // Preselection happens only when both labels are non-null and non-empty.
        if (mStartTime != null && !"".equals(mStartTime)) {
            if (mEndTime != null && !"".equals(mEndTime)) {
                initOption();
            }
        }
    }

    public void initData(){
        initStartTime();
        initEndTime();
    }

    public void initStartTime(){
        // i runs from 0 to 24 inclusive, giving 25 labels. Single-digit hours are zero-padded: 7
        // gives "07:00" and 24 gives "24:00".
        for (int i =0;i<=24;i++){
            if (i<10){
                mStartList.add("0"+i+":00");
            }else {
                mStartList.add(i+":00");
            }
        }
    }

    public void initEndTime(){
        for (int i =0;i<=24;i++){
            // A new list is made on each outer pass, so each start row owns its own end-time row.
            ArrayList<String> firstTime = new ArrayList<>();
            for (int j=0;j<=24;j++){
                if (j < 10) {
                    firstTime.add("0" + j + ":00");
                } else {
                    firstTime.add(j + ":00");
                }
            }
            mEndList.add(firstTime);
        }
    }

    public ServiceTimePickerView createPick(){
        mGenderView.setPicker(mStartList,mEndList,false);
        mGenderView.setCyclic(false);
        mGenderView.setTitle("选择服务时间");
        mGenderView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {
                String startTime = mStartList.get(options1);
                // The end label is read from the row that belongs to the chosen start index.
                String endTime = mEndList.get(options1).get(option2);
                mOnoptionsSelectListener.optionSelectListenter(startTime,endTime);
            }
        });
        return this;
    }

    public void show(){
        mGenderView.show();
    }

    public void initOption(){
        int startIndex=0;
        int endIndex=0;
        // If a label is not found, its index stays 0, so an unknown start time preselects "00:00".
        // The same holds for the end time below.
        for (int i =0;i<mStartList.size();i++){
            if (mStartTime.equals(mStartList.get(i))) {
                startIndex = i;
                break;
            }
        }
        // 结束时间在所选开始时间对应的列表中查找
        ArrayList<String> endTimes = mEndList.get(startIndex);
        for (int i =0;i<endTimes.size();i++){
            if (mEndTime.equals(endTimes.get(i))) {
                endIndex = i;
                break;
            }
        }
        // For example, "08:00" and "18:00" give indexes 8 and 18.
        mGenderView.setSelectOptions(startIndex,endIndex);
    }

    public void setOnoptionsSelectListener(OnoptionsSelectListener onoptionsSelectListener) {
        mOnoptionsSelectListener = onoptionsSelectListener;
    }

    public interface  OnoptionsSelectListener{

        void optionSelectListenter(String startTime,String endTime);
    }
}
