/*
 * Task id with two user ids, a status code and a description.
 */
package com.landaren.jike.domain.home;

public class TaskAccept {

    public String tid;
    public String puid;
    public String auid;
    public int status;
    public String desc;
}
