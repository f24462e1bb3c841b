/*
 * Index screen data that getSeekIndex builds from IdClass: converted Indexe entries plus the
 * banners.
 */
package com.landaren.jike.domain.seek.model;

import java.util.List;

public class SeekIndex {

    public List<Indexe> indexes;
    public List<Banner> banners;
}
