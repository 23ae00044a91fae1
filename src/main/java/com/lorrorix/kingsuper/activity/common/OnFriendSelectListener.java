/*
 * Callback for contact selection that carries the ids given at construction. Subclasses override
 * onSelect, which does nothing by default.
 */
package com.lorrorix.kingsuper.activity.common;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OnFriendSelectListener {
	ArrayList<String> atUserIds;
	public OnFriendSelectListener(ArrayList<String> atUserIds){
		this.atUserIds = atUserIds;
	}
	/**
	 * 选择联系人，数据格式见联系人列表
	 */
	public void onSelect(List<Map<String, String>> list){

	}
}
