/*
 * Millisecond constants: MINUTE_MILLI is 180000, HOUR_MILLI is 10800000 and DAY_MILLI is
 * 259200000, each product computed in int and then widened to long.
 */
package com.landaren.jike.util;

public class DateUtils {
	public static final long MINUTE_MILLI = 3 * 60 * 1000;
	public static final long HOUR_MILLI = 3 * 60 * 60 * 1000;
	public static final long DAY_MILLI = 3 * 24 * 60 * 60 * 1000;
	
}
