/*
 * Account settings; imn is an untyped Object, so any JSON shape fits it.
 */
package com.landaren.jike.domain.account;

public class Sets {

    public int _phone;
    public int _addr;
    public Object imn;
    public String lg;
}
