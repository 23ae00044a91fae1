/*
 * Customises the JzvdStd player for the dynamic detail page with its own layout, no fullscreen
 * button, no top bar and no mobile-network prompt. The video loops, a thin bottom progress bar
 * follows playback, and a separate play/pause icon swaps its image with each state change.
 * DynamicVideoItemView calls setBottomVisible to show or hide the bottom controls. That choice is
 * kept in bottomVisible so onStatePlaying can reapply it to the time labels whenever playback
 * starts.
 */
package com.lorrorix.kingsuper.activity.dynamic.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.ToolUtil;

public class JCViewDynamicInfo extends JzvdStd {
    ProgressBar bottom_progress;
    ImageView imgPlayOrPause;
    int screenWidth;
    int bottomVisible = View.GONE;
    private DynamicVideoItemView itemView;

    public JCViewDynamicInfo(Context context) {
        super(context);
    }

    public JCViewDynamicInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // Casting the context to Activity means a non-Activity context throws here during
        // construction.
        screenWidth = ToolUtil.getScreentWidth((Activity) context);
        bottom_progress = findViewById(R.id.bottom_progress);
        findViewById(R.id.loading).setVisibility(View.GONE);

        // This is a static Jzvd flag, so it affects every player in the process, not just this
        // one.
        TOOL_BAR_EXIST = false;

        startButton.setOnClickListener(this);
        fullscreenButton.setVisibility(View.GONE);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);

        // 移动网络提示框屏蔽
        WIFI_TIP_DIALOG_SHOWED = true;
        imgPlayOrPause = findViewById(R.id.imgPlayOrPause);
        imgPlayOrPause.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts on the global current player, which need not be this view. State 4 leads to
                // pause, and any other state leads to resume.
                if (Jzvd.CURRENT_JZVD == null) {
                    return;
                }
                if (Jzvd.CURRENT_JZVD.state == 4) {
                    Jzvd.goOnPlayOnPause();
                } else {
                    Jzvd.goOnPlayOnResume();
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std_dynamic_info;
    }

    /**
     * 使整个播放器均可以点击
     */
    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // The item view's tap listener goes to the texture container, not to this view, so taps on
        // the video surface reach it.
        textureViewContainer.setOnClickListener(l);
    }

    @Override
    public void addTextureView() {
        super.addTextureView();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Restarting after completion makes the video loop.
        startVideo();
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
        // Fixing max at 100 keeps the thin bar on the same 0–100 scale as the progress value
        // passed in.
        bottom_progress.setProgress(progress);
        bottom_progress.setMax(100);
    }

    @Override
    public void onStatePause() {
        super.onStatePause();
        imgPlayOrPause.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play));
    }

    @Override
    public void onStatePlaying() {
        super.onStatePlaying();
        imgPlayOrPause.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_pause));

        // Reapplies the remembered choice so the time labels follow the last setBottomVisible call
        // each time playback enters this state.
        currentTimeTextView.setVisibility(bottomVisible);
        totalTimeTextView.setVisibility(bottomVisible);
        findViewById(R.id.txtSplit).setVisibility(bottomVisible);
    }

    @Override
    public void onStateAutoComplete() {
        super.onStateAutoComplete();
        imgPlayOrPause.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play));
    }

    @Override
    public void onStateError() {
        super.onStateError();
        imgPlayOrPause.setImageDrawable(getResources().getDrawable(R.drawable.icon_video_play));
    }

    @Override
    public void onStateNormal() {
        super.onStateNormal();
        bottom_progress.setMax(100);
    }

    @Override
    public void onStatePreparing() {
        super.onStatePreparing();
        bottom_progress.setMax(100);
    }


    /**
     * Most arguments are ignored. Top and retry views are always hidden and the bottom container
     * and progress bar always shown; only the start button, loading spinner and poster follow the
     * caller.
     */
    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int posterImg, int bottomPro, int retryLayout) {
        bottom_progress.setMax(100);
        topContainer.setVisibility(View.GONE);
        bottomContainer.setVisibility(View.VISIBLE);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(loadingPro);
        thumbImageView.setVisibility(posterImg);
        bottomProgressBar.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
    }

    public void setBottomVisible(int visible) {
        // Stored so that onStatePlaying can restore the same visibility later.
        this.bottomVisible = visible;
        findViewById(R.id.layout_bottom).setVisibility(this.bottomVisible);
        imgPlayOrPause.setVisibility(this.bottomVisible);
        currentTimeTextView.setVisibility(this.bottomVisible);
        totalTimeTextView.setVisibility(this.bottomVisible);
        findViewById(R.id.txtSplit).setVisibility(this.bottomVisible);
    }

    public void setItemView(DynamicVideoItemView itemView) {
        this.itemView = itemView;
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (Jzvd.CURRENT_JZVD != null) {
            // Sets full volume on the global current player each time any player reaches prepared.
            Jzvd.CURRENT_JZVD.mediaInterface.setVolume(1f, 1f);
        }
    }
}
