/*
 * Serializable banner record holding an image, title, status, update time and the Action it
 * carries.
 */
package com.landaren.jike.domain.seek.model;

import com.landaren.jike.domain.global.Action;

import java.io.Serializable;

public class Banner implements Serializable {
    public String image;
    public int status;
    public String title;

    public long updatedAt;

    public Action action;
}
