package com.lorrorix.kingsuper.util;

import android.util.Log;

/**
 * Log of requests, replies and failures, kept apart under its own tag.
 */
public class FileLog {
	private static final String TAG = "FileLog";

	public static void e(String tag, String msg) {
		Log.e(TAG, tag + ": " + msg);
	}
}
