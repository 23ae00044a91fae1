package com.lorrorix.kingsuper.activity.util.video;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SelectImageActivity;
import com.lorrorix.kingsuper.util.PathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The video tab of SelectImageActivity: records a video with the device's camera app, plays it in
 * PreviewVideoActivity and, once it is confirmed there, hands its path, duration (ms) and size to
 * the host's submitVideo.
 */
public class SelectVideoActivity extends BaseActivity {
    static final int REQUEST_CODE_RECORD = 1001;
    static final int REQUEST_CODE_PREVIEW = 1002;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_video_record);
    }

    public void record(View view) {
        try {
            startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_CODE_RECORD);
        } catch (ActivityNotFoundException e) {
            showToast("没有可用的相机");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_RECORD && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = toFile(data.getData());
            if (path == null) {
                showToast("读取视频失败");
                return;
            }
            Intent intent = new Intent(this, PreviewVideoActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("duration", (int) metadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION));
            startActivityForResult(intent, REQUEST_CODE_PREVIEW);
        } else if (requestCode == REQUEST_CODE_PREVIEW && resultCode == PreviewVideoActivity.RESULT_CODE_OK) {
            String path = data.getStringExtra("path");
            ((SelectImageActivity) getParent()).submitVideo(path, data.getIntExtra("duration", 0), "",
                    "" + metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH),
                    "" + metadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        }
    }

    /**
     * A file the camera app wrote is used where it is; content it hands over is copied to a
     * temporary file first. Null when it cannot be read.
     */
    private String toFile(Uri uri) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File file = new File(PathUtil.getTempPath() + System.currentTimeMillis() + ".mp4");
        file.getParentFile().mkdirs();
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A numeric property of the video, 0 when it cannot be read.
     */
    private long metadata(String path, int key) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return Long.parseLong(retriever.extractMetadata(key));
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
    }
}
