package com.lorrorix.kingsuper.util;

import android.os.Environment;

import java.io.File;

/**
 * Folders on external storage, each returned with a trailing separator and created if missing.
 */
public class PathUtil {

	/** Images the user saves. */
	public static String getImagePath() {
		return dir("images");
	}

	/** Working files such as video covers and GIF previews. */
	public static String getTempPath() {
		return dir("temp");
	}

	private static String dir(String name) {
		File dir = new File(Environment.getExternalStorageDirectory(), "kingsuper" + File.separator + name);
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
