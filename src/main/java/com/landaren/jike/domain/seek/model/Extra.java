package com.landaren.jike.domain.seek.model;

import org.litepal.crud.DataSupport;

/**
 * Extra label of a tag: text and an icon key ("jian", "zhe", "xin", ...). tagId is the Tag row id.
 */
public class Extra extends DataSupport {
    private String tagId;
    private String text;
    private String ico;

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getText() {
        return text;
    }

    public String getIco() {
        return ico;
    }
}
