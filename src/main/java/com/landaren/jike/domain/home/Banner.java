/*
 * Home banner with a status, a type, a title and an image, plus a nested action that holds a type
 * code and a url.
 */
package com.landaren.jike.domain.home;

public class Banner {

    public int status;
    public int type;
    public String title;
    public String image;
    public ActionBean action;

    public static class ActionBean {

        public int type;
        public String url;
    }
}
