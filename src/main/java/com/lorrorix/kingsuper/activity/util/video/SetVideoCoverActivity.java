/*
 * Lets the user scrub through a video and pick one frame as its cover image. The seek bar listener
 * turns bar progress into a time in milliseconds. A background thread fetches the frame at that
 * time every 100 ms into lastBitmap, and a main-thread Handler then shows it. When submit runs,
 * that frame is saved as a PNG in the temp folder, and the cover path, video path and duration are
 * returned to the caller. Clearing isLoop ends the polling thread, which then releases the
 * retriever.
 */
package com.lorrorix.kingsuper.activity.util.video;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.PathUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.VideoSeekBar;
import com.wildma.idcardcamera.utils.ImageUtils;

import java.io.File;

public class SetVideoCoverActivity extends BaseActivity {

    VideoSeekBar seekBar;


    int totalTime = 0;

    MediaMetadataRetriever mmr = null;

    int currentTime = 0;

    ImageView imgPreview;

    String path = "";

    Bitmap lastBitmap = null;

    boolean isLoop = true;

    /**
     * Passed to setResult in place of RESULT_OK, so the caller must compare the result code
     * against this constant.
     */
    public static final int RESULT_CODE_SELECT_OK = 32423222;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_video_set_video_cover);

        seekBar = findViewById(R.id.seekBar);
        imgPreview = findViewById(R.id.imgPreview);

        // Must be present, because initData builds both the retriever and the duration lookup from
        // this path.
        path = getIntent().getStringExtra("path");

        initData();
    }


    public void submit(View view) {
        // lastBitmap holds whatever frame the polling thread fetched most recently, so this saves
        // the frame currently on screen.
        if (lastBitmap == null) {
            showToast("没有获取到当前选择的封面头像");
            return;
        }
        File tempFile = new File(path);
        String name = tempFile.getName();
        int idx = name.lastIndexOf(".");
        // For example "clip.mp4" gives "clip", "a.b.mp4" gives "a.b", and a name with no dot is
        // kept whole.
        String namePre = idx < 0 ? name : name.substring(0, idx);

        // The timestamp makes each save a distinct file, such as clip_<millis>.png, so earlier
        // covers are not overwritten.
        long timeIdx = System.currentTimeMillis();

        ImageUtils.save(lastBitmap, new File(PathUtil.getTempPath() + namePre + "_" + timeIdx + ".png"), Bitmap.CompressFormat.PNG);

        Intent intent = new Intent();
        intent.putExtra("cover", PathUtil.getTempPath() + namePre + "_" + timeIdx + ".png");
        intent.putExtra("path", path);
        // A duration sent by the caller takes precedence, and the measured totalTime is used only
        // when it is absent.
        intent.putExtra("duration", getIntent().getIntExtra("duration", totalTime));
        setResult(RESULT_CODE_SELECT_OK, intent);
        finish();
    }

    protected void initData() {
        mmr = new MediaMetadataRetriever();
        mmr.setDataSource(this, ToolUtil.getContentUri(this, path));

        // In milliseconds; it is 0 if MediaPlayer cannot prepare the file.
        totalTime = getPlayTime(path);

        // getFrameAtTime expects microseconds, hence the ×1000; at time 0 this shows the nearest
        // sync frame at once.
        lastBitmap = mmr.getFrameAtTime(currentTime * 1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
        imgPreview.setImageBitmap(lastBitmap);
        seekBar.init(mmr, totalTime);
        seekBar.setOnSeekBarChangeListener(new VideoSeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, double progress, boolean fromUser) {
                // Progress is a percentage, so 25 on an 8000 ms video gives 2000 ms.
                currentTime = (int) ((progress / 100) * totalTime);
            }
        });

        new Thread() {
            @Override
            public void run() {
                while (isLoop) {
                    // OPTION_CLOSEST returns the exact frame rather than a sync frame; the 1000L
                    // keeps the multiplication in long.
                    lastBitmap = mmr.getFrameAtTime(currentTime * 1000L, MediaMetadataRetriever.OPTION_CLOSEST);
                    if (lastBitmap != null) {
                        Log.e("lastBigmap", lastBitmap.toString());
                    } else {
                        Log.e("lastBigmap", "null");
                    }
                    // Views may only be touched on the main thread, so the display is handed to
                    // the Handler.
                    handler.sendEmptyMessage(0);

                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }

                }
                // Releasing only after the loop exits keeps it from overlapping any getFrameAtTime
                // call.
                try {
                    mmr.release();
                } catch (Exception e) {
                }
            }
        }.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A null fetch leaves the previous frame on screen.
            if (lastBitmap != null) {
                imgPreview.setImageBitmap(lastBitmap);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isLoop = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        isLoop = false;
    }

    private int getPlayTime(String videoPath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(this, ToolUtil.getContentUri(this, videoPath));
            mediaPlayer.prepare();
        } catch (Exception e) {
            e.printStackTrace();
            mediaPlayer.release();
            return 0;
        }
        int duration = mediaPlayer.getDuration();//获取视频播放时长
        mediaPlayer.release();
        return duration;
    }


}
