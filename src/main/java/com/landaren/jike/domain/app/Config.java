/*
 * App configuration read from JSON. It holds web and CDN base addresses, page addresses, a default
 * avatar, a region list with nested cities, search hints and an update time.
 */
package com.landaren.jike.domain.app;

import java.util.List;

public class Config {

    public UrisBean uris;
    public PagesBean pages;
    public long updatedAt;
    public Default defaults;
    public List<RegionsBean> regions;
    public List<String> seek_hints;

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

    public static class Default {

        public String avatar;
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
             * bdc is a String here but an int in InitApp's CitiesBean, so the same JSON needs the
             * matching type in each class.
             */
            public String bdc;
        }
    }
}
