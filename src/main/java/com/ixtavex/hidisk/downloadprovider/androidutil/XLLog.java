package com.ixtavex.hidisk.downloadprovider.androidutil;

import android.util.Log;

/** The file manager's log: debug, info, and log (debug level). */
public class XLLog {
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
