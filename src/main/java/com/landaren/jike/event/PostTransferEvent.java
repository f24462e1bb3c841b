/*
 * Event object that carries a single post id to its receivers.
 */
package com.landaren.jike.event;

public class PostTransferEvent {
    public String id;

    public PostTransferEvent(String id) {
        this.id = id;
    }
}
