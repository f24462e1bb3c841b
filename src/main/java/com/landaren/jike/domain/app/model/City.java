package com.landaren.jike.domain.app.model;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A city of the app config, stored one row per ccode; pcode is the code of its province.
 */
public class City extends DataSupport {
    @Column(unique = true)
    private String ccode;
    private String name;
    private String pcode;

    public String getCcode() {
        return ccode;
    }

    public String getName() {
        return name;
    }

    public void setPcode(String pcode) {
        this.pcode = pcode;
    }
}
