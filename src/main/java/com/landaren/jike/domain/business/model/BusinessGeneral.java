/*
 * Payload of the getGeneral call: int counters, the infoPct string and a list of Block entries.
 */
package com.landaren.jike.domain.business.model;

import java.util.List;

public class BusinessGeneral {

    public int enrolled;
    public int serCt;
    public String infoPct;
    public int ordCt;
    public int certCt;
    public int idVerified;
    public List<Block> blocks;

}
