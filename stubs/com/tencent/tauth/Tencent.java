/*
 * Stand-in for the QQ open SDK (com.tencent.tauth), which no registry serves. Sharing is a sign-in
 * service: nothing leaves the machine. A share to QQ or Qzone completes at once; the listener gets
 * a JSONObject with "ret" 0 and the shared parameters.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /**
     * The stand-in starts no QQ screen, so no activity result is ever QQ's to hand on.
     */
    public static void onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
    }

    private static void share(Bundle params, IUiListener listener) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            for (String key : params.keySet()) {
                response.put(key, JSONObject.wrap(params.get(key)));
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        if (listener != null) {
            listener.onComplete(response);
        }
    }
}
