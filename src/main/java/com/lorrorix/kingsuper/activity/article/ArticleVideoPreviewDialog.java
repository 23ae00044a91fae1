package com.lorrorix.kingsuper.activity.article;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicVideoInfoActivity;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

/**
 * Full-screen dialog that plays a video dynamic's "smdVideo" in a loop under its title. The info
 * row opens the dynamic in DynamicVideoInfoActivity, with every entry of the map as an extra.
 */
public class ArticleVideoPreviewDialog extends Dialog {

    public static void start(BaseActivity activity, Map<String, String> map) {
        new ArticleVideoPreviewDialog(activity, map).show();
    }

    private ArticleVideoPreviewDialog(final BaseActivity activity, final Map<String, String> map) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.article_video_preview);
        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        activity.setTextView(R.id.txtTitle, ToolUtil.stringNotNull(map.get("title")) ? map.get("title") : map.get("smdContent"), getWindow().getDecorView());
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.contentInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                Intent intent = new Intent(activity, DynamicVideoInfoActivity.class);
                for (String key : map.keySet()) {
                    intent.putExtra(key, map.get(key));
                }
                activity.startActivity(intent);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                videoView.stopPlayback();
            }
        });
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
            }
        });
        videoView.setVideoPath(map.get("smdVideo"));
        videoView.start();
    }
}
