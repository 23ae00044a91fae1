/*
 * Toggles a like on a dynamic post or a tree-hole post. A status of "0" posts to the save
 * endpoint, and any other status posts to the cancel endpoint. The request carries the current
 * user id and the target id, sent as "smdId" or "id". The asynchronous reply is reduced to a
 * boolean for the caller's OnResultListener.
 */
package com.lorrorix.kingsuper.util;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;

import java.util.HashMap;
import java.util.Map;

public class ZanUtil {
	public static void doPraise(final BaseActivity baseActivity, String _smdId, String _status, final OnResultListener onResultListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", baseActivity.getCurrentUserId());
		map.put("smdId", _smdId);
		// _status must be non-null. For example, "0" selects saveMyDynamicPraise, and "1" or any
		// other value selects cannelMyDynamicPraise.
		String apiUrl = _status.equals("0") ? "apiMyDynamicPraise/saveMyDynamicPraise" : "apiMyDynamicPraise/cannelMyDynamicPraise";
		HttpUtil.doPost(apiUrl, map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					onResultListener.onResult(true);
				}else if(result.getMessage().startsWith("您已")) {
					onResultListener.onResult(true);
				}  else if (result.getMessage().equals("操作失败")) {
					onResultListener.onResult(false);
				} else {
					onResultListener.onResult(false);
				}
			}
		});
	}

	public static void doPraiseTreeHole(final BaseActivity baseActivity, String _smdId, String _status, final OnResultListener onResultListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", baseActivity.getCurrentUserId());
		map.put("id", _smdId);
		// Same decision as doPraise, but the cancel endpoint here is spelled cancelPraise.
		String apiUrl = _status.equals("0") ? "apiTreeHolePraise/savePraise" : "apiTreeHolePraise/cancelPraise";
		HttpUtil.doPost(apiUrl, map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					onResultListener.onResult(true);
				}else if(result.getMessage().startsWith("您已")) {
					onResultListener.onResult(true);
				}  else if (result.getMessage().equals("操作失败")) {
					onResultListener.onResult(false);
				} else {
					onResultListener.onResult(false);
				}
			}
		});
	}

	public interface OnResultListener {
		void onResult(boolean result);
	}
}
