/*
 * Stand-in for the aigestudio WheelPicker library, which no registry serves: a wheel of items
 * that is dragged or flung up and down, stops with one item in the middle row (the current item),
 * and turns to an item that is tapped. Optionally draws lines around the middle row (indicator),
 * a band behind it (curtain), fades items towards the edges (atmospheric) and bends the rows
 * round a drum (curved).
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private List data = new ArrayList();
    private int visibleCount = 7, textColor = 0xff888888, selectedTextColor = 0xff000000, indicatorColor = 0xffdddddd;
    private boolean indicator, curtain, atmospheric, curved;
    /** How far the wheel is turned, in pixels: item i is in the middle at i * itemHeight(). */
    private int offset;
    private float lastY, downY;
    private VelocityTracker velocity;

    public WheelPicker(Context context) {
        this(context, null);
    }

    /**
     * The attributes reach only View. Unlike the aigestudio library, which reads its wheel_
     * attributes from the layout, this class takes its items, colours and flags from its setters
     * alone.
     */
    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List data) {
        this.data = data;
        scroller.forceFinished(true);
        offset = 0;
        requestLayout();
        invalidate();
    }

    /**
     * No listener is told when the wheel stops, unlike the library's OnItemSelectedListener.
     * Callers must read the position themselves.
     */
    public int getCurrentItemPosition() {
        return Math.max(0, Math.min(data.size() - 1, Math.round(offset / (float) itemHeight())));
    }

    public void setVisibleItemCount(int count) {
        visibleCount = count;
        requestLayout();
    }

    public void setItemTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedTextColor = color;
        invalidate();
    }

    public void setItemTextSize(int size) {
        paint.setTextSize(size);
        requestLayout();
    }

    public void setIndicator(boolean hasIndicator) {
        indicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setCurtain(boolean hasCurtain) {
        curtain = hasCurtain;
        invalidate();
    }

    public void setAtmospheric(boolean hasAtmospheric) {
        atmospheric = hasAtmospheric;
        invalidate();
    }

    public void setCurved(boolean isCurved) {
        curved = isCurved;
        invalidate();
    }

    private int itemHeight() {
        return (int) (paint.getTextSize() * 2);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec), resolveSize(itemHeight() * visibleCount, heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = itemHeight(), cx = getWidth() / 2, cy = getHeight() / 2, current = getCurrentItemPosition();
        if (curtain) {
            paint.setColor(0x22888888);
            canvas.drawRect(0, cy - h / 2, getWidth(), cy + h / 2, paint);
        }
        if (indicator) {
            paint.setColor(indicatorColor);
            canvas.drawRect(0, cy - h / 2 - 1, getWidth(), cy - h / 2 + 1, paint);
            canvas.drawRect(0, cy + h / 2 - 1, getWidth(), cy + h / 2 + 1, paint);
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        for (int i = 0; i < data.size(); i++) {
            float distance = i * h - offset, y = cy + distance, scale = 1;
            if (curved) {
                // rows lie on a drum whose radius is half the height
                double angle = distance / (double) cy;
                if (Math.abs(angle) >= Math.PI / 2) {
                    continue;
                }
                y = cy + (float) (cy * Math.sin(angle));
                scale = (float) Math.cos(angle);
            } else if (Math.abs(distance) > cy + h) {
                continue;
            }
            paint.setColor(i == current ? selectedTextColor : textColor);
            if (atmospheric) {
                paint.setAlpha((int) (255 * Math.max(0.1f, 1 - Math.abs(distance) / (cy + h))));
            }
            canvas.save();
            canvas.scale(1, scale, cx, y);
            canvas.drawText(String.valueOf(data.get(i)), cx, y - (metrics.ascent + metrics.descent) / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (velocity == null) {
            velocity = VelocityTracker.obtain();
        }
        velocity.addMovement(e);
        int max = Math.max(0, data.size() - 1) * itemHeight();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastY = downY = e.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset = Math.max(0, Math.min(max, (int) (offset + lastY - e.getY())));
                lastY = e.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                velocity.computeCurrentVelocity(1000);
                if (Math.abs(e.getY() - downY) < itemHeight() / 4) {
                    // a tap turns the tapped row to the middle
                    scroller.startScroll(0, offset, 0, Math.round((e.getY() - getHeight() / 2) / itemHeight()) * itemHeight());
                } else {
                    scroller.fling(0, offset, 0, (int) -velocity.getYVelocity(), 0, 0, 0, max);
                }
                int end = Math.max(0, Math.min(max, Math.round(scroller.getFinalY() / (float) itemHeight()) * itemHeight()));
                scroller.setFinalY(end);
                // fall through
            case MotionEvent.ACTION_CANCEL:
                velocity.recycle();
                velocity = null;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            offset = scroller.getCurrY();
            invalidate();
        } else if (offset % itemHeight() != 0 && velocity == null) {
            // settle on the nearest item after a cancelled touch
            scroller.startScroll(0, offset, 0, Math.round(offset / (float) itemHeight()) * itemHeight() - offset);
            invalidate();
        }
    }
}
