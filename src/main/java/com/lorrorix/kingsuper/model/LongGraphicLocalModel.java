/*
 * Holds one long-graphic draft: title, cover banner, JSON body, owner, privacy flag and
 * timestamps. Unlike the read-only post model it has setters for most fields, so code can fill a
 * draft field by field as well as through the BaseModel constructors that take a string map.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A long-graphic draft kept in the local LongGraphicLocalModel table; data is the body as JSON text.
 */
public class LongGraphicLocalModel extends BaseModel {
	private String longGraphicLocalModelId;
	private String title;
	private String banner;//封面
	private String data;
	private String userId;
	private String isPrivate;
	private String updateTime;
	private String createTime;

	public LongGraphicLocalModel() {
		super();
	}

	public LongGraphicLocalModel(Map<String, String> map) {
		super(map);
	}

	public LongGraphicLocalModel(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getLongGraphicLocalModelId() {
		return longGraphicLocalModelId;
	}

	public void setLongGraphicLocalModelId(String longGraphicLocalModelId) {
		this.longGraphicLocalModelId = longGraphicLocalModelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * isPrivate is kept as text, not a boolean, so comparisons on it are string comparisons.
	 */
	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

	/**
	 * updateTime has a getter but no setter here, unlike createTime, so this class's own methods
	 * never change it.
	 */
	public String getUpdateTime() {
		return updateTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
