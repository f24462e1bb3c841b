/*
 * Declares the search data contract: search settings, the index of tag groups, search suggestions,
 * quick options and supplier lists, each fetched as an RxJava Observable, plus methods to persist
 * the index and the settings.
 */
package com.landaren.jike.domain.seek;

import android.support.annotation.NonNull;

import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Seek;
import com.landaren.jike.domain.seek.model.SeekIndex;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.seek.model.Tag;

import java.util.HashMap;
import java.util.List;

import rx.Observable;

public interface SeekDataSource {

    Observable<Seek> getSeek(@NonNull HashMap<String, Object> params);

    Observable<SeekIndex> getSeekIndex(long uat);

    Observable<List<Tag>> getSeekTip(@NonNull String q);

    Observable<Quicks.OptionsBean> getQuick(@NonNull String code, int lt, long time);

    Observable<List<Suppliers>> getSupplier(@NonNull String code, int lt, long time);

    void saveSeekIndex(SeekIndex seekIndex);

    void saveSeek(Seek seek);

}
