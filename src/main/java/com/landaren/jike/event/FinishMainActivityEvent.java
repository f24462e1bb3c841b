/*
 * Event with no fields; its type alone is the message.
 */
package com.landaren.jike.event;

public class FinishMainActivityEvent {
}
