package com.lorrorix.kingsuper.activity.dynamic.model;

import com.lorrorix.kingsuper.util.ToolUtil;
import com.wm.lib.common.BaseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A picture of a post with the tags placed on it.
 */
public class SsDynamicImgRelation extends BaseModel {
	private String tagRelationList;

	public SsDynamicImgRelation() {
		super();
	}

	public SsDynamicImgRelation(Map<String, String> map) {
		super(map);
	}

	public SsDynamicImgRelation(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** The picture's tags (tagRelationList, JSON text), empty when none. */
	public List<SsDynamicImgTagRelation> getTagRelationList() {
		List<SsDynamicImgTagRelation> list = new ArrayList<SsDynamicImgTagRelation>();
		try {
			for (Map<String, String> map : ToolUtil.jsonToList(tagRelationList)) {
				list.add(new SsDynamicImgTagRelation(map));
			}
		} catch (Exception e) {
		}
		return list;
	}
}
