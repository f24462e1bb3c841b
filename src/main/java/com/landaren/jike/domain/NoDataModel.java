/*
 * Envelope for APIService calls that return only a code and a message.
 */
package com.landaren.jike.domain;

public class NoDataModel {
    public int code;
    public String msg;
}
