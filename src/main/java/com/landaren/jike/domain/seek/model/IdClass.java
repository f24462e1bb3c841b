/*
 * Raw index payload that SeekRemoteDataSource converts into a SeekIndex, passing its banners
 * through.
 */
package com.landaren.jike.domain.seek.model;

import java.util.List;

public class IdClass {
    public List<IdIndex> indexes;
    public List<Banner> banners;
}
