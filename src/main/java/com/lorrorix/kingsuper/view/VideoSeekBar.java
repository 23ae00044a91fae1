/*
 * Shows six preview frames taken at even steps through a video, with a draggable cursor on top
 * whose position is forwarded to a listener as progress. The bar stays invisible until init
 * supplies the retriever and total time, fills the first six images of the inflated strip, and
 * wires up the cursor.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.lorrorix.kingsuper.R;

public class VideoSeekBar extends LinearLayout {
    VideoSeekBarImageView imgCursor;
    int[] timeLines = new int[6];
    LinearLayout contentList;
    private VideoSeekBar.OnSeekBarChangeListener onSeekBarChangeListener;

    public VideoSeekBar(Context context) {
        super(context);
        initView();
    }

    public VideoSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VideoSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setVisibility(View.INVISIBLE);
    }

    MediaMetadataRetriever mmr;
    View view = null;

    public void init(MediaMetadataRetriever mmr, final int totalTime) {
        this.mmr = mmr;
        initTimeLines(totalTime);
        // Inflating with this as root attaches the layout, and contentList needs at least six
        // ImageView children for the loop below.
        view = LayoutInflater.from(getContext()).inflate(R.layout.video_seek_bar, this);
        imgCursor = (VideoSeekBarImageView) view.findViewById(R.id.imgCursor);
        contentList = (LinearLayout) view.findViewById(R.id.contentList);
        for (int i = 0; i < timeLines.length; i++) {
            Bitmap bitmap = getFrame(timeLines[i]);
            ImageView imageView = ((ImageView) contentList.getChildAt(i));
            imageView.setImageBitmap(bitmap);
        }
        imgCursor.setOnSeekListener(totalTime, new VideoSeekBarImageView.OnSeekListener() {
            @Override
            public void onSeek(double progress) {
                // No SeekBar exists here, so null is passed and fromUser is false; the listener
                // must be set before the cursor is dragged.
                onSeekBarChangeListener.onProgressChanged(null, progress, false);
            }
        });
        setVisibility(View.VISIBLE);
    }

    /**
     * 获取关键帧
     */
    private Bitmap getFrame(int time) {
        // Time is in milliseconds and is scaled to the microseconds the retriever expects; the
        // frame returned is a sync frame at or before that time.
        return mmr.getFrameAtTime(time * 1000L, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
    }

    /**
     * 初始化需要获取帧的时间
     */
    private void initTimeLines(int totalTime) {
        // On a zero or negative duration the times keep their earlier values, which are zeros at
        // first.
        if (totalTime <= 0) {
            return;
        }
        timeLines[0] = totalTime / timeLines.length;
        timeLines[1] = (totalTime / timeLines.length) * 2;
        timeLines[2] = (totalTime / timeLines.length) * 3;
        timeLines[3] = (totalTime / timeLines.length) * 4;
        timeLines[4] = (totalTime / timeLines.length) * 5;
        // With integer division, 60000 gives 10000 through 50000 and then 59999, keeping the last
        // sample just inside the duration.
        timeLines[5] = (totalTime / timeLines.length) * 6 - 1;
    }

    public interface OnSeekBarChangeListener {
        void onProgressChanged(SeekBar seekBar, double progress, boolean fromUser);
    }

    public void setOnSeekBarChangeListener(VideoSeekBar.OnSeekBarChangeListener onSeekBarChangeListener) {
        this.onSeekBarChangeListener = onSeekBarChangeListener;
    }
}
