/*
 * Stand-in for the chrisbanes PhotoView library, which no registry serves: an image view that
 * fits its image and zooms it with two fingers or a double tap; a zoomed image pans with one
 * finger and keeps the touch from the parent (a pager) meanwhile.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private final Matrix zoom = new Matrix(), shown = new Matrix();
    private float scale = 1;
    private ScaleGestureDetector scaler;
    private GestureDetector gestures;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                float f = Math.max(1 / scale, Math.min(d.getScaleFactor(), 4 / scale));
                scale *= f;
                zoom.postScale(f, f, d.getFocusX(), d.getFocusY());
                fit();
                return true;
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                zoom.postTranslate(-dx, -dy);
                fit();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1) {
                    zoom.reset();
                    scale = 1;
                } else {
                    zoom.postScale(2, 2, e.getX(), e.getY());
                    scale = 2;
                }
                fit();
                return true;
            }
        });
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (gestures != null) {
            zoom.reset();
            scale = 1;
            fit();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        scaler.onTouchEvent(e);
        gestures.onTouchEvent(e);
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(scale > 1);
        }
        return true;
    }

    /** Shows the image fitted to the view, then zoomed, kept over the view where it is larger. */
    private void fit() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0) {
            return;
        }
        RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        shown.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        shown.postConcat(zoom);
        shown.mapRect(image);
        float dx = image.width() <= getWidth() ? (getWidth() - image.width()) / 2 - image.left
                : Math.max(getWidth() - image.right, Math.min(0, -image.left));
        float dy = image.height() <= getHeight() ? (getHeight() - image.height()) / 2 - image.top
                : Math.max(getHeight() - image.bottom, Math.min(0, -image.top));
        zoom.postTranslate(dx, dy);
        shown.postTranslate(dx, dy);
        setImageMatrix(shown);
    }
}
