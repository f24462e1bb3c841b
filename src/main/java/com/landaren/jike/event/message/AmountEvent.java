/*
 * Event carrying an amount, kept as a string, to its receivers.
 */
package com.landaren.jike.event.message;

public class AmountEvent {

    public String amount;

    public AmountEvent(String amount) {
        this.amount = amount;
    }
}
