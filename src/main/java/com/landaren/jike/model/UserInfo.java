/*
 * Serializable user record holding the login name and password, profile text, role, gender and
 * status, city and province, usual service time and area, company, and isAuthentic and
 * isNonprofessionalService stored as ints.
 */
package com.landaren.jike.model;

import java.io.Serializable;

public class UserInfo implements Serializable {

    public int id;
    public String loginName;
    public String password;
    public String nickName;
    public String avatarUrl;
    public String title;
    public int roleType;
    public String intro;
    public String key;

    public String realName;
    public int gender;
    public int status;
    public String cityId;
    public String cityName;
    public String provinceId;
    public String provinceName;
    public String commonServiceTime;
    public int commonServiceArea;
    public long createTime;

    public String company;

    public int isAuthentic;
    public int isNonprofessionalService;

    public int visitCount;
}
