/*
 * One task as the server returns it: poster and acceptor ids, fee, description, location as Geo,
 * geohash and Address, images, status and timestamps.
 */
package com.landaren.jike.domain.task;

import com.landaren.jike.domain.geo.Geo;
import com.landaren.jike.domain.task.model.Address;

import java.util.List;

/**
 * 任务
 */
public class Task {

    public String tid;
    public int lt;
    public int fee;
    public String desc;
    public int neg;
    public String geohash;
    public int limit;
    public String remarks;
    public long createdAt;
    public long updatedAt;
    public String puid;
    /**
     * An untyped Object, so it takes whatever JSON value arrives, including null.
     */
    public Object auid;
    public int status;
    public Geo geo;
    public Address address;
    public List<String> imgs;
}
