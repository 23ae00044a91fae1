/*
 * Stand-in for the Alipay SDK (com.alipay.sdk), which no registry serves. Payment is a billing
 * service: nothing is paid. Every payment answers resultStatus "6001" (cancelled by the user) unless
 * a test has called setResultStatusForTests.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the resultStatus payments answer from now on, e.g. "9000" for paid.
     */
    public static void setResultStatusForTests(String status) {
        resultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
