package com.utils;

import android.util.Log;

/**
 * Logging used by the stream layer; it writes to android.util.Log.
 */
public class LogOut {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
