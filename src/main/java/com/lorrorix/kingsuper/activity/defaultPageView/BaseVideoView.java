/*
 * Keeps a list of view groups whose tags hold PlayTemp records, and plays the video of whichever
 * group sits in the middle band of the screen. notifyDataSet schedules autoPlayVideo one second
 * later. That pass reads each group's window position and starts or reuses the
 * SurfaceVideoViewCreator stored in the group's PlayTemp when the group is inside the band, or
 * destroys it when the group is outside. The lifecycle methods pause, resume or destroy every
 * stored creator. Key events go only to the creator played last, which is kept in a shared field
 * that the size listener also uses.
 */
package com.lorrorix.kingsuper.activity.defaultPageView;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.PlayTemp;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.wechatsmallvideoview.SurfaceVideoViewCreator;

import java.util.ArrayList;
import java.util.List;

public class BaseVideoView extends BaseView{
    protected List<ViewGroup> contentVideoList = new ArrayList<>();
    /**
     * Host activity, used for screen sizes and as the creator's activity. The one-argument
     * constructor sets it by an unchecked cast; the others set it only when the context is a
     * BaseActivity.
     */
    BaseActivity baseActivity;
    private SurfaceVideoViewCreator surfaceVideoViewCreator;

    public BaseVideoView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public BaseVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        if (context instanceof BaseActivity) baseActivity = (BaseActivity) context;
    }

    public BaseVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof BaseActivity) baseActivity = (BaseActivity) context;
    }

    /**
     * Registers a group once: a group already in the list, compared by equals, has its tag
     * reassigned instead of being added again.
     */
    public void addPlayTemp(ViewGroup playTemp) {
        boolean isExtent = false;
        for (int i = 0; i < contentVideoList.size(); i++) {
            PlayTemp playTempExtent = (PlayTemp) contentVideoList.get(i).getTag();
            if (contentVideoList.get(i).equals(playTemp)) {
                contentVideoList.get(i).setTag(playTemp.getTag());
                isExtent = true;
                break;
            }
        }
        if (!isExtent)
            contentVideoList.add(playTemp);
    }

    public void autoPlayVideo() {
        int screentHeight = ToolUtil.getScreentHeight(baseActivity);
        // Playback band in window y coordinates, with integer division: on a 1920-pixel screen,
        // min is 240 and max is 1920/7*5 = 274*5 = 1370.
        int min = screentHeight / 8;
        int max = screentHeight / 7 * 5;
        for (int i = 0; i < contentVideoList.size(); i++) {
            PlayTemp tag = (PlayTemp) contentVideoList.get(i).getTag();
            int[] location = new int[2];
            contentVideoList.get(i).getLocationInWindow(location);
            // Groups with no PlayTemp tag are skipped in both branches. A tagged group above or
            // below the band loses its creator, so a later playVideo builds a fresh one.
            if (tag != null && location[1] > min && location[1] < max) {
                playVideo(contentVideoList.get(i),tag);
            } else if (contentVideoList.get(i).getTag() != null) {
                if (tag.surfaceVideoViewCreator != null) {
                    tag.surfaceVideoViewCreator.onDestroy();
                    tag.surfaceVideoViewCreator = null;
                }
            }
        }
    }

    /**
     * 播放一个视频
     * @param contentView 根布局
     * @param playTemp    存储视频的surfaceVideoViewCreator以及视频地址
     */
    private void playVideo(ViewGroup contentView, final PlayTemp playTemp) {
        // Reuses the creator kept in the PlayTemp. The field always holds the last one played, and
        // key events go only to that one.
        surfaceVideoViewCreator = playTemp.surfaceVideoViewCreator;
        if (surfaceVideoViewCreator != null) {
            surfaceVideoViewCreator.prepareStart(playTemp.videoPath);
        } else {
            // When no creator is stored yet, one is built for this group with no autoplay, no
            // second cache path and a surface height equal to the screen width.
            surfaceVideoViewCreator = new SurfaceVideoViewCreator(baseActivity, contentView, onVideoSizeChangedListener) {
                @Override
                protected Activity getActivity() {
                    return baseActivity;
                }

                /**
                 * 封面图
                 */
                @Override
                protected void setThumbImage(ImageView thumbImageView) {
                    thumbImageView.setImageDrawable(getResources().getDrawable(R.drawable.bg_video2));
                }

                @Override
                protected boolean setAutoPlay() {
                    return false;
                }

                @Override
                protected String getVideoPath() {
                    return playTemp.videoPath;
                }

                @Override
                protected String getSecondVideoCachePath() {
                    return null;
                }

                @Override
                protected int getSurfaceWidth() {
                    return 0;
                }


                @Override
                protected int getSurfaceHeight() {
                    return ToolUtil.getScreentWidth(baseActivity);
                }
            };
            surfaceVideoViewCreator.debugModel = false;
            surfaceVideoViewCreator.setUseCache(false);
            surfaceVideoViewCreator.prepareStart(playTemp.videoPath);
            // Storing the creator in the PlayTemp lets the next playVideo reuse it and lets the
            // lifecycle methods reach it.
            playTemp.surfaceVideoViewCreator = surfaceVideoViewCreator;
        }
    }

    /**
     * Resizes the surface of the creator held in the shared field, which is the one played last.
     * Products are computed before division to keep integer precision.
     */
    MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
            // For portrait video, the height becomes the screen width and the width is scaled: a
            // 720x1280 video on a 1080-wide screen gives 720*1080/1280 = 607.
            if (mp.getVideoHeight() > mp.getVideoWidth()) {
                int surfaceHeight = ToolUtil.getScreentWidth(baseActivity);
                int surfaceWidth = mp.getVideoWidth() * surfaceHeight / mp.getVideoHeight();
                if (surfaceHeight == surfaceWidth) {
                    return;
                }
                surfaceVideoViewCreator.setVideoHeight(surfaceHeight);
                surfaceVideoViewCreator.setVideoWidth(surfaceWidth);
            } else {
                // For landscape or square video, only the height is set, keeping the ratio:
                // 1280x720 on a 1080-wide screen gives 1080*720/1280 = 607.
                int surfaceHeight = ToolUtil.getScreentWidth(baseActivity) * mp.getVideoHeight() / mp.getVideoWidth();
                surfaceVideoViewCreator.setVideoHeight(surfaceHeight);
            }
        }
    };


    @Override
    public void onPause() {
        super.onPause();

        // Pauses the creator of every tagged group, not only the one playing.
        for (ViewGroup contentVideo : contentVideoList) {
            PlayTemp tag = (PlayTemp) contentVideo.getTag();
            if (tag != null && tag.surfaceVideoViewCreator != null) tag.surfaceVideoViewCreator.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Resumes each creator that still exists; those destroyed on leaving the band stay gone
        // until autoPlayVideo recreates them.
        for (ViewGroup contentVideo : contentVideoList) {
            PlayTemp tag = (PlayTemp) contentVideo.getTag();
            if (tag != null && tag.surfaceVideoViewCreator != null) tag.surfaceVideoViewCreator.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (ViewGroup contentVideo : contentVideoList) {
            PlayTemp tag = (PlayTemp) contentVideo.getTag();
            if (tag != null && tag.surfaceVideoViewCreator != null) {
                tag.surfaceVideoViewCreator.onDestroy();
                // Clearing the reference stops later passes from calling into a destroyed creator.
                tag.surfaceVideoViewCreator = null;
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the creator played last sees key events, and the event still goes on to the base
        // view.
        if (surfaceVideoViewCreator != null) surfaceVideoViewCreator.onKeyEvent(event);
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // 延迟一秒后根据列表位置自动播放视频
        Handler handler1 = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                autoPlayVideo();
            }
        };
        handler1.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1 && grantResults.length > 0) {
            int result = grantResults[0];
        }
        // Forwards to the base view for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
