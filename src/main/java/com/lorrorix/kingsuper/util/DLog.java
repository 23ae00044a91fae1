package com.lorrorix.kingsuper.util;

import android.util.Log;

import com.lorrorix.kingsuper.pub.SysConstant;

/**
 * Debug log, written only in demo mode (SysConstant.isDemo).
 */
public class DLog {
	public static void e(String tag, String msg) {
		if (SysConstant.isDemo) Log.e(tag, String.valueOf(msg));
	}
}
