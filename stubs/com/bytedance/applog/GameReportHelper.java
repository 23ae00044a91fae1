/*
 * Stand-in for the Bytedance app-log SDK (com.bytedance.applog), which no registry serves. Nothing
 * is reported anywhere; it keeps the events it is told in EVENTS, e.g. "register,wechat,true".
 */
package com.bytedance.applog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GameReportHelper {
    public static final List<String> EVENTS = new CopyOnWriteArrayList<>();

    public static void onEventRegister(String method, boolean isSuccess) {
        EVENTS.add("register," + method + "," + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        EVENTS.add("purchase," + contentType + "," + contentName + "," + contentId + "," + contentNumber + ","
                + paymentChannel + "," + currency + "," + isSuccess + "," + currencyAmount);
    }
}
