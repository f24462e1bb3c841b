/*
 * City id cid with its region id pid, the ids keyed in Config's region lists.
 */
package com.landaren.jike.domain.account;

public class Region {
    public int cid;
    public int pid;
}
