package com.lorrorix.kingsuper.model;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * A configurable entry of the organisation home page (banner, category, activity or ranking).
 * url "view" opens the screen androidPackage + androidCls with jsonParams as extras; any other
 * url is a web page titled content1.
 */
public class PlaceHolder extends BaseModel {
	private String url;
	private String androidPackage;
	private String androidCls;
	private String jsonParams;//JSON 参数
	private String spImg;//图片
	private String content1;
	private String content2;
	private String content3;
	private String content5;

	public PlaceHolder() {
		super();
	}

	public PlaceHolder(Map<String, String> map) {
		super(map);
	}

	public PlaceHolder(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public String getUrl() {
		return url;
	}

	public String getAndroidPackage() {
		return androidPackage;
	}

	public String getAndroidCls() {
		return androidCls;
	}

	public String getJsonParams() {
		return jsonParams;
	}

	public String getSpImg() {
		return spImg;
	}

	public String getContent1() {
		return content1;
	}

	public String getContent2() {
		return content2;
	}

	public String getContent3() {
		return content3;
	}

	public String getContent5() {
		return content5;
	}
}
