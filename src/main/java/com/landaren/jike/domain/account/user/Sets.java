/*
 * Per-user settings row stored through LitePal's DataSupport. The unique uid column allows at most
 * one row per user, and plain getters and setters expose each field.
 */
package com.landaren.jike.domain.account.user;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

public class Sets extends DataSupport {
    private int id;

    /**
     * Because of the unique constraint, the database rejects a second row with the same uid
     * instead of storing a duplicate.
     */
    @Column(unique = true)
    private String uid;
    private String lg;

    private String imn;
    private int _addr;
    private int _phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLg() {
        return lg;
    }

    public void setLg(String lg) {
        this.lg = lg;
    }

    public String getImn() {
        return imn;
    }

    public void setImn(String imn) {
        this.imn = imn;
    }

    public int get_addr() {
        return _addr;
    }

    public void set_addr(int _addr) {
        this._addr = _addr;
    }

    public int get_phone() {
        return _phone;
    }

    public void set_phone(int _phone) {
        this._phone = _phone;
    }
}
