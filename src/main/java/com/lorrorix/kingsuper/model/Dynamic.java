/*
 * Holds one post as read-only strings: its id, text, comma-separated image list, video, main image
 * and creation time, plus the author's nickname, avatar and counsellor id. The class declares no
 * setters, so values reach the fields through the BaseModel constructors that take a string map,
 * and callers only read them back through the getters.
 */
package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A post (dynamic, article, diary or long graphic) with its author.
 */
public class Dynamic extends BaseModel {
	private String smdId;
	private String smdContent;
	private String smdImgs;//逗号分隔的图片
	private String smdVideo;
	private String smdMainImg;
	private String userNickName;
	private String userImg;
	private String counselorId;
	private String createTime;

	public Dynamic() {
		super();
	}

	public Dynamic(Map<String, String> map) {
		super(map);
	}

	public Dynamic(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getSmdId() {
		return smdId;
	}

	public String getSmdContent() {
		return smdContent;
	}

	public String getSmdImgs() {
		return smdImgs;
	}

	public String getSmdVideo() {
		return smdVideo;
	}

	public String getSmdMainImg() {
		return smdMainImg;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public String getUserImg() {
		return userImg;
	}

	public String getCounselorId() {
		return counselorId;
	}

	public String getCreateTime() {
		return createTime;
	}
}
