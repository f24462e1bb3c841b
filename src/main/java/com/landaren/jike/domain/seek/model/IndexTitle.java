/*
 * Plain holder that pairs a display name with an icon string.
 */
package com.landaren.jike.domain.seek.model;

public class IndexTitle {
    public String name;
    public String icon;
}
