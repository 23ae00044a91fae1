/*
 * As an image-loader completion callback, resizes a view's height so a loaded image keeps its
 * aspect ratio at a fixed width, with an optional maximum height. The other callbacks do nothing.
 */
package com.lorrorix.kingsuper.activity.common;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderListener implements ImageLoadingListener {
	/**
	 * A maxHeight of 0, which the shorter constructors leave in place, means no cap.
	 */
	int itemWidth, maxHeight;
	View view;

	public ImageLoaderListener(int itemWidth, int maxHeight, View view) {
		this.itemWidth = itemWidth;
		this.maxHeight = maxHeight;
		this.view = view;
	}

	public ImageLoaderListener(int itemWidth, View view) {
		this.itemWidth = itemWidth;
		this.view = view;
	}

	/**
	 * With no stored view, the view passed to onLoadingComplete is resized instead.
	 */
	public ImageLoaderListener(int itemWidth) {
		this.itemWidth = itemWidth;
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		if (this.view != null){
			// Integer math: width 300 and a 600x400 bitmap give 300*400/600 = 200, and with
			// maxHeight 150 the height becomes 150.
			int h = itemWidth * bitmap.getHeight() / bitmap.getWidth();
			if (maxHeight > 0 && h > maxHeight) {
				h = maxHeight;
			}
			// The stored view takes precedence over the view the loader passes in.
			this.view.getLayoutParams().height = h;
		}else{
			int h = itemWidth * bitmap.getHeight() / bitmap.getWidth();
			if (maxHeight > 0 && h > maxHeight) {
				h = maxHeight;
			}
			view.getLayoutParams().height = h;
		}
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}
}
