/*
 * LitePal model whose private fields map to columns, with uid constrained to be unique. uid,
 * mobile and createdAt have no setters here, so callers can only read them. profile and sets are
 * object references that are not filled by a plain query of this table.
 */
package com.landaren.jike.domain.account.user;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * The signed-in account, stored one row per uid. Profile and Sets are kept in their own tables
 * and attached by AccountLocalDataSource.
 */
public class Account extends DataSupport {
    /**
     * Row id that LitePal assigns on save; it is 0 before the row is saved.
     */
    private int id;

    /**
     * Because of the unique constraint, saving a second row with the same uid fails instead of
     * adding a duplicate account.
     */
    @Column(unique = true)
    private String uid;
    private String mobile;
    private String acct;
    private String edu;
    private String exp;
    private Profile profile;
    private Sets sets;
    private long createdAt;

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public String getMobile() {
        return mobile;
    }

    public String getAcct() {
        return acct;
    }

    public void setAcct(String acct) {
        this.acct = acct;
    }

    public String getEdu() {
        return edu;
    }

    public void setEdu(String edu) {
        this.edu = edu;
    }

    public String getExp() {
        return exp;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public Sets getSets() {
        return sets;
    }

    public void setSets(Sets sets) {
        this.sets = sets;
    }
}
