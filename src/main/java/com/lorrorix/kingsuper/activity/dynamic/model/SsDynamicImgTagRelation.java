/*
 * Holds the same tag fields as ImgTag but exposes only getters: there are no setters and no
 * conversion, and px and py stay text. SsDynamicImgRelation builds one per entry of a picture's
 * JSON tag list.
 */
package com.lorrorix.kingsuper.activity.dynamic.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A tag on a post's picture, as the post detail returns it.
 */
public class SsDynamicImgTagRelation extends BaseModel {
	private String dataId;
	private String dataName;//标签文字
	private String lat;
	private String lng;
	private String px;
	private String py;
	private int type;//1：话题，2：标签，3：@用户，4：位置，5：商品
	private int directionFlag;//1：右，2：左

	public SsDynamicImgTagRelation() {
		super();
	}

	public SsDynamicImgTagRelation(Map<String, String> map) {
		super(map);
	}

	public SsDynamicImgTagRelation(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getDataId() {
		return dataId;
	}

	public String getDataName() {
		return dataName;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getPx() {
		return px;
	}

	public String getPy() {
		return py;
	}

	public int getType() {
		return type;
	}

	public int getDirectionFlag() {
		return directionFlag;
	}
}
