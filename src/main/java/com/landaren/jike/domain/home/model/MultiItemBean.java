/*
 * Typed counterpart of Hub.MultiItem, whose content is of type T instead of String.
 */
package com.landaren.jike.domain.home.model;

public class MultiItemBean<T> {
    public Hub.MultiItemHead head;
    public String style;
    public T content;
}
