/*
 * Event carrying a push message text together with its time value.
 */
package com.landaren.jike.event;

public class PushEvent {

    public String message;
    public long time;

    public PushEvent(String message,long time) {
        this.message = message;
        this.time = time;
    }
}
