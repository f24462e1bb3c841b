/*
 * Entry of Hub's task_accepts list: tid, status, auid, puid, desc, a long limit and two further
 * ints.
 */
package com.landaren.jike.domain.home.model;

public class TaskAccept {

    public int status;
    public String auid;
    public int lt;
    public int neg;
    public String puid;
    public String desc;
    public String tid;
    public long limit;
}
