/*
 * One page of search results: a list of SeekServer entries and a count, plus display fields such
 * as tips and showAvatar; it extends AjaxRequestHandle to send requests.
 */
package com.landaren.jike.domain.seek;

import com.landaren.jike.domain.AjaxRequestHandle;

import java.util.List;

public class Seek extends AjaxRequestHandle {

    public String tips;
    public double wp;
    public int showAvatar;
    public double rp;
    public String showQbtn;
    public int count;
    public String cost;
    public String illus;
    public List<SeekServer> list;
}
