/*
 * Only the token string is stored, under one key in a private preferences file. Reading rebuilds a
 * token object from that string through the SDK's bundle parser.
 */
package com.lorrorix.kingsuper.view.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Weibo access token in the app's preferences between share sessions.
 */
public class AccessTokenKeeper {

    private static final String PREFERENCES_NAME = "weibo_access_token";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static void writeAccessToken(Context context, Oauth2AccessToken token) {
        // A null token leaves any stored value untouched.
        if (token == null) return;
        // apply saves asynchronously, so the call returns before the file is written.
        context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_ACCESS_TOKEN, token.getToken()).apply();
    }

    /**
     * Null when no token has been written yet.
     */
    public static Oauth2AccessToken readAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = pref.getString(KEY_ACCESS_TOKEN, null);
        if (token == null) return null;
        // Only the token string goes into the bundle, since nothing else was stored.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCESS_TOKEN, token);
        return Oauth2AccessToken.parseAccessToken(bundle);
    }
}
