// Stand-in for the LeanCloud SDK class com.avos.avoscloud.AVUser: users signed up and logged in against an in-process store.
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AVUser {
    private static final List<AVUser> USERS = new ArrayList<>();
    private static AVUser currentUser;

    private String objectId;
    private String username;
    private String password;
    private String mobilePhoneNumber;
    private boolean fetchWhenSave;

    public static synchronized AVUser getCurrentUser() {
        return currentUser;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setFetchWhenSave(boolean fetchWhenSave) {
        this.fetchWhenSave = fetchWhenSave;
    }

    /**
     * Unlike the SDK, whose server rejects a sign-up without a username or password, this accepts
     * any fields that are set.
     */
    public void signUp() throws AVException {
        save();
    }

    /** Signs the user up (first save) and makes it the current user. */
    public void save() throws AVException {
        synchronized (AVUser.class) {
            for (AVUser u : USERS) {
                // Only the phone number is checked for duplicates here; the service also rejects a
                // sign-up whose username is already taken.
                if (u != this && mobilePhoneNumber != null && mobilePhoneNumber.equals(u.mobilePhoneNumber)) {
                    throw new AVException(214, "Mobile phone number has already been taken.");
                }
            }
            if (objectId == null) {
                objectId = UUID.randomUUID().toString().replace("-", "").substring(0, 24);
                USERS.add(this);
            }
            currentUser = this;
        }
    }

    public static void loginByMobilePhoneNumberInBackground(String phone, String password, final LogInCallback<AVUser> callback) {
        AVUser found = null;
        AVException error = null;
        synchronized (AVUser.class) {
            for (AVUser u : USERS) {
                if (phone != null && phone.equals(u.mobilePhoneNumber)) found = u;
            }
            if (found == null) {
                error = new AVException(213, "Could not find user.");
            } else if (found.password != null && !found.password.equals(password)) {
                error = new AVException(210, "The username and password mismatch.");
                found = null;
            } else {
                currentUser = found;
            }
        }
        final AVUser user = found;
        final AVException e = error;
        AVOSCloud.post(new Runnable() {
            @Override
            public void run() {
                callback.done(user, e);
            }
        });
    }

    @Override
    public String toString() {
        return "AVUser{objectId=" + objectId + ", username=" + username + ", mobilePhoneNumber=" + mobilePhoneNumber + "}";
    }

    static synchronized void resetStore() {
        USERS.clear();
        currentUser = null;
    }
}
