/*
 * Empty class with no fields and no methods.
 */
package com.landaren.jike.model;

public class ChatUserInfo {
}
