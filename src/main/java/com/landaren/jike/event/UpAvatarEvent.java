/*
 * Event carrying a new avatar image URL to its receivers.
 */
package com.landaren.jike.event;

public class UpAvatarEvent {

    public String avatarUrl;

    public UpAvatarEvent(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
