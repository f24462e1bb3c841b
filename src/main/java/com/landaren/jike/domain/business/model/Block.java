/*
 * Serializable holder of ico, title and desc strings, an Action and an int notify.
 */
package com.landaren.jike.domain.business.model;

import com.landaren.jike.domain.global.Action;

import java.io.Serializable;

public class Block implements Serializable {

    public String ico;
    public String title;
    public String desc;
    public Action action;
    public int notify;

}
