/*
 * Callback for picking one or several image paths, where both onSelect overloads are empty
 * defaults.
 */
package com.lorrorix.kingsuper.activity.common;

public class OnImageSelectListener {
	/**
	 * 选择了一张图片的选择器，返回的是图片路径
	 */
	public void onSelect(String path){

	}

	/**
	 * 选择了多张图片,返回的是图片路径
	 */
	public void onSelect(String[] list){

	}
}
