/*
 * Holds what one pending video upload needs: smdId, the video file path and the cover path, each
 * read and written through plain accessors; every field starts null.
 */
package com.lorrorix.kingsuper.model.sys;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A post's video upload that continues after the post is saved.
 */
public class FileTaskModel extends BaseModel {
	private String smdId;
	private String videoPath;
	private String videoCover;

	public FileTaskModel() {
		super();
	}

	/**
	 * The map constructors pass the map straight to BaseModel, and nothing in this class reads it.
	 */
	public FileTaskModel(Map<String, String> map) {
		super(map);
	}

	public FileTaskModel(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getSmdId() {
		return smdId;
	}

	public void setSmdId(String smdId) {
		this.smdId = smdId;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getVideoCover() {
		return videoCover;
	}

	public void setVideoCover(String videoCover) {
		this.videoCover = videoCover;
	}
}
