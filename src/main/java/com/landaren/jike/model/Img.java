package com.landaren.jike.model;

/**
 * An image of a service: its id and url.
 */
public class Img {
    public long id;
    public String url;
}
