package com.avoscloud.chat.service;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVUser;

public class UserService {
    /**
     * Signs up a user whose name and login are the phone number; the new user becomes current.
     */
    public static AVUser signUpUseTel(String phone, String password) throws AVException {
        AVUser user = new AVUser();
        user.setUsername(phone);
        user.setMobilePhoneNumber(phone);
        user.setPassword(password);
        user.signUp();
        return user;
    }
}
