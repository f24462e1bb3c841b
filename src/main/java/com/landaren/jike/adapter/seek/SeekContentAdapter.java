/*
 * Declares an empty adapter type with no fields or methods.
 */
package com.landaren.jike.adapter.seek;

public class SeekContentAdapter {
}
