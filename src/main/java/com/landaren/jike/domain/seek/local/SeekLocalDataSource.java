/*
 * Persists the search index in the LitePal database and rebuilds it on read. Index groups are rows
 * keyed by dexId; each tag row points to its group through indexId, and action and extra rows
 * point to their tag through the tag's row id as text. Saving replaces a group's tags and their
 * linked rows, and reading joins them back together, adding the banners held in the app-wide
 * field.
 */
package com.landaren.jike.domain.seek.local;

import android.support.annotation.NonNull;
import android.util.Log;

import com.landaren.jike.AppConfig;
import com.landaren.jike.JiKeApp;
import com.landaren.jike.domain.seek.SeekDataSource;
import com.landaren.jike.domain.seek.model.Banner;
import com.landaren.jike.domain.seek.model.Extra;
import com.landaren.jike.domain.seek.model.Indexe;
import com.landaren.jike.domain.seek.model.Quicks;
import com.landaren.jike.domain.seek.model.Seek;
import com.landaren.jike.domain.seek.model.SeekIndex;
import com.landaren.jike.domain.seek.model.Suppliers;
import com.landaren.jike.domain.seek.model.Tag;
import com.landaren.jike.domain.seek.model.TagAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.exceptions.DataSupportException;

import rx.Observable;

public class SeekLocalDataSource implements SeekDataSource {

    private static SeekLocalDataSource INSTANCE;

    private SeekLocalDataSource() {

    }

    public static SeekLocalDataSource getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SeekLocalDataSource();
        }
        return INSTANCE;
    }

    @Override
    public Observable<Seek> getSeek(@NonNull HashMap<String, Object> params) {
        return null;
    }

    @Override
    public Observable<SeekIndex> getSeekIndex(final long uat) {
        Observable<SeekIndex> observable;
        // All queries run at call time, not on subscription, and uat is not used.
        List<Indexe> indexes = DataSupport.findAll(Indexe.class);
        if (indexes == null || indexes.size() == 0) {
            observable = Observable.empty();
        } else {
            for (Indexe indexe : indexes) {
                String id = indexe.getDexId();
                // Tags are matched by the group's dexId, the value saveSeekIndex stamps into each
                // tag's indexId.
                List<Tag> tags = DataSupport.where("indexId=?", id).find(Tag.class);
                for (Tag tag : tags) {
                    long tagId = tag.getId();
                    // Link rows store the tag id as text, so the numeric id is turned into a
                    // string to match. Only the first action and the first extra found are
                    // attached.
                    List<TagAction> tagActions = DataSupport.where("tagId=?", tagId + "").find(TagAction.class);
                    List<Extra> extras = DataSupport.where("tagId=?", tagId + "").find(Extra.class);
                    if (tagActions != null && tagActions.size() > 0) {
                        TagAction tagAction = tagActions.get(0);
                        tag.setAction(tagAction);
                    }
                    if (extras != null && extras.size() > 0) {
                        Extra extra = extras.get(0);
                        tag.setExtra(extra);
                    }
                }
                indexe.setTags(tags);
            }
            // Banners are not stored in the database; the result carries whatever the app-wide
            // field set by the repository currently holds.
            ArrayList<Banner> seekbanner = JiKeApp.getInstance().banners;
            SeekIndex seekIndex = new SeekIndex();
            seekIndex.banners = seekbanner;
            seekIndex.indexes = indexes;
            observable = Observable.just(seekIndex);
        }
        return observable;
    }

    @Override
    public Observable<List<Tag>> getSeekTip(@NonNull String q) {
        return null;
    }

    @Override
    public Observable<Quicks.OptionsBean> getQuick(@NonNull String code, int lt, long time) {
        return null;
    }

    @Override
    public Observable<List<Suppliers>> getSupplier(@NonNull String code, int lt, long time) {
        return null;
    }

    @Override
    public void saveSeekIndex(SeekIndex seekIndex) {
        if (seekIndex.indexes != null && seekIndex.indexes.size() > 0) {
            for (Indexe indexe : seekIndex.indexes) {
                String indexId = indexe.getDexId();
                try {
                    // A stored group with the same dexId is updated in place so its row keeps its
                    // id; its old tags and their action and extra rows are deleted before the new
                    // tags are written, so earlier tags do not pile up.
                    List<Indexe> indexes = DataSupport.where("dexId=?", indexId).find(Indexe.class);
                    if (indexes != null && indexes.size() > 0) {
                        indexes.get(0).setIco(indexe.getIco());
                        indexes.get(0).setName(indexe.getName());
                        indexes.get(0).setTags(indexe.getTags());
                        indexes.get(0).setUpdateAt(indexe.getUpdateAt());
                        // saveThrows raises DataSupportException on failure, which sends this
                        // group to the fallback in the catch block.
                        indexes.get(0).saveThrows();
                        List<Tag> tags = DataSupport.where("indexId=?", indexId).find(Tag.class);
                        for (Tag tag : tags) {
                            long tagId = tag.getId();
                            DataSupport.deleteAll(TagAction.class, "tagId=?", tagId + "");
                            DataSupport.deleteAll(Extra.class, "tagId=?", tagId + "");
                        }
                        DataSupport.deleteAll(Tag.class, "indexId=?", indexId);
                    } else {
                        indexe.saveThrows();
                    }
                    // Each tag is saved before its links because the id read after the save is the
                    // key the action and extra rows point to. The action is saved for every tag,
                    // while the extra is saved only when present.
                    List<Tag> tags = indexe.getTags();
                    for (Tag tag : tags) {
                        tag.setIndexId(indexId);
                        tag.save();
                        long tagId = tag.getId();
                        TagAction tagAction = tag.getAction();
                        tagAction.setTagId(tagId + "");
                        tagAction.save();
                        if (tag.getExtra() != null) {
                            Extra extra = tag.getExtra();
                            extra.setTagId(tagId + "");
                            extra.save();
                        }
                    }
                } catch (DataSupportException e) {
                    // On a failed save the stored group row is deleted and the incoming one saved
                    // with the non-throwing save, then its tags and links are written as in the
                    // normal path.
                    Log.d("SeekList", e.getMessage());
                    DataSupport.deleteAll(Indexe.class, "dexId=?", indexId);
                    indexe.save();
                    List<Tag> tags = indexe.getTags();
                    for (Tag tag : tags) {
                        tag.setIndexId(indexId);
                        tag.save();
                        long tagId = tag.getId();
                        TagAction tagAction = tag.getAction();
                        if (tag.getExtra() != null) {
                            Extra extra = tag.getExtra();
                            extra.setTagId(tagId + "");
                            extra.save();
                        }
                        tagAction.setTagId(tagId + "");
                        tagAction.save();
                    }
                }
            }
        }
    }

    @Override
    public void saveSeek(Seek seek) {
        // Only the four time fields of the settings are kept, handed to AppConfig.
        AppConfig.getInstance().saveSeekTime(seek.time_def, seek.time_min, seek.time_max, seek.intvl);
    }
}
