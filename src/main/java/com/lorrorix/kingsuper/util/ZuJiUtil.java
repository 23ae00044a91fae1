/*
 * Records a footprint for an item by posting its id, the current user id and a footprint type to
 * apiFootprint/saveFootprint. Only failures reach the user, as a toast of the server message.
 */
package com.lorrorix.kingsuper.util;

import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;

import java.util.HashMap;
import java.util.Map;

public class ZuJiUtil {
	/**
	 * 产品
	 */
	public static final String ZuJi_TYPE_PRODUCT = "7";
	/**
	 * 产品活动
	 */
	public static final String ZuJi_TYPE_PRODUCT_ACTIVITY = "8";
	/**
	 * 体育用户
	 */
	public static final String ZuJi_TYPE_SPORT_USER = "9";
	/**
	 * 机构
	 */
	public static final String ZuJi_TYPE_ORGAN = "10";
	/**
	 * 辅导员
	 */
	public static final String ZuJi_TYPE_COUNSELOR = "11";

	/**
	 * Returns without a request if the map is null or empty, if smdType is blank, or if the item's
	 * userId equals the current user.
	 */
	public static void insert(BaseActivity activity, Map<String, String> map) {
		if (map == null || map.size() <= 0) return;
		if (ToolUtil.stringIsNull(map.get("smdType")))return;
		if (map.get("userId") != null && map.get("userId").equals(activity.getCurrentUserId())) return;
		insert(activity, map.get("smdId"), map.get("smdType"));
	}

	public static void insert(final BaseActivity activity, String smdId, String footprintType) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("smdId", smdId);
		map.put("userId", activity.getCurrentUserId());
		map.put("footprintType", footprintType);
		HttpUtil.doPost("apiFootprint/saveFootprint", map, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (!result.isSuccess()) {
					activity.showToast(result.getMessage());
				}
			}
		});
	}
}
