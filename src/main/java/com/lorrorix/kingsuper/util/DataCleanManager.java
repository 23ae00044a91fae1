package com.lorrorix.kingsuper.util;

import android.content.Context;

import java.io.File;

/**
 * Size and clearing of the app's caches (internal and external cache folders).
 */
public class DataCleanManager {

	/** E.g. "0KB", "512KB", "1.25MB". */
	public static String getTotalCacheSize(Context context) {
		double kb = (size(context.getCacheDir()) + size(context.getExternalCacheDir())) / 1024.0;
		if (kb < 1024) return Math.round(kb) + "KB";
		return String.format("%.2fMB", kb / 1024);
	}

	public static void clearAllCache(Context context) {
		delete(context.getCacheDir());
		delete(context.getExternalCacheDir());
	}

	private static long size(File file) {
		if (file == null || !file.exists()) return 0;
		if (file.isFile()) return file.length();
		long size = 0;
		for (File f : file.listFiles()) {
			size += size(f);
		}
		return size;
	}

	/** Deletes what the folder holds, keeping the folder. */
	private static void delete(File dir) {
		if (dir == null || !dir.isDirectory()) return;
		for (File f : dir.listFiles()) {
			delete(f);
			f.delete();
		}
	}
}
