package com.lorrorix.kingsuper.util;

import android.content.Context;
import android.widget.ImageView;

import com.lorrorix.kingsuper.pub.SysConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Shows images through Universal Image Loader with one default image (while loading, for an
 * empty address and on failure), drawn as a circle or with rounded corners. Server paths are
 * relative to SysConstant.SERVER_URL_SHOW_IMAGE; addresses with a scheme are used as they are.
 */
public class AsyncLoader {
	private final DisplayImageOptions options;

	public AsyncLoader(Context context) {
		this(context, 0, 0, false, true);
	}

	public AsyncLoader(Context context, boolean round) {
		this(context, 0, 0, round, true);
	}

	/** round draws the image as a circle (user heads). */
	public AsyncLoader(Context context, int defaultImage, boolean round) {
		this(context, defaultImage, 0, round, true);
	}

	/** corner is the corner radius in dp. */
	public AsyncLoader(Context context, int defaultImage, int corner) {
		this(context, defaultImage, corner, false, true);
	}

	public AsyncLoader(Context context, int defaultImage, int corner, boolean cacheOnDisk) {
		this(context, defaultImage, corner, false, cacheOnDisk);
	}

	private AsyncLoader(Context context, int defaultImage, int corner, boolean round, boolean cacheOnDisk) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImage).showImageForEmptyUri(defaultImage).showImageOnFail(defaultImage)
				.cacheInMemory(true).cacheOnDisk(cacheOnDisk).considerExifParams(true);
		if (round) {
			builder.displayer(new CircleBitmapDisplayer());
		} else if (corner > 0) {
			builder.displayer(new RoundedBitmapDisplayer(ToolUtil.dip2px(context, corner)));
		}
		options = builder.build();
	}

	public static AsyncLoader createImageLoader(Context context, int defaultImage) {
		return new AsyncLoader(context, defaultImage, false);
	}

	public void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, null);
	}

	public void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
		String uri = url;
		if (ToolUtil.stringIsNull(url)) {
			uri = null;
		} else if (url.startsWith("/")) {
			uri = "file://" + url;
		} else if (!url.contains("://")) {
			uri = SysConstant.SERVER_URL_SHOW_IMAGE + url;
		}
		ImageLoader.getInstance().displayImage(uri, imageView, options, listener);
	}

	/** Shows a local file. */
	public void displayImageWithFile(String path, ImageView imageView) {
		displayImageWithFile(path, imageView, null);
	}

	public void displayImageWithFile(String path, ImageView imageView, ImageLoadingListener listener) {
		ImageLoader.getInstance().displayImage(ToolUtil.stringIsNull(path) ? null : "file://" + path, imageView, options, listener);
	}
}
