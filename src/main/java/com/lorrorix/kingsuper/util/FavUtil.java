package com.lorrorix.kingsuper.util;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects or un-collects an object for the current user.
 */
public class FavUtil {

	public interface OnResultListener {
		/** "success", or the error text to show. */
		void onResult(String result);
	}

	/**
	 * isCollect is the current state ("1": collected), so the call toggles it. collectType names
	 * the kind of object, as in apiCollect/getCollectByType (e.g. "5"/"7" product, "9" sport user,
	 * "13" market item, or the post's smdType).
	 */
	public static void doFav(BaseActivity activity, String smdId, String isCollect, String collectType, final OnResultListener onResultListener) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", activity.getCurrentUserId());
		map.put("collectContentId", smdId);
		map.put("isCollect", "1".equals(isCollect) ? "1" : "0");
		map.put("collectType", collectType);
		HttpUtil.doPost("apiCollect/collect", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				onResultListener.onResult(result.isSuccess() ? "success" : result.getMessage());
			}
		});
	}
}
