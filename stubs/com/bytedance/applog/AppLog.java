/*
 * Stand-in for the Bytedance app-log SDK (com.bytedance.applog), which no registry serves. Nothing
 * is reported anywhere; it keeps the user id it is told.
 */
package com.bytedance.applog;

public class AppLog {
    private static volatile String userUniqueID;

    public static void setUserUniqueID(String id) {
        userUniqueID = id;
    }

    public static String getUserUniqueID() {
        return userUniqueID;
    }
}
