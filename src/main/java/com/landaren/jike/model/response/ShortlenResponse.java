/*
 * Response model listing url entries, each pairing url_long with url_short plus a result string
 * and an int type.
 */
package com.landaren.jike.model.response;

import java.util.List;

public class ShortlenResponse {
    public List<UrlsEntity> urls;

    public static class UrlsEntity {
        public String result;
        public int type;
        public String url_long;
        public String url_short;
    }
}
