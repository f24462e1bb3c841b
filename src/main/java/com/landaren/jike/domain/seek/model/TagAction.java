package com.landaren.jike.domain.seek.model;

import org.litepal.crud.DataSupport;

/**
 * What a tag does when tapped: q is the search query it starts. tagId is the Tag row id.
 */
public class TagAction extends DataSupport {
    private String tagId;
    private String q;

    public void setTagId(String tagId) {
        this.tagId = tagId;
    }

    public String getQ() {
        return q;
    }
}
