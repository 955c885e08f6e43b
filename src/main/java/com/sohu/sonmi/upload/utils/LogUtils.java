package com.sohu.sonmi.upload.utils;

import android.util.Log;

/**
 * 
 * Log输出工具类，将DEBUG设置为false，停止输出
 * 
 */
public class LogUtils {

	/** <br>
	 * Whether this is in debugging. <br>
	 */
	private static final boolean DEBUG = UploadConstants.DEBUG;
	/**
	 * Tag used by the one-argument d(msg).
	 */
	private static final String DEFAULT_DEBUG_TAG = "sonmiDebug";

	/**
	 * Send a info log message
	 * 
	 * @param tag
	 *            The tag of log
	 * @param string
	 *            The string of log
	 */
	public static void i(String tag, String string) {
		// DEBUG is a compile-time constant copied from UploadConstants.DEBUG, currently false, so
		// every method here returns at once. Callers still build their message strings before
		// calling.
		if (!DEBUG)
			return;
		Log.i(tag, string);
	}

	/**
	 * Send a error log message
	 * 
	 * @param tag
	 *            The tag of log
	 * @param string
	 *            The string of log
	 */
	public static void e(String tag, String string) {
		if (!DEBUG)
			return;
		Log.e(tag, string);
	}

	/**
	 * Send a debug log message
	 * 
	 * @param msg
	 *            Log message
	 */
	public static void d(String msg) {
		if (!DEBUG)
			return;
		else
			Log.d(DEFAULT_DEBUG_TAG, msg);
	}

	/**
	 * Send a debug log message
	 * 
	 * @param tag
	 *            Log tag
	 * @param msg
	 *            Log message
	 */
	public static void d(String tag, String msg) {
		if (!DEBUG)
			return;
		else
			Log.d(tag, msg);
	}

	/**
	 * Send a verbose log message
	 * 
	 * @param tag
	 *            Log tag
	 * @param msg
	 *            Log message
	 */
	public static void v(String tag, String msg) {
		if (!DEBUG)
			return;
		else
			Log.v(tag, msg);
	}

	/**
	 * Send a warning log message
	 * 
	 * @param tag
	 *            Log tag
	 * @param msg
	 *            Log message
	 */
	public static void w(String tag, String msg) {
		if (!DEBUG)
			return;
		else
			Log.w(tag, msg);
	}

}
