package com.lorrorix.kingsuper.activity.daybook.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * One item of a diary or long-graphic body: type "text" or "line" with its text, or "image" or
 * "video" with a local path before upload and a server path after it.
 */
public class DiaryItemModel extends BaseModel {
	private String type;
	private String text;
	private String localPath;
	private String serverPath;
	private String cover;//视频封面
	private String duration;//视频时长
	private Integer isDiaryCover;//1：作为封面

	public DiaryItemModel() {
		super();
	}

	public DiaryItemModel(Map<String, String> map) {
		super(map);
	}

	public DiaryItemModel(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public String getServerPath() {
		return serverPath;
	}

	public void setServerPath(String serverPath) {
		this.serverPath = serverPath;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public Integer getIsDiaryCover() {
		return isDiaryCover;
	}

	public void setIsDiaryCover(Integer isDiaryCover) {
		this.isDiaryCover = isDiaryCover;
	}
}
