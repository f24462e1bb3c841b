/*
 * Same task fields as TaskAccept, plus ainfo, which holds an avatar, a gender and a nickname.
 */
package com.landaren.jike.domain.home;

public class TaskRelease {

    public String tid;
    public String puid;
    public String auid;
    public int status;
    public String desc;
    public AinfoBean ainfo;

    public static class AinfoBean {

        public String avatar;
        public int gender;
        public String nickname;
    }
}
