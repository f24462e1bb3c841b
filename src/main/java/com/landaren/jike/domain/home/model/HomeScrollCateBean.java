/*
 * Item holding title, desc, img and an Action.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

public class HomeScrollCateBean {

    public String desc;
    public String img;
    public Action action;
    public String title;
}
