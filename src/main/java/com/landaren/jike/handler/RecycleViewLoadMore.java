/*
 * Declares a class in the handler package that has no fields or methods.
 */
package com.landaren.jike.handler;

public class RecycleViewLoadMore {
}
