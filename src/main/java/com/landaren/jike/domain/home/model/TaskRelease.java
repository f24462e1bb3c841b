/*
 * Entry of Hub's task_releases list, with a nested AinfoBean holding avatar, gender and nickname.
 */
package com.landaren.jike.domain.home.model;

public class TaskRelease {

    public String tid;
    public String desc;
    public String auid;
    public int status;
    public AinfoBean ainfo;
    public String puid;

    /**
     * Joins all fields. ainfo prints as a class name and hash because AinfoBean keeps Object's
     * toString, or as null when absent.
     */
    @Override
    public String toString() {
        return "TaskRelease{" +
                "tid='" + tid + '\'' +
                ", desc='" + desc + '\'' +
                ", auid='" + auid + '\'' +
                ", status=" + status +
                ", ainfo=" + ainfo +
                ", puid='" + puid + '\'' +
                '}';
    }

    public static class AinfoBean {
        public String avatar;
        public int gender;
        public String nickname;
    }
}
