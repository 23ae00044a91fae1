/*
 * Shows the set-video-cover screen: on creation it only inflates the select_video_set_video_cover2
 * layout over BaseActivity, with no other setup or listeners.
 */
package com.lorrorix.kingsuper.activity.util.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

/**
 * 设置视频封面
 */
public class SetVideoCoverActivity2 extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_video_set_video_cover2);

    }



}
