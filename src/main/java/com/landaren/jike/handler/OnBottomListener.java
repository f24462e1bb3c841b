/*
 * Declares an interface in the handler package that has no members.
 */
package com.landaren.jike.handler;

public interface OnBottomListener {
}
