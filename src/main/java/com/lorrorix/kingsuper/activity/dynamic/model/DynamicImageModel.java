/*
 * Public-field holder pairing an image path with a previous path and an initially empty, mutable
 * list of ImageTag entries.
 */
package com.lorrorix.kingsuper.activity.dynamic.model;

import com.lorrorix.kingsuper.view.pictag.ImageTag;

import java.util.ArrayList;
import java.util.List;

public class DynamicImageModel {

    /**
     * 图片路径
     */
    public String imagePath;

    /**
     * 历史图片路径
     */
    public String oldImagePath;

    /**
     * 图片标签
     */
    public List<ImageTag> tagList = new ArrayList<>();

}
