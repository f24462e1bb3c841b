/*
 * LitePal row for a search index group; dexId is unique in the table, so a second row with the
 * same dexId cannot be inserted, and setTags fills the in-memory list that callers link to Tag
 * rows through indexId.
 */
package com.landaren.jike.domain.seek.model;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * A search index group, stored one row per dexId; its tags are stored as Tag rows by indexId.
 */
public class Indexe extends DataSupport {
    @Column(unique = true)
    private String dexId;
    private String name;
    private String ico;
    /**
     * Stored with the row alongside its other columns.
     */
    private long updateAt;
    private List<Tag> tags;

    public String getDexId() {
        return dexId;
    }

    public void setDexId(String dexId) {
        this.dexId = dexId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIco() {
        return ico;
    }

    public void setIco(String ico) {
        this.ico = ico;
    }

    public long getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(long updateAt) {
        this.updateAt = updateAt;
    }

    public List<Tag> getTags() {
        return tags;
    }

    public void setTags(List<Tag> tags) {
        this.tags = tags;
    }
}
