/*
 * Serializable category that holds only a numeric id and a name.
 */
package com.landaren.jike.model;

import java.io.Serializable;

public class Category implements Serializable {
    public int id;
    public String name;
}
