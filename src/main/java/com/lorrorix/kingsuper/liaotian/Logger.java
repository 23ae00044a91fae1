/*
 * Wraps android.util.Log in five static methods, one per level, that pass tag and message through
 * unchanged; each is gated on the LOG_ENABLE constant, so setting it to false silences all of them
 * at once.
 */
package com.lorrorix.kingsuper.liaotian;

import android.util.Log;

public class Logger {
    private static final boolean LOG_ENABLE = true;

    public static void i(String TAG,String msg)
    {
        if(LOG_ENABLE == true)
        {
            Log.i(TAG,msg);
        }
    }

    public static void v(String TAG,String msg)
    {
        if(LOG_ENABLE == true)
        {
            Log.v(TAG,msg);
        }
    }

    public static void d(String TAG,String msg)
    {
        if(LOG_ENABLE == true)
        {
            Log.d(TAG,msg);
        }
    }

    public static void w(String TAG,String msg)
    {
        if(LOG_ENABLE == true)
        {
            Log.w(TAG,msg);
        }
    }

    public static void e(String TAG,String msg)
    {
        if(LOG_ENABLE == true)
        {
            Log.e(TAG,msg);
        }
    }
}
