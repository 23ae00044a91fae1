/*
 * Stand-in for the xinlan image edit library, which no registry serves: a frame drawn over an
 * image, with the outside dimmed, kept to a width/height ratio and inside the image. Dragging
 * inside the frame moves it; dragging a corner resizes it.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CropImageView extends View {
    private final RectF crop = new RectF(), bounds = new RectF();
    private final Paint dim = new Paint(), frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float touchSize;
    private float ratio = 1, lastX, lastY;
    /** What a drag changes: -1 nothing, 4 the position, 0-3 a corner (left-top, right-top, right-bottom, left-bottom). */
    private int dragging = -1;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSize = 24 * getResources().getDisplayMetrics().density;
        dim.setColor(0x99000000);
        frame.setColor(0xffffffff);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(touchSize / 12);
    }

    /** Puts the largest frame of this width/height ratio in the middle of imageRect (view coordinates). */
    public void setRatioCropRect(RectF imageRect, float ratio) {
        if (imageRect == null) {
            return;
        }
        bounds.set(imageRect);
        this.ratio = ratio;
        float w = Math.min(imageRect.width(), imageRect.height() * ratio), h = w / ratio;
        crop.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    /** The frame in view coordinates. */
    public RectF getCropRect() {
        return new RectF(crop);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (crop.isEmpty()) {
            return;
        }
        canvas.drawRect(0, 0, getWidth(), crop.top, dim);
        canvas.drawRect(0, crop.bottom, getWidth(), getHeight(), dim);
        canvas.drawRect(0, crop.top, crop.left, crop.bottom, dim);
        canvas.drawRect(crop.right, crop.top, getWidth(), crop.bottom, dim);
        canvas.drawRect(crop, frame);
        for (int i = 0; i < 4; i++) {
            canvas.drawCircle(cornerX(i), cornerY(i), touchSize / 4, frame);
        }
    }

    private float cornerX(int i) {
        return i == 0 || i == 3 ? crop.left : crop.right;
    }

    private float cornerY(int i) {
        return i < 2 ? crop.top : crop.bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        float x = e.getX(), y = e.getY();
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = crop.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - cornerX(i)) < touchSize && Math.abs(y - cornerY(i)) < touchSize) {
                        dragging = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == 4) {
                    float dx = Math.max(bounds.left - crop.left, Math.min(x - lastX, bounds.right - crop.right));
                    float dy = Math.max(bounds.top - crop.top, Math.min(y - lastY, bounds.bottom - crop.bottom));
                    crop.offset(dx, dy);
                } else if (dragging >= 0) {
                    resize(x);
                }
                invalidate();
                break;
            default:
                dragging = -1;
        }
        lastX = x;
        lastY = y;
        return dragging >= 0 || e.getActionMasked() != MotionEvent.ACTION_DOWN;
    }

    /** Moves the dragged corner to x (the height follows the ratio), the opposite one staying. */
    private void resize(float x) {
        boolean left = dragging == 0 || dragging == 3, top = dragging < 2;
        float fixedX = left ? crop.right : crop.left, fixedY = top ? crop.bottom : crop.top;
        float room = Math.min(left ? fixedX - bounds.left : bounds.right - fixedX, (top ? fixedY - bounds.top : bounds.bottom - fixedY) * ratio);
        float w = Math.min(room, Math.max(touchSize * 2, Math.abs(x - fixedX))), h = w / ratio;
        crop.set(left ? fixedX - w : fixedX, top ? fixedY - h : fixedY, left ? fixedX : fixedX + w, top ? fixedY : fixedY + h);
    }
}
