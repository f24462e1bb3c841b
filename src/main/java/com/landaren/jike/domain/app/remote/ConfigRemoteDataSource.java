/*
 * Fetches the app configuration from the server and writes its settings into the "config" shared
 * preferences file. getAppConfig unwraps the BaseModel response. Code 0 emits its data, and any
 * other code becomes an error whose message is built by HttpErrorUtil. saveDataSource puts each
 * value into one editor under a fixed key and commits everything with a single apply at the end.
 * The Retrofit API is fetched once, when the shared instance is built.
 */
package com.landaren.jike.domain.app.remote;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.app.ConfigDataSource;
import com.landaren.jike.domain.app.model.Config;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Description
 * 远程App配置数据
 */
public class ConfigRemoteDataSource implements ConfigDataSource {


    /**
     * 单例模式
     */
    private static ConfigRemoteDataSource INSTANCE = null;

    /**
     * API client taken from RetrofitUtil in the constructor and reused for every request.
     */
    private final APIService mApi;

    private ConfigRemoteDataSource() {
        mApi = RetrofitUtil.getInstance().getRequestApi();
    }

    public static ConfigRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ConfigRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<Config> getAppConfig(long uat) {
        // flatMap turns a failed response into an error emission, so subscribers receive failures
        // in onError instead of as data.
        return mApi.getAppConfig(uat)
                .flatMap(new Func1<BaseModel<Config>, Observable<Config>>() {
                    @Override
                    public Observable<Config> call(BaseModel<Config> configBaseModel) {
                        // Only code 0 counts as success; for example, a response with code 0 emits
                        // its Config once and completes.
                        if (configBaseModel.code == 0) {
                            return Observable.just(configBaseModel.data);
                        } else {
                            return Observable.error(new Throwable(
                                    HttpErrorUtil.requestError(configBaseModel.code, configBaseModel.msg)));
                        }
                    }
                });
    }

    @Override
    public void saveDataSource(@NonNull Config config) {
        Context context = JiKeApp.getInstance().getApplicationContext();
        // Keys are only ever put here, never cleared, so a key this config does not supply keeps
        // its earlier stored value.
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_APPEND);
        SharedPreferences.Editor editor = sp.edit();
        /**
         * 覆盖原来的参数
         */
        Config.UrisBean urisBean = config.uris;
        // A null group or a null field is skipped, so a partial config leaves the stored values
        // for those keys as they were.
        if (urisBean != null){
            String img = urisBean.img;
            String web = urisBean.web;
            String plt = urisBean.plt;
            if (img != null){
                editor.putString("img_url", img);
            }
            if (web != null){
                editor.putString("web_url", web);
            }
            if (plt != null){
                editor.putString("plt_url", plt);
            }
        }

        Config.Default defaultUri = config.defaults;
        if (defaultUri != null){
            if (defaultUri.avatar != null)
                editor.putString("default_user_head_url", defaultUri.avatar);

            if (defaultUri.notify_avatar != null)
                editor.putString("notify_head_url", defaultUri.notify_avatar);

            if (defaultUri.blank != null)
                editor.putString("blank", defaultUri.blank);

            if (defaultUri.blank_ser != null)
                editor.putString("blank_ser", defaultUri.blank_ser);

            if (defaultUri.map_china != null)
                editor.putString("map_china", defaultUri.map_china);
        }

        // updatedAt is a primitive long, so it is written on every save.
        editor.putLong("uat", config.updatedAt);

        Config.PagesBean pageBean = config.pages;

        // Only terms, privacy and pay_sec are stored, and pay_sec goes under the key pag_sec;
        // ser_ag and cp_ag are not written.
        if (pageBean != null){
            String terms = pageBean.terms;
            String privacy = pageBean.privacy;
            String paySec = pageBean.pay_sec;
            if (terms != null){
                editor.putString("terms_url", terms);
            }
            if (privacy != null){
                editor.putString("privacy", privacy);
            }
            if (paySec != null){
                editor.putString("pag_sec", paySec);
            }
        }

        List<String> seekHint = config.seek_hints;

        // The hints are joined with commas: ["a","b"] first builds "a,b," and the trailing comma
        // is then cut to give "a,b". An empty list leaves the length at 0, so nothing is deleted
        // and an empty string is stored.
        if (seekHint != null){
            StringBuilder stringBuilder = new StringBuilder();
            for (String string : seekHint){
                stringBuilder.append(string);
                stringBuilder.append(",");
            }
            int i = stringBuilder.length();
            // 去掉末尾多余的逗号
            if (i > 0) {
                stringBuilder.delete(i - 1 , i);
            }
            editor.putString("seek_hints", stringBuilder.toString());
        }

        Config.WithDrawal withDrawal = config.withdrawal;
        // Unlike the groups above, each withdrawal value is put even when it is null, and
        // Android's putString with a null value removes that key.
        if (withDrawal != null){
            editor.putString("rates", withDrawal.rates);
            editor.putString("min", withDrawal.min);
            editor.putString("max", withDrawal.max);
            editor.putString("hf_max", withDrawal.hf_max);
            editor.putString("hf_min", withDrawal.hf_min);
            editor.putString("f_lim", withDrawal.f_lim);
            editor.putString("f_ct", withDrawal.f_ct);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background,
        // without reporting a failure to the caller.
        editor.apply();

    }

}
