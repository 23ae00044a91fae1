/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: logging.
 */
package com.sina.weibo.sdk.utils;

import android.util.Log;

public class LogUtil {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
