package com.lorrorix.kingsuper.util;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageNormalBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * The image filters offered when editing a picture.
 */
public class GPUImageUtil {

	public static class FilterModel {
		public String name;
		public GPUImageFilter filter;

		public FilterModel(String name, GPUImageFilter filter) {
			this.name = name;
			this.filter = filter;
		}
	}

	/** The first entry, a normal blend, stands for the unfiltered original. */
	public List<FilterModel> getAllFilter() {
		List<FilterModel> list = new ArrayList<FilterModel>();
		list.add(new FilterModel("原图", new GPUImageNormalBlendFilter()));
		list.add(new FilterModel("鲜艳", new GPUImageSaturationFilter(1.6f)));
		list.add(new FilterModel("怀旧", new GPUImageSepiaFilter()));
		list.add(new FilterModel("黑白", new GPUImageGrayscaleFilter()));
		list.add(new FilterModel("暗角", new GPUImageVignetteFilter()));
		list.add(new FilterModel("素描", new GPUImageSketchFilter()));
		list.add(new FilterModel("卡通", new GPUImageToonFilter()));
		return list;
	}
}
