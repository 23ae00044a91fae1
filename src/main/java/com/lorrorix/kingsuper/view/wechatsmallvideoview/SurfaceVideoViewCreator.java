package com.lorrorix.kingsuper.view.wechatsmallvideoview;

import android.app.Activity;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.File;

/**
 * Plays a list item's video in its container, the way small videos play in a chat feed: a
 * surface and a cover image are added to the container, the cover stays until the video plays,
 * and the video loops without sound until a volume key is pressed. Tapping the cover plays
 * getVideoPath(). The screen of getActivity() stays on while a video plays. The subclass gives the
 * activity, the cover, the surface size (width 0 fills the container) and whether to start at once.
 */
public abstract class SurfaceVideoViewCreator {

    public boolean debugModel = false;

    private ViewGroup container;
    private SurfaceView surfaceView;
    private ImageView thumbImageView;
    private MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener;
    private MediaPlayer player;
    private String playingPath;
    private boolean prepared, surfaceReady, useCache = true;

    public SurfaceVideoViewCreator(Activity activity, ViewGroup container) {
        this(activity, container, null);
    }

    public SurfaceVideoViewCreator(Activity activity, ViewGroup container,
                                   MediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.container = container;
        this.onVideoSizeChangedListener = onVideoSizeChangedListener;
        int width = getSurfaceWidth() == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : getSurfaceWidth();
        surfaceView = new SurfaceView(activity);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceReady = true;
                if (player != null) player.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceReady = false;
                if (player != null) player.setDisplay(null);
            }
        });
        thumbImageView = new ImageView(activity);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        setThumbImage(thumbImageView);
        thumbImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prepareStart(getVideoPath());
            }
        });
        container.addView(surfaceView, new ViewGroup.LayoutParams(width, getSurfaceHeight()));
        container.addView(thumbImageView, new ViewGroup.LayoutParams(width, getSurfaceHeight()));
        if (setAutoPlay()) prepareStart(getVideoPath());
    }

    protected abstract Activity getActivity();

    protected abstract void setThumbImage(ImageView thumbImageView);

    protected abstract boolean setAutoPlay();

    protected abstract String getVideoPath();

    /** A downloaded copy of the video, played instead of the address while the cache is used. */
    protected abstract String getSecondVideoCachePath();

    protected abstract int getSurfaceWidth();

    protected abstract int getSurfaceHeight();

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setVideoWidth(int width) {
        surfaceView.getLayoutParams().width = width;
        surfaceView.requestLayout();
    }

    public void setVideoHeight(int height) {
        surfaceView.getLayoutParams().height = height;
        thumbImageView.getLayoutParams().height = height;
        surfaceView.requestLayout();
    }

    /**
     * Plays path from the start, or goes on with it if it is the video already loaded.
     */
    public void prepareStart(String path) {
        if (player != null && path != null && path.equals(playingPath)) {
            onResume();
            return;
        }
        release();
        playingPath = path;
        String cache = getSecondVideoCachePath();
        String source = useCache && cache != null && new File(cache).exists() ? cache : path;
        log("prepare " + source);
        try {
            player = new MediaPlayer();
            player.setLooping(true);
            player.setVolume(0, 0);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    prepared = true;
                    mp.start();
                    getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    thumbImageView.setVisibility(View.GONE);
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    log("error " + what + "/" + extra);
                    release();
                    return true;
                }
            });
            if (onVideoSizeChangedListener != null) player.setOnVideoSizeChangedListener(onVideoSizeChangedListener);
            if (surfaceReady) player.setDisplay(surfaceView.getHolder());
            player.setDataSource(source);
            player.prepareAsync();
        } catch (Exception e) {
            log("cannot play " + source + ": " + e);
            release();
        }
    }

    /** Goes on playing when the list brings this item back into view. */
    public void onResumeByList() {
        onResume();
    }

    public void onResume() {
        if (player != null && prepared && !player.isPlaying()) {
            player.start();
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onPause() {
        if (player != null && prepared && player.isPlaying()) {
            player.pause();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Stops the video and takes the surface and cover out of the container.
     */
    public void onDestroy() {
        release();
        container.removeView(surfaceView);
        container.removeView(thumbImageView);
    }

    /**
     * A volume key turns the sound on.
     */
    public void onKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (player != null && (code == KeyEvent.KEYCODE_VOLUME_UP || code == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            player.setVolume(1, 1);
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        prepared = false;
        playingPath = null;
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        thumbImageView.setVisibility(View.VISIBLE);
    }

    private void log(String text) {
        if (debugModel) Log.d("SurfaceVideoViewCreator", text);
    }
}
