package com.lorrorix.kingsuper.util;

import android.content.Context;

/**
 * Small values kept across launches in the app's SharedPreferences.
 */
public class DataUtil {
	private static final String NAME = "data";

	public static void putString(Context context, String key, String value) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** "" when nothing is stored under the key. */
	public static String getString(Context context, String key) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
