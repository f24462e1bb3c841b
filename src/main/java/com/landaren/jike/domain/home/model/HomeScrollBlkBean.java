/*
 * Item holding only an img and the Action tied to it.
 */
package com.landaren.jike.domain.home.model;

import com.landaren.jike.domain.global.Action;

public class HomeScrollBlkBean {

    public String img;
    public Action action;

}
