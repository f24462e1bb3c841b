/*
 * One raw index entry; SeekRemoteDataSource copies each field into an Indexe, with id becoming
 * dexId.
 */
package com.landaren.jike.domain.seek.model;

import java.util.List;

public class IdIndex {
    public String id;
    public String ico;
    public String name;
    public List<Tag> tags;

    public long updateAt;
}
