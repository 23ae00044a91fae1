/*
 * Carries one diary draft as plain string fields with getters and setters. Even the privacy flag
 * and the times are text, so callers compare isPrivate with "0" or "1" as strings, not as numbers.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A diary draft kept in the local DiaryLocalModel table; data is the body as JSON text.
 */
public class DiaryLocalModel extends BaseModel {
	private String diaryLocalModelId;
	private String title;
	/**
	 * The body stays serialized here. Readers must parse the JSON before using any item, and
	 * writers must serialize the whole body again after each change.
	 */
	private String data;
	private String userId;
	private String isPrivate;//0：仅自己可见，1：公开
	private String updateTime;
	private String createTime;

	public DiaryLocalModel() {
		super();
	}

	public DiaryLocalModel(Map<String, String> map) {
		super(map);
	}

	public DiaryLocalModel(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getDiaryLocalModelId() {
		return diaryLocalModelId;
	}

	public void setDiaryLocalModelId(String diaryLocalModelId) {
		this.diaryLocalModelId = diaryLocalModelId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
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

	public String getIsPrivate() {
		return isPrivate;
	}

	public void setIsPrivate(String isPrivate) {
		this.isPrivate = isPrivate;
	}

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
