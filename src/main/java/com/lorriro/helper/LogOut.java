/*
 * Each method hands its tag and message unchanged to the android.util.Log method of the same
 * letter: verbose, debug, info and error.
 */
package com.lorriro.helper;

import android.util.Log;

/**
 * The app's logging; it writes to android.util.Log.
 */
public class LogOut {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
