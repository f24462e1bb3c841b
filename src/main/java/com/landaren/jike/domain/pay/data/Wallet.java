/*
 * Wallet record that PayRemoteDataSource emits from getWallet and PayLocalDataSource stores
 * through LitePal. Extending DataSupport lets an instance save and delete itself. The unique uid
 * column means a second insert for the same user throws, and PayLocalDataSource.saveWallet relies
 * on that to replace the stored row. The remaining members are plain getters and setters with no
 * logic.
 */
package com.landaren.jike.domain.pay.data;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 钱包实体
 */

public class Wallet extends DataSupport {

    /**
     * The unique constraint makes saveThrows fail when a row for this uid already exists, and
     * PayLocalDataSource.getWallet looks rows up by this column, so at most one row per user is
     * ever returned.
     */
    @Column(unique = true)
    private String uid;
    private int id;
    private int balance;
    private int blockedBalance;
    private int useOnlyBalance;
    private int passset;
    private int transCt;
    private int banksCt;
    private int wddCt;
    private int cpnCt;
    private int cpnNeCt;

    public int getCpnCt() {
        return cpnCt;
    }

    public void setCpnCt(int cpnCt) {
        this.cpnCt = cpnCt;
    }

    public int getCpnNeCt() {
        return cpnNeCt;
    }

    public void setCpnNeCt(int cpnNeCt) {
        this.cpnNeCt = cpnNeCt;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * PayRemoteDataSource.saveWallet copies this value into AppConfig as a string under the key
     * passset, e.g. 1 becomes "1".
     */
    public int getPassset() {
        return passset;
    }

    public void setPassset(int passset) {
        this.passset = passset;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public int getBlockedBalance() {
        return blockedBalance;
    }

    public void setBlockedBalance(int blockedBalance) {
        this.blockedBalance = blockedBalance;
    }

    public int getUseOnlyBalance() {
        return useOnlyBalance;
    }

    public void setUseOnlyBalance(int useOnlyBalance) {
        this.useOnlyBalance = useOnlyBalance;
    }

    public int getTransCt() {
        return transCt;
    }

    public void setTransCt(int transCt) {
        this.transCt = transCt;
    }

    public String getUid() {
        return uid;
    }

    /**
     * PayLocalDataSource.saveWallet overwrites this with the current AppConfig uid before saving,
     * so any value set by the caller is replaced.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getBanksCt() {
        return banksCt;
    }

    public void setBanksCt(int banksCt) {
        this.banksCt = banksCt;
    }

    public int getWddCt() {
        return wddCt;
    }

    public void setWddCt(int wddCt) {
        this.wddCt = wddCt;
    }
}
