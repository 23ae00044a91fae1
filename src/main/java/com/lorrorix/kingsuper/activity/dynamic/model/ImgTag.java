/*
 * Holds one picture tag as plain fields and turns it into the ImageTag the picture view draws.
 * toLocalTag copies the id, text, coordinates, type and direction across, so the view gets the
 * same codes the server sent; imgUrl and createTime are not carried over.
 */
package com.lorrorix.kingsuper.activity.dynamic.model;

import com.lorrorix.kingsuper.view.pictag.ImageTag;
import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A tag placed on a post's picture, as the server stores it (px, py: position on the picture).
 */
public class ImgTag extends BaseModel {
	private String imgUrl;
	private String dataId;
	private String dataName;//标签文字
	private String lat;
	private String lng;
	private String px;
	private String py;
	private int type;//1：话题，2：标签，3：@用户，4：位置，5：商品
	private int directionFlag;//1：右，2：左
	private String createTime;

	public ImgTag() {
		super();
	}

	public ImgTag(Map<String, String> map) {
		super(map);
	}

	public ImgTag(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	/** The tag as the picture view draws it. */
	public ImageTag toLocalTag() {
		ImageTag tag = new ImageTag();
		tag.dataId = dataId;
		tag.text = dataName;
		tag.lat = lat;
		tag.lng = lng;
		// parseDouble accepts text such as "120.7", which the cast truncates toward zero to 120. A
		// null px or py throws NullPointerException and text that is not a number throws
		// NumberFormatException, so both must hold numbers before conversion.
		tag.x = (int) Double.parseDouble(px);
		tag.y = (int) Double.parseDouble(py);
		tag.type = type;
		// directionFlag passes through as is, so ImageTag.direction takes the same 1 or 2 codes.
		tag.direction = directionFlag;
		return tag;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPx() {
		return px;
	}

	public void setPx(String px) {
		this.px = px;
	}

	public String getPy() {
		return py;
	}

	public void setPy(String py) {
		this.py = py;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getDirectionFlag() {
		return directionFlag;
	}

	public void setDirectionFlag(int directionFlag) {
		this.directionFlag = directionFlag;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
