/*
 * Profile fields of an account; CreateUserPresenter treats a gender of 0 as not set.
 */
package com.landaren.jike.domain.account;

public class Profile {

    public String company;
    public String phone;
    public String avatar;
    public String intro;
    public String nickname;
    public Region region;
    public int gender;
    public String title;
}
