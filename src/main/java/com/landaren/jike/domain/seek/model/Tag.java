package com.landaren.jike.domain.seek.model;

import org.litepal.crud.DataSupport;

/**
 * A search tag of an index group. Its row id links the stored TagAction and Extra rows; indexId
 * is the dexId of its Indexe.
 */
public class Tag extends DataSupport {
    private long id;
    private String text;
    private String indexId;
    private TagAction action;
    private Extra extra;

    public long getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public void setIndexId(String indexId) {
        this.indexId = indexId;
    }

    public TagAction getAction() {
        return action;
    }

    public void setAction(TagAction action) {
        this.action = action;
    }

    public Extra getExtra() {
        return extra;
    }

    public void setExtra(Extra extra) {
        this.extra = extra;
    }
}
