/*
 * Coordinates the remote and local search sources as a singleton. The index fetch goes to the
 * network, records the fetch time, keeps banners in an app-wide field, writes index groups to the
 * database and then returns what the database holds. The settings fetch saves its time values
 * locally before passing the result on. Suggestions, quick options and suppliers come straight
 * from the network.
 */
package com.landaren.jike.domain.seek;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.seek.local.SeekLocalDataSource;
import com.landaren.jike.domain.seek.model.Banner;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Seek;
import com.landaren.jike.domain.seek.model.SeekIndex;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.domain.seek.remote.SeekRemoteDataSource;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SeekRepository implements SeekDataSource {

    private static SeekRepository INSTANCE;

    private SeekDataSource mSeekRemoteDataSource;

    private SeekDataSource mSeekLocalDataSource;

    private SeekRepository(SeekRemoteDataSource seekRemoteDataSource, SeekLocalDataSource seekLocalDataSource) {
        mSeekRemoteDataSource = seekRemoteDataSource;
        mSeekLocalDataSource = seekLocalDataSource;
    }

    /**
     * Arguments are used only on the first call; later calls return the first instance and ignore
     * what they are given.
     */
    public static SeekRepository getInstance(SeekRemoteDataSource seekRemoteDataSource, SeekLocalDataSource seekLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new SeekRepository(seekRemoteDataSource, seekLocalDataSource);
        }
        return INSTANCE;
    }

    @Override
    public Observable<Seek> getSeek(@NonNull HashMap<String, Object> params) {
        return mSeekRemoteDataSource.getSeek(params).flatMap(new Func1<Seek, Observable<Seek>>() {
            @Override
            public Observable<Seek> call(Seek seek) {
                // The local source hands the time settings to AppConfig; the same object is then
                // re-emitted unchanged.
                mSeekLocalDataSource.saveSeek(seek);
                return Observable.just(seek);
            }
        });
    }

    @Override
    public Observable<SeekIndex> getSeekIndex(final long uat) {
        return mSeekRemoteDataSource.getSeekIndex(uat).flatMap(new Func1<SeekIndex, Observable<SeekIndex>>() {
            @Override
            public Observable<SeekIndex> call(SeekIndex seekIndex) {
                Context ca = JiKeApp.getInstance().getApplicationContext();
                // The stored value is the device clock in milliseconds when the response arrives,
                // not a time sent by the server.
                long time = (new Date()).getTime();
                SharedPreferences preferences = ca.getSharedPreferences("config", Context.MODE_APPEND);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong("seekIndexUat", time);
                editor.apply();
                // Banners are replaced only when the response has some, so an empty list keeps the
                // previous banners, which the local read attaches to its result. The cast holds
                // only if the runtime list is an ArrayList.
                if (seekIndex.banners != null && seekIndex.banners.size() > 0) {
                    ArrayList<Banner> banners = (ArrayList<Banner>) seekIndex.banners;
                    JiKeApp.getInstance().banners = banners;
                }
                // With no groups in the response nothing is written, and the next line returns the
                // groups saved earlier; if there are none, the stream completes with no item.
                if (seekIndex.indexes != null && seekIndex.indexes.size() > 0) {
                    mSeekLocalDataSource.saveSeekIndex(seekIndex);
                }
                return mSeekLocalDataSource.getSeekIndex(uat);
            }
        });
    }

    @Override
    public Observable<List<Tag>> getSeekTip(@NonNull String q) {
        return mSeekRemoteDataSource.getSeekTip(q);
    }

    @Override
    public Observable<Quicks.OptionsBean> getQuick(@NonNull String code, int lt, long time) {
        return mSeekRemoteDataSource.getQuick(code, lt, time);
    }

    @Override
    public Observable<List<Suppliers>> getSupplier(@NonNull String code, int lt, long time) {
        return mSeekRemoteDataSource.getSupplier(code, lt, time);
    }

    @Override
    public void saveSeekIndex(SeekIndex seekIndex) {
        mSeekRemoteDataSource.saveSeekIndex(seekIndex);
        mSeekLocalDataSource.saveSeekIndex(seekIndex);
    }

    @Override
    public void saveSeek(Seek seek) {

    }

}
