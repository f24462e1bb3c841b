package com.landaren.jike.domain.global;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A district, looked up by its code (dcode) for display names.
 */
public class District extends DataSupport {
    @Column(unique = true)
    private String dcode;
    private String name;

    public String getName() {
        return name;
    }
}
