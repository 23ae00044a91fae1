/*
 * A cursor image the user drags sideways. A press records the touch x, and each move shifts the
 * view by its distance from that point, kept between 0 and the screen width less 60 dp. Each move
 * then reports the left edge as a percentage of the screen width.
 */
package com.lorrorix.kingsuper.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.lorrorix.kingsuper.util.ToolUtil;

public class VideoSeekBarImageView extends ImageView {
    public VideoSeekBarImageView(Context context) {
        super(context);
        // The context must be an Activity, since it is cast to read the screen width.
        screenWidth = ToolUtil.getScreentWidth((Activity) getContext());
    }

    public VideoSeekBarImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        screenWidth = ToolUtil.getScreentWidth((Activity) getContext());
    }

    public VideoSeekBarImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        screenWidth = ToolUtil.getScreentWidth((Activity) getContext());
    }

    int screenWidth = 0;
    int lastX = 0;
    int lastY = 0;
    int totalTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int ea = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (ea) {
            case MotionEvent.ACTION_MOVE:
                // lastX stays fixed because x is measured within the view, which moves along with
                // the finger.
                int dx = x - lastX;
                if (getLeft() + dx < 0 || getLeft() + dx > screenWidth - ToolUtil.dip2px(getContext(), 60)) {
                    break;
                }
                // only moves horizontally
                layout(getLeft() + dx, getTop() + 0, getRight() + dx, getBottom() + 0);
                // A left edge of 540 on a 1080 px screen reports 50.0.
                onSeekListener.onSeek(new Double(getLeft()) * 100 / screenWidth);
                break;
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
        }
        // Consuming every event keeps the move events coming after the press.
        return true;
    }

    static public interface OnSeekListener {
        public void onSeek(double progress);
    }

    private OnSeekListener onSeekListener;

    public void setOnSeekListener(int totalTime, OnSeekListener onSeekListener) {
        this.totalTime = totalTime;
        this.onSeekListener = onSeekListener;
    }
}
