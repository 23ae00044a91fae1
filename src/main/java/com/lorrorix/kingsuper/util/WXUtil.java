/*
 * Keeps one lazily created WeChat IWXAPI for the process. getApi builds it on first use, and
 * destory unregisters and clears it, so a later getApi creates a new instance.
 */
package com.lorrorix.kingsuper.util;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUtil {

	public static final String ACTION_WX_SHARE_SUCCESS = "ACTION_WX_SHARE_SUCCESS";

	static String TAG = "WXUtil";
	// 微信
	private static IWXAPI api;

	/**
	 * 获取微信分享的操作对象
	 */
	synchronized public static IWXAPI getApi(Context activity) {
		// Only the Context given on the first call is used; later arguments are ignored while the
		// instance exists.
		if (api == null) {
			// 通过WXAPIFactory工厂，获取IWXAPI的实例
			api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", false);
		}
		return api;

	}

	synchronized public static void destory() {
		if (api != null) {
			api.unregisterApp();
			api = null;
		}
	}
}
