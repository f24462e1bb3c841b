/*
 * Event object whose one public field carries an Address to receivers.
 */
package com.landaren.jike.event;

import com.landaren.jike.model.Address;

public class SetTaskAddressEvent {
    /**
     * 通知task页面显示该地址
     */
    public Address address;
}
