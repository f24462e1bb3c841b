/*
 * Home banner entry with image, title, status, type and the Action to follow.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

public class Banner {

    public String image;
    public String title;
    public int status;
    public String type;
    public Action action;

}
