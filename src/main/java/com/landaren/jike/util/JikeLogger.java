/*
 * Static logging helper whose level methods (v, d, i, w and e, some taking a Throwable) all have
 * empty bodies, so calls to them produce no output. buildMessage prefixes a message with the
 * calling class and method name, which it reads from the current stack trace.
 */
package com.landaren.jike.util;

/**
 * Log工具类
 *
 */
public class JikeLogger {
	protected static final String TAG = "JikeLog";
	/**
	 * The private constructor leaves only static use.
	 */
	private JikeLogger() {}

	public static void v(String msg) {

	}

	public static void v(String msg, Throwable thr) {

	}

	public static void d(String msg) {
	}

	public static void d(String msg, Throwable thr) {
	}
	public static void i(String msg) {
	}
	public static void i(String msg, Throwable thr) {
	}
	public static void e(String msg) {
	}

	public static void w(String msg) {
	}

	public static void w(String msg, Throwable thr) {
	}

	public static void w(Throwable thr) {
	}

	public static void e(String msg, Throwable thr) {
	}

	/**
	 * Formats the caller's provided message and prepends the calling
	 * class and method name.
	 */
	protected static String buildMessage(String msg) {
		// Frame 0 is buildMessage itself, where the Throwable is created, and frame 1 is its
		// direct caller, so index 2 names the method one level above that.
		StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
		return caller.getClassName() + "." + caller.getMethodName() + "(): " + msg;
	}
}
