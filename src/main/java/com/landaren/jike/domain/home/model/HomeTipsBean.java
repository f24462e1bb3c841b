/*
 * Tip entry with img, title, desc and an Action.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

public class HomeTipsBean {

    public String img;
    public String title;
    public String desc;
    public Action action;
}
