/*
 * Turns the JzvdStd video player into a looping player that starts muted, hides almost all of the
 * standard controls and adds a sound toggle. The toggle flips hasSound and sets the volume of the
 * player in CURRENT_JZVD to 0 or 1. onPrepared applies that same choice again on every
 * preparation, so the icon and the volume stay in step. setDiaryTip swaps the toggle for a text
 * tip, depending on the map it is given.
 */
package com.lorrorix.kingsuper.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JzvdStd;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

public class JCView extends JzvdStd {

    /**
     * Starts false, so each prepared video plays silently until the user taps imgSound.
     */
    public boolean hasSound = false;
    ImageView imgSound;
    int screenWidth ;

    public JCView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JCView(Context context) {
        super(context);
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The context is cast to Activity, so building this view with any other kind of context
        // throws ClassCastException.
        screenWidth = ToolUtil.getScreentWidth((Activity) context);
        TOOL_BAR_EXIST = false;
        startButton.setOnClickListener(this);
        fullscreenButton.setVisibility(GONE);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.setOnClickListener(this);
        textureViewContainer.setOnTouchListener(this);
        WIFI_TIP_DIALOG_SHOWED = true;
        imgSound = (ImageView) findViewById(R.id.imgSound);
        imgSound.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same mapping (on means volume 1, off means volume 0) is applied again in
                // onPrepared.
                if (hasSound) {
                    hasSound = false;
                    imgSound.setImageDrawable(getResources().getDrawable(R.drawable.icon_sound_off));
                    if (CURRENT_JZVD != null) {
                        CURRENT_JZVD.mediaInterface.setVolume(0f, 0f);
                    }
                } else {
                    hasSound = true;
                    imgSound.setImageDrawable(getResources().getDrawable(R.drawable.icon_sound_on));
                    if (CURRENT_JZVD != null) {
                        CURRENT_JZVD.mediaInterface.setVolume(1f, 1f);
                    }
                }
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.jz_layout_std;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Listeners set by callers are attached to the video surface container, so they fire when
        // the video area is tapped.
        textureViewContainer.setOnClickListener(l);
    }

    @Override
    public void addTextureView() {
        super.addTextureView();
    }

    @Override
    public void onAutoCompletion() {
        super.onAutoCompletion();
        // Starting again as soon as playback completes makes the video loop.
        startVideo();
    }

    @Override
    public void onProgress(int progress, long position, long duration) {
        super.onProgress(progress, position, duration);
    }

    @Override
    public void setAllControlsVisiblity(int topCon, int bottomCon, int startBtn, int loadingPro,
                                        int thumbImg, int bottomPro, int retryLayout) {
        // Only startBtn and thumbImg are honoured; the top and bottom bars, the loading spinner,
        // the bottom progress bar and the retry layout stay GONE in every player state.
        topContainer.setVisibility(GONE);
        bottomContainer.setVisibility(GONE);
        startButton.setVisibility(startBtn);
        loadingProgressBar.setVisibility(GONE);
        thumbImageView.setVisibility(thumbImg);
        bottomProgressBar.setVisibility(GONE);
        mRetryLayout.setVisibility(GONE);
    }

    public void setDiaryTip(Map<String, String> diary) {
        // A null map, a missing smdType or any value other than "4" goes to the else branch, which
        // brings the sound toggle back.
        if (diary != null && diary.get("smdType") != null && diary.get("smdType").equals("4")) {
            imgSound.setVisibility(GONE);
            findViewById(R.id.contentDiaryTip).setVisibility(VISIBLE);
            TextView txtDiaryDesc = (TextView) findViewById(R.id.txtDiaryDesc);
            if (ToolUtil.stringNotNull(diary.get("isGraduation"))) {
                // This writes into the caller's map just before the same key is read back when the
                // text is built from the school name, that entry, a separator and the diary count.
                diary.put("isGraduationStr", "");
                txtDiaryDesc.setText(diary.get("schoolName") + diary.get("isGraduationStr") + " | " + diary.get("diaryCount") + "篇日记");
            } else {
                txtDiaryDesc.setText(diary.get("schoolName") + "未知状态" + " | " + diary.get("diaryCount") + "篇日记");
            }
        } else {
            findViewById(R.id.contentDiaryTip).setVisibility(GONE);
            imgSound.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // The stored choice is pushed to the media interface on every preparation, not only when
        // the toggle is tapped.
        if(hasSound){
            if (CURRENT_JZVD != null) {
                CURRENT_JZVD.mediaInterface.setVolume(1f, 1f);
            }
            imgSound.setImageDrawable(getResources().getDrawable(R.drawable.icon_sound_on));
        }else{
            if (CURRENT_JZVD != null) {
                CURRENT_JZVD.mediaInterface.setVolume(0f, 0f);
            }
            imgSound.setImageDrawable(getResources().getDrawable(R.drawable.icon_sound_off));
        }
    }
}
