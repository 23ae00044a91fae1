/*
 * Keeps one lazily created OkHttpClient behind a singleton, configured with 60-second connect,
 * read and write timeouts.
 */
package com.lorrorix.kingsuper.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 *okhttp初始化
 */

public class OkHttpClientUtil {

    private static OkHttpClientUtil mydoctorclient;

    /**
     * Built once in the private constructor and handed out by getOkHttpClient, so all callers
     * share its settings.
     */
    private  OkHttpClient okHttpClient = null;

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static OkHttpClientUtil getInstance()
    {
        if (mydoctorclient == null)
        {
            mydoctorclient = new OkHttpClientUtil();
        }
        return mydoctorclient;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    private OkHttpClientUtil() {

        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000, TimeUnit.MILLISECONDS)
                .build();

    }

}
