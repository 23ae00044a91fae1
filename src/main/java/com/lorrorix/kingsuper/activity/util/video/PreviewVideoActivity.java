/*
 * Shows a video preview whose inputs all arrive as intent extras: "path" feeds the VideoView,
 * "showRightButton" hides the confirm button, and submit copies "path", "cover" and "duration"
 * unchanged into the result. SelectVideoActivity supplies "path" and "duration" and acts only on
 * RESULT_CODE_OK.
 */
package com.lorrorix.kingsuper.activity.util.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;

/**
 * Plays the local video at "path" in a loop; a tap pauses or resumes it. Unless "showRightButton"
 * is false, the right button confirms the video with RESULT_CODE_OK and hands back its "path",
 * "cover" and "duration".
 */
public class PreviewVideoActivity extends BaseActivity {
    /**
     * This is a custom code rather than RESULT_OK, so callers must compare the result code with
     * this constant.
     */
    public static final int RESULT_CODE_OK = 3241232;

    VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_video);
        if (!getIntent().getBooleanExtra("showRightButton", true)) {
            findViewById(R.id.btnRight).setVisibility(View.GONE);
        }
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set here because the MediaPlayer is only handed out once the
                // VideoView has prepared the source.
                mp.setLooping(true);
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acting only on ACTION_UP means each tap flips the state once. Returning true
                // consumes the down and move events as well, so the up event still reaches this
                // listener.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (videoView.isPlaying()) videoView.pause();
                    else videoView.start();
                }
                return true;
            }
        });
        videoView.setVideoPath(getIntent().getStringExtra("path"));
        videoView.start();
    }

    public void submit(View view) {
        Intent intent = new Intent();
        intent.putExtra("path", getIntent().getStringExtra("path"));
        intent.putExtra("cover", getIntent().getStringExtra("cover"));
        // A missing "duration" is sent back as 0, and a missing "cover" as null.
        intent.putExtra("duration", getIntent().getIntExtra("duration", 0));
        setResult(RESULT_CODE_OK, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
