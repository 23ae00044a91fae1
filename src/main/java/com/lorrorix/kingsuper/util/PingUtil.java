/*
 * Sends comment-deletion requests for four kinds of comment. Each method posts the current user's
 * id plus one id read from the caller's map to its own endpoint through HttpUtil.doPost. The reply
 * arrives asynchronously in an OnHttpResultListener. On success it shows a toast and then reports
 * true to the caller's OnResultListener; otherwise it reports false and then toasts the server's
 * message. The methods share no state and differ only in the map key they read, the parameter name
 * they send and the endpoint.
 */
package com.lorrorix.kingsuper.util;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;

import java.util.HashMap;
import java.util.Map;

public class PingUtil {
	/**
	 * 删除评论
	 */
	public static void deleteByMarket(final BaseActivity baseActivity, Map<String, String> _commentIdMap, final OnResultListener onResultListener) {
		Map<String, String> _param = new HashMap<String, String>();
		_param.put("userId", baseActivity.getCurrentUserId());
		// The id is read from key "sfmcId" but sent as "commentId"; if the key is absent, null is
		// put into the parameters.
		_param.put("commentId", _commentIdMap.get("sfmcId"));
		HttpUtil.doPost("apiFleaMarketComments/delComments", _param, new OnHttpResultListener("正在删除...") {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					baseActivity.showToast("删除成功");
					// The order differs by outcome: success toasts before the callback, failure
					// after it.
					onResultListener.onResult(true);
				} else {
					onResultListener.onResult(false);
					baseActivity.showToast(result.getMessage());
				}
			}
		});
	}
	public static void deleteByTreeHole(final BaseActivity baseActivity, Map<String, String> _commentIdMap, final OnResultListener onResultListener) {
		Map<String, String> _param = new HashMap<String, String>();
		_param.put("userId", baseActivity.getCurrentUserId());
		// Same flow as deleteByMarket, but the id comes from key "sthcId".
		_param.put("commentId", _commentIdMap.get("sthcId"));
		HttpUtil.doPost("apiTreeHoleComments/delComments", _param, new OnHttpResultListener("正在删除...") {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					baseActivity.showToast("删除成功");
					onResultListener.onResult(true);
				} else {
					onResultListener.onResult(false);
					baseActivity.showToast(result.getMessage());
				}
			}
		});
	}
	public static void delete(final BaseActivity baseActivity, Map<String, String> _commentIdMap, final OnResultListener onResultListener) {
		Map<String, String> _param = new HashMap<String, String>();
		_param.put("userId", baseActivity.getCurrentUserId());
		// Here the parameter name matches the map key, "smdcId".
		_param.put("smdcId", _commentIdMap.get("smdcId"));
		HttpUtil.doPost("apiMyDynamicComments/delDynamicComments", _param, new OnHttpResultListener("正在删除...") {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					baseActivity.showToast("删除成功");
					onResultListener.onResult(true);
				} else {
					onResultListener.onResult(false);
					baseActivity.showToast(result.getMessage());
				}
			}
		});
	}
	public static void deleteByOrg(final BaseActivity baseActivity, Map<String, String> _commentIdMap, final OnResultListener onResultListener) {
		Map<String, String> _param = new HashMap<String, String>();
		_param.put("userId", baseActivity.getCurrentUserId());
		// The id is sent under the same key it is read from, "socId".
		_param.put("socId", _commentIdMap.get("socId"));
		HttpUtil.doPost("apiObjectComments/delObjectComments", _param, new OnHttpResultListener("正在删除...") {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					baseActivity.showToast("删除成功");
					onResultListener.onResult(true);
				} else {
					onResultListener.onResult(false);
					baseActivity.showToast(result.getMessage());
				}
			}
		});
	}


	/**
	 * Receives true only when the server reports success; all four delete methods use it.
	 */
	public interface OnResultListener {
		void onResult(boolean result);
	}
}
