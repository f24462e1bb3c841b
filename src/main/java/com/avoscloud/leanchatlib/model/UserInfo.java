/*
 * Holds a chat user's id, display name and avatar URL, each read and written through a getter and
 * setter. Every field starts null, and ChatRoomActivity falls back to the sender id when the name
 * is null.
 */
package com.avoscloud.leanchatlib.model;

/**
 * A chat user: id, display name and avatar URL.
 */
public class UserInfo {
    private String userId;
    private String username;
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
