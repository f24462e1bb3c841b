/*
 * Nested holder for a titled, coded group of options. Each option carries its suppliers and
 * adjustable props, and each prop has bounds, defaults and text hints with a min value.
 */
package com.landaren.jike.domain.seek.model;

import java.util.List;

public class Quicks {

    public String title;
    public String code;
    public List<OptionsBean> options;

    /**
     * One option; getQuick in SeekRemoteDataSource fetches a single one of these by code, lt and
     * time, apart from the enclosing Quicks.
     */
    public static class OptionsBean {

        public String text;
        public String unit;
        public String code;
        public List<Suppliers> suppliers;
        public List<PropsBean> props;
        public int seled;

        public static class PropsBean {

            public String style;
            public String name;
            public String prop;
            public int def_time;
            public int max;
            public int min;
            public int def_lt;
            public int def;
            public List<HintsBean> hints;
            public List<Integer> alt;

            public static class HintsBean {

                public String text;
                public int min;
            }
        }
    }
}
