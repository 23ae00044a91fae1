/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves. Sharing is a sign-in
 * service: nothing leaves the machine. A share request is kept in SENT and succeeds at once: the
 * sending activity, when it handles Weibo's answers, gets through handleWeiboResponse a response
 * with errCode 0 and the request's transaction. Without a token the stand-in first signs in
 * locally, handing the auth listener a new random token.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeiboShareSDK {
    /** The share requests made, oldest first. */
    public static final List<BaseRequest> SENT = new CopyOnWriteArrayList<>();
    /** The API level the stand-in serves: that of shares of several objects. */
    private static final int SUPPORTED_API = 10351;

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return true;
            }

            @Override
            public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra("_weibo_resp_errcode", 0);
                response.errMsg = intent.getStringExtra("_weibo_resp_errstr");
                response.transaction = intent.getStringExtra("_weibo_transaction");
                handler.onResponse(response);
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                return true;
            }

            @Override
            public int getWeiboAppSupportAPI() {
                return SUPPORTED_API;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                SENT.add(request);
                if (activity instanceof IWeiboHandler.Response) {
                    handleWeiboResponse(new Intent().putExtra("_weibo_resp_errcode", 0)
                            .putExtra("_weibo_transaction", request.transaction), (IWeiboHandler.Response) activity);
                }
                return true;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token, WeiboAuthListener listener) {
                if ((token == null || token.isEmpty()) && listener != null) {
                    Bundle values = new Bundle();
                    values.putString("access_token", UUID.randomUUID().toString());
                    listener.onComplete(values);
                }
                return sendRequest(activity, request);
            }
        };
    }
}
