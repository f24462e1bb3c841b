/*
 * Lets the user pick a province and then one of its cities from two linked spinners, using a list
 * of Area objects stored under TAG in the arguments. Picking a province swaps the city spinner's
 * data for that province's cityList and selects its first city; each city pick updates
 * mSelectedCity. OK hands the chosen pair to the OnLocationSelectedListener, or two nulls when
 * either part is missing, and closes the dialog; Cancel only closes it.
 */
package com.landaren.jike.ui.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.landaren.jike.R;
import com.landaren.jike.base.SimpleAdapter;
import com.landaren.jike.model.Area;
import com.landaren.jike.model.City;
import android.util.Log;

import fr.ganfra.materialspinner.MaterialSpinner;

import java.util.List;

/**
 *@desc 地区选择对话框
 */
public class AreaPickDialog extends BaseDialog {

    MaterialSpinner mAreaSpinner;//省份
    MaterialSpinner mCitySpinner;//城市
    /**
     * Filled from the arguments in initData, which reads get(0), so the list must hold at least
     * one Area.
     */
    private List<Area> mAreas;

    OnLocationSelectedListener mOnSelectedListener;
    /**
     * Set by the province spinner and read by the OK button; it stays null until the province
     * spinner reports a selection.
     */
    Area mSelectedArea;
    City mSelectedCity;
    /**
     * Starts at -1, meaning no province has been picked yet, and afterwards holds the position
     * last reported by the province spinner.
     */
    int mSelectedAreaIndex=-1;
    CityAdapter mCityAdapter;
    AreaAdapter mAreaAdapter;

    public void setOnSelectedListener(OnLocationSelectedListener onSelectedListener) {
        mOnSelectedListener = onSelectedListener;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.dialog_area_pick);
        mAreaSpinner = (MaterialSpinner) getViewById(R.id.spinner_area);
        mCitySpinner = (MaterialSpinner) getViewById(R.id.spinner_city);
    }

    @Override
    public void initData() {
        // Callers must set arguments holding a List<Area> under TAG before showing; without any
        // arguments getArguments() returns null and this line throws.
        mAreas = (List<Area>) getArguments().getSerializable(TAG);
        mAreaSpinner.setAdapter(mAreaAdapter = new AreaAdapter(mAreas));
        // Until a province event arrives, the city spinner shows the cities of the first province.
        mCitySpinner.setAdapter(mCityAdapter = new CityAdapter(mAreas.get(0).cityList));//初始显示第一个省的所有城市
        mAreaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                /**
                 * 省发生改变,城市更换数据集,而且城市要默认选择第一个
                 */
                if (position>=0) {
                    mSelectedArea=mAreaAdapter.getItem(position);
                    mSelectedAreaIndex=position;
                    Log.e("area",mSelectedArea.provinceName);

                    mCityAdapter.change(mSelectedArea.cityList);//改变数据集
                    // mCityAdapter is reassigned to the new adapter so that the city listener's
                    // getItem reads from the province now shown.
                    mCitySpinner.setAdapter(mCityAdapter=new CityAdapter(mAreas.get(position).cityList));
                    // Each province change starts again at the first city; picking the third
                    // province, for example, shows its cities from index 0.
                    mCitySpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }
        });
        mCitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A negative position clears the city, so the OK button will then report two
                // nulls.
                if (position>=0) {
                    mSelectedCity=mCityAdapter.getItem(position);
                    Log.e("city",mSelectedCity.cityName);
                }else {
                    mSelectedCity=null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        getViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSelectedListener !=null){
                    // Both parts must be set; a province with no city reports null, null and never
                    // a partial pair.
                    if (mSelectedArea!=null&&mSelectedCity!=null)
                    mOnSelectedListener.onSelected(mSelectedArea,mSelectedCity);//只在弹框消失前才回调
                    else
                        mOnSelectedListener.onSelected(null,null);//只在弹框消失前才回调
                }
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
    public static class CityAdapter extends SimpleAdapter<City>{

        /**
         * Holds only the holder of the row bound most recently; each row keeps its own holder in
         * its tag.
         */
        private ViewHolder mHolder;

        /**
         * Swaps the list inherited from SimpleAdapter and asks the spinner to redraw its rows.
         */
        public void change(List<City> list){
            this.mList=list;
            this.notifyDataSetChanged();
        }

        public CityAdapter(List<City> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            City city=getItem(position);
            // A row is inflated only when no recycled view is offered; its holder goes into the
            // tag so later binds skip findViewById.
            if (convertView==null) {
                convertView=View.inflate(parent.getContext(), R.layout.item_spinner_white,null);
                mHolder=new ViewHolder(convertView);
                convertView.setTag(mHolder);
            }else {
                mHolder= (ViewHolder) convertView.getTag();
            }
            mHolder.tv.setText(city.cityName);
            return convertView;
        }
    }

    public static class AreaAdapter extends SimpleAdapter<Area>{

        private ViewHolder mHolder;


        public AreaAdapter(List<Area> list) {
            super(list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            Area area=getItem(position);
            if (convertView==null) {
                convertView=View.inflate(parent.getContext(), R.layout.item_spinner_white,null);
                mHolder=new ViewHolder(convertView);
                convertView.setTag(mHolder);
            }else {
                mHolder= (ViewHolder) convertView.getTag();
            }
            mHolder.tv.setText(area.provinceName);
            return convertView;
        }
    }

    /**
     * Shared by both adapters, since both inflate item_spinner_white and write their text into
     * tv_address.
     */
    public static class ViewHolder{
        public TextView tv;
        public ViewHolder(View v){
            tv= (TextView) v.findViewById(R.id.tv_address);
        }
    }

    /**
     * Called only from the OK button, with both arguments null when the choice is incomplete.
     */
    public interface OnLocationSelectedListener{
        void onSelected(Area area,City city);
    }

}
