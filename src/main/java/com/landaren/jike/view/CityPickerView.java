/*
 * Province/city picker backed by LitePal. On construction it loads every Regions row as a province
 * and, for each, the City rows whose ccode starts with that province's pcode. Parallel lists keep
 * names for display and codes for lookup, all indexed by province position and then city position.
 * createPick wires the names into a two-level picker whose callback reports "province city" text
 * with both codes, and setCityPoint preselects by city code.
 */
package com.landaren.jike.view;

import android.content.Context;

import com.bigkoo.pickerview.OptionsPickerView;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Regions;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class CityPickerView {
    private ArrayList<String> mProvices;
    private ArrayList<String> mProvicesPcode = new ArrayList<>();
    private ArrayList<ArrayList<City>> mCitys = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCityString = new ArrayList<>();
    private ArrayList<ArrayList<String>> mCityStringCcode = new ArrayList<>();
    private List<City> mCityModels;
    private List<Regions> mProviceModels;

    private String mProvicePcode;
    private String mCityCcode;
    private int mProvicePoint;
    private int mCityPoint;

    private OptionsPickerView mCityPickerView;

    public CityPickerView(Context context) {
        mCityPickerView = new OptionsPickerView(context);
        initData();
    }

    /**
     * 根据城市编码定位城市,省份编码取城市编码的前两位
     */
    public void setCityPoint(String ccode) {
        mCityCcode = ccode;
        // The province code is the first two characters, so ccode must be at least two characters
        // long; e.g. "4403" gives "44".
        mProvicePcode = ccode.substring(0, 2);
        initOptions();
    }

    /**
     * 设置省份编码,已有城市编码时才定位
     */
    public void setProvicePoint(String provicePoint) {
        this.mProvicePcode = provicePoint;
        // A province code alone is not enough to position the wheels; a city code must already be
        // set.
        if (mCityCcode != null && !mCityCcode.equals("")) {
            initOptions();
        }
    }

    private void initData() {
        initProvice();
        initCity();
    }

    private CityPickerView.OnSelectCityListenter mOnSelectCityLinsterner;

    public void setOnSelectCity(CityPickerView.OnSelectCityListenter onSelectCity) {
        this.mOnSelectCityLinsterner = onSelectCity;
    }

    /**
     * 初始化省份
     */
    private void initProvice() {
        mProviceModels = new ArrayList<>();
        mProvices = new ArrayList<>();
        List<Regions> allProvices = DataSupport.findAll(Regions.class);
        mProviceModels = allProvices;
        for (Regions regions : mProviceModels) {
            mProvices.add(regions.getName());
            mProvicesPcode.add(regions.getPcode());
        }
    }

    private void initCity() {
        for (Regions regions : mProviceModels) {
            mCityModels = new ArrayList<>();
            ArrayList<City> cityModelOne = new ArrayList<>();
            ArrayList<String> cityCcode = new ArrayList<>();
            String ccode = regions.getPcode();
            ccode = ccode + "%";
            // SQL LIKE prefix match: pcode "44" becomes "44%" and matches every ccode starting
            // with 44. There is one query per province.
            mCityModels = DataSupport.where("ccode like ?", ccode).find(City.class);
            ArrayList<String> cityOne = new ArrayList<>();
            for (City city : mCityModels) {
                cityModelOne.add(city);
                cityOne.add(city.getName());
                cityCcode.add(city.getCcode());
            }
            // The three lists are appended together, so index i in each belongs to province i.
            mCityString.add(cityOne);
            mCitys.add(cityModelOne);
            mCityStringCcode.add(cityCcode);
        }
    }

    public CityPickerView createPick() {
        mCityPickerView.setPicker(mProvices, mCityString, true);
        mCityPickerView.setTitle("地区选择");
        mCityPickerView.setCyclic(false);
        mCityPickerView.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3) {

                String tx = mProvices.get(options1)
                        + " " +
                        mCityString.get(options1).get(option2);
                // The codes come from the model lists, which share indexes with the name lists
                // shown on the wheels.
                String provicePcode = mProviceModels.get(options1).getPcode();

                String cityCcode = mCitys.get(options1).get(option2).getCcode();
                // Called without a null check, so setOnSelectCity must run before a selection is
                // made.
                mOnSelectCityLinsterner.selectCity(tx, provicePcode, cityCcode);
            }
        });
        return this;
    }

    public void show() {
        mCityPickerView.show();
    }

    /**
     * 传进来的是城市编码和省份编码
     * 需要根据编码获取当前省份和城市的索引值
     */
    public void initOptions() {
        ArrayList<String> cityCcodes = null;
        // Province index by exact pcode match; if nothing matches, mProvicePoint keeps its
        // previous value (0 at first).
        for (int i = 0; i < mProvicesPcode.size(); i++) {
            if (mProvicesPcode.get(i).equals(mProvicePcode)) {
                mProvicePoint = i;
                mProvicePcode = mProvicesPcode.get(i);
                break;
            }
        }
        // City codes of the chosen province only, so the city search below is scoped to it.
        cityCcodes = mCityStringCcode.get(mProvicePoint);

        // An unmatched city code leaves mCityPoint unchanged, possibly an index from an earlier
        // province.
        for (int i = 0; i < cityCcodes.size(); i++) {
            if (mCityCcode.equals(cityCcodes.get(i))) {
                mCityPoint = i;
                mCityCcode = cityCcodes.get(i);
                break;
            }
        }

        mCityPickerView.setSelectOptions(mProvicePoint, mCityPoint);
    }

    public boolean isShow() {
        return mCityPickerView.isShowing();
    }

    public void dismiss() {
        mCityPickerView.dismiss();
    }

    public interface OnSelectCityListenter {
        void selectCity(String text, String provicePcode, String cityCcode);
    }
}
