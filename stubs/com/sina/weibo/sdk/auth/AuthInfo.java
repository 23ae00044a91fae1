/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: the app's Weibo
 * registration. The stand-in signs in locally, so it needs none of it.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {
    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
