package com.landaren.jike.domain.app.model;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

import java.util.List;

/**
 * A province of the app config, stored one row per pcode. Its cities come with it in the config
 * and are stored as City rows.
 */
public class Regions extends DataSupport {
    @Column(unique = true)
    private String pcode;
    private String name;
    private List<City> cities;

    public String getPcode() {
        return pcode;
    }

    public String getName() {
        return name;
    }

    public List<City> getCitiesFromRegions() {
        return cities;
    }
}
