/*
 * LitePal row holding a province code and a city code, keyed by a unique uid. uid can only be
 * written from outside; reads go through pcode and ccode.
 */
package com.landaren.jike.domain.account.user;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * Province and city codes of a user's profile, stored one row per uid.
 */
public class Region extends DataSupport {
    private int id;

    /**
     * Saving a second row with the same uid fails the unique constraint.
     */
    @Column(unique = true)
    private String uid;
    private String pcode;
    private String ccode;

    public int getId() {
        return id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPcode() {
        return pcode;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }

    public String getCcode() {
        return ccode;
    }

    public void setCcode(String ccode) {
        this.ccode = ccode;
    }
}
