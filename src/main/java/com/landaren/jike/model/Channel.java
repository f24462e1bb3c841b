/*
 * Serializable channel record holding an id, name, description, status, image URL, keyword and
 * type.
 */
package com.landaren.jike.model;

import java.io.Serializable;

public class Channel implements Serializable {

    public int id;
    public String name;
    public String desc;
    public int status;
    public String imgUrl;
    public String keyword;
    public String type;
}
