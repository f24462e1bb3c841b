/*
 * Fetches seek data from the network through the Retrofit APIService and turns each BaseModel
 * envelope into a plain RxJava Observable. Every getter follows one pattern: the API Observable is
 * flatMapped, code 0 emits the payload, and any other code becomes an error whose message comes
 * from HttpErrorUtil.requestError. getSeekIndex also reshapes the payload, and getSeekTip treats a
 * missing payload as an error too. One shared instance is created lazily by getInstance.
 */
package com.landaren.jike.domain.seek.remote;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.APIService;
import com.landaren.jike.domain.BaseModel;
import com.landaren.jike.domain.seek.SeekDataSource;
import com.landaren.jike.domain.seek.model.IdClass;
import com.landaren.jike.domain.seek.model.IdIndex;
import com.landaren.jike.domain.seek.model.Indexe;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Seek;
import com.landaren.jike.domain.seek.model.SeekIndex;
import com.landaren.jike.domain.seek.model.SeekTip;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.util.HttpErrorUtil;
import com.landaren.jike.util.okhttp.RetrofitUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

public class SeekRemoteDataSource implements SeekDataSource {

    /**
     * Holds the single instance that getInstance hands out; set on the first call.
     */
    private static SeekRemoteDataSource INSTANCE;

    private SeekRemoteDataSource() {
    }

    /**
     * Initialised when the instance is constructed, so RetrofitUtil must be ready before the first
     * getInstance call.
     */
    private APIService mApi = RetrofitUtil.getInstance().getRequestApi();

    public static SeekRemoteDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SeekRemoteDataSource();
        }
        return INSTANCE;
    }

    @Override
    public void saveSeekIndex(SeekIndex seekIndex) {

    }

    @Override
    public void saveSeek(Seek seek) {

    }

    @Override
    public Observable<Seek> getSeek(@NonNull HashMap<String, Object> params) {
        // The params map goes to the API as given. For example, code 0 emits data as the Seek,
        // while code 401 with some msg emits onError carrying the text HttpErrorUtil builds from
        // those two values.
        return mApi.getSeek(params)
                .flatMap((Func1<BaseModel<Seek>, Observable<Seek>>) seekBaseModel -> {
                    Observable observable;
                    if (seekBaseModel.code == 0) {
                        Seek seeks = seekBaseModel.data;
                        observable = Observable.just(seeks);
                    } else {
                        String errMsg = HttpErrorUtil.requestError(seekBaseModel.code, seekBaseModel.msg);
                        observable = Observable.error(new Throwable(errMsg));
                    }
                    return observable;
                });
    }

    @Override
    public Observable<SeekIndex> getSeekIndex(long uat) {
        return mApi.getSeekIndex(uat)
                .flatMap((Func1<BaseModel<IdClass>, Observable<SeekIndex>>) seekIndexBaseModel -> {
                    Observable observable;
                    if (seekIndexBaseModel.code == 0) {
                        IdClass idClass = seekIndexBaseModel.data;
                        SeekIndex seekIndex = new SeekIndex();
                        seekIndex.banners = idClass.banners;
                        seekIndex.indexes = new ArrayList<>();

                        // When code is 0, data and its indexes list must be non-null; a null
                        // throws inside flatMap, and RxJava passes that to the subscriber as an
                        // error. An empty list yields an empty indexes list.
                        for (IdIndex idIndex : idClass.indexes) {
                            Indexe indexe = new Indexe();
                            indexe.setTags(idIndex.tags);
                            indexe.setDexId(idIndex.id);
                            indexe.setIco(idIndex.ico);
                            indexe.setName(idIndex.name);
                            indexe.setUpdateAt(idIndex.updateAt);
                            seekIndex.indexes.add(indexe);
                        }
                        observable = Observable.just(seekIndex);
                    } else {
                        String errMsg = HttpErrorUtil.requestError(seekIndexBaseModel.code, seekIndexBaseModel.msg);
                        observable = Observable.error(new Throwable(errMsg));
                    }
                    return observable;
                });
    }


    @Override
    public Observable<List<Tag>> getSeekTip(@NonNull String q) {
        return mApi.getSeekHints(q)
                .flatMap((Func1<BaseModel<SeekTip>, Observable<List<Tag>>>) seekTipBaseModel -> {
                    Observable observable;
                    // Unlike the other getters, code 0 with null data also takes the error branch,
                    // so requestError is called with code 0 and the server msg. With data present
                    // only its list is emitted, and that list may itself be null.
                    if (seekTipBaseModel.code == 0 && null != seekTipBaseModel.data) {
                        observable = Observable.just(seekTipBaseModel.data.list);
                    } else {
                        String errMsg = HttpErrorUtil.requestError(seekTipBaseModel.code, seekTipBaseModel.msg);
                        observable = Observable.error(new Throwable(errMsg));
                    }
                    return observable;
                });
    }

    @Override
    public Observable<Quicks.OptionsBean> getQuick(@NonNull String code, int lt, long time) {
        return mApi.getQuick(code, lt, time)
                .flatMap((Func1<BaseModel<Quicks.OptionsBean>, Observable<Quicks.OptionsBean>>) quicksBaseModel -> {
                    Observable observable;
                    // Only the code is checked, so a null data is emitted as is.
                    if (quicksBaseModel.code == 0) {
                        observable = Observable.just(quicksBaseModel.data);
                    } else {
                        String errMsg = HttpErrorUtil.requestError(quicksBaseModel.code, quicksBaseModel.msg);
                        observable = Observable.error(new Throwable(errMsg));
                    }
                    return observable;
                });
    }

    @Override
    public Observable<List<Suppliers>> getSupplier(@NonNull String code, int lt, long time) {
        return mApi.getSupplier(code, lt, time)
                .flatMap((Func1<BaseModel<List<Suppliers>>, Observable<List<Suppliers>>>) suppliersBaseModel -> {
                    Observable observable;
                    // Same unwrapping as getQuick; the supplier list is emitted unchanged, even
                    // when null or empty.
                    if (suppliersBaseModel.code == 0) {
                        observable = Observable.just(suppliersBaseModel.data);
                    } else {
                        String errMsg = HttpErrorUtil.requestError(suppliersBaseModel.code, suppliersBaseModel.msg);
                        observable = Observable.error(new Throwable(errMsg));
                    }
                    return observable;
                });
    }
}
