/*
 * Saves the region and city lists from the app config into local storage. Each region's cities are
 * saved one by one, each tagged with that region's pcode, and then the whole region list is saved
 * in one call. When the app's mIsVersionUpdate flag is set, the stored City and Regions rows are
 * deleted before the new ones are written, so the old lists are replaced. getInstance creates one
 * shared instance on first use.
 */
package com.landaren.jike.domain.app.local;

import android.support.annotation.NonNull;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.app.ConfigDataSource;
import com.landaren.jike.domain.app.model.City;
import com.landaren.jike.domain.app.model.Config;
import com.landaren.jike.domain.app.model.Regions;
import com.orhanobut.logger.Logger;

import java.util.List;

import rx.Observable;

/**
 * Description
 * 本地配置数据
 */
public class ConfigLocalDataSource implements ConfigDataSource{

    /**
     * 单例模式
     */
    private static ConfigLocalDataSource INSTANCE = null;
    private ConfigLocalDataSource(){

    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static ConfigLocalDataSource getInstance(){
        if (INSTANCE == null){
            INSTANCE = new ConfigLocalDataSource();
        }

        return INSTANCE;
    }

    @Override
    public Observable<Config> getAppConfig(long uat){
        return null;
    }

    @Override
    public void saveDataSource(@NonNull Config config) {
        Logger.i("regions start save");
        // Returns without saving anything when the config or its region list is null.
        if (config == null){
            return;
        }
        /**
         * 保存城市数据
         * */
        if (config.regions == null){
            return;
        }
        List<Regions> regions = config.regions;
        // Cities are cleared only on a version update; otherwise the rows already stored stay in
        // place.
        if (JiKeApp.getInstance().mIsVersionUpdate){
            City.deleteAll(City.class);
        }
        for (Regions region : regions){
            /**
             * 先保存城市, 再保存省份
             * */
            List<City> cityList = region.getCitiesFromRegions();
            if (cityList == null){
                continue;
            }
            for (City city : cityList){
                // Each city gets its parent region's pcode before it is saved, so the stored row
                // carries that region's code.
                city.setPcode(region.getPcode());
                city.save();
            }
        }
        // Regions are cleared only after every city has been written, and then the full list is
        // saved with saveAll.
        if (JiKeApp.getInstance().mIsVersionUpdate){
            Regions.deleteAll(Regions.class);
        }
        Regions.saveAll(regions);
    }


}
