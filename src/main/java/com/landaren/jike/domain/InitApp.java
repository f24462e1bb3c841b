/*
 * Holds app start-up data: web and CDN base addresses, page addresses, a list of regions each with
 * nested cities, search hint strings and an update time. Extending AjaxRequestHandle lets an
 * instance send its own request.
 */
package com.landaren.jike.domain;

import java.util.List;

public class InitApp extends AjaxRequestHandle{

    public UrisBean uris;
    public PagesBean pages;
    public List<RegionsBean> regions;
    public List<String> seek_hints;
    public long updatedAt;

    public static class UrisBean {

        public String web;
        public String cdn;
    }

    public static class PagesBean {

        public String privacy;
        public String cp_ag;
        public String ser_ag;
        public String terms;
    }

    public static class RegionsBean {

        public int pid;
        public String name;
        public int _del;
        public List<CitiesBean> cities;

        public static class CitiesBean {

            public int cid;
            public String name;
            public int _del;
            /**
             * bdc is an int here, while Config's CitiesBean declares it as a String.
             */
            public int bdc;
        }
    }
}
