/*
 * Mutable holder with public fields that keeps a video view creator, the layout containing it and
 * the video path together for one item.
 */
package com.lorrorix.kingsuper.model.sys;

import android.widget.RelativeLayout;

import com.lorrorix.kingsuper.view.wechatsmallvideoview.SurfaceVideoViewCreator;

/**
 * 微信列表小视频播放使用数据缓存
 */

public class PlayTemp {

    public SurfaceVideoViewCreator surfaceVideoViewCreator;
    public RelativeLayout contentVideo;
    public String videoPath;
}
