/*
 * Plain data holder with three public string fields: type, spu and url.
 */
package com.landaren.jike.domain.home.model;

public class HomeAction {

    public String type;
    public String spu;
    public String url;
}
