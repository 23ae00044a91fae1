/*
 * Stand-in for the xinlan image edit library, which no registry serves: an image view that shows
 * its image fitted to the view and centred, and tells where the image lies and by which matrix.
 */
package com.xinlan.imageeditlibrary.editimage.view.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewTouchBase extends ImageView {
    public enum DisplayType {FIT_TO_SCREEN}

    /** From image pixels to view coordinates. */
    private final Matrix matrix = new Matrix();

    public ImageViewTouchBase(Context context) {
        this(context, null);
    }

    public ImageViewTouchBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    /** Fits the image to the view (the one display there is); it is fitted again on resizing. */
    public void setDisplayType(DisplayType type) {
        fit();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit();
    }

    private void fit() {
        Drawable d = getDrawable();
        if (d != null && matrix != null && getWidth() > 0) {
            RectF image = new RectF(0, 0, width(d), height(d));
            matrix.setRectToRect(image, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            // the drawable is drawn in its intrinsic size, which may differ from the bitmap's
            Matrix m = new Matrix();
            m.setScale(image.width() / d.getIntrinsicWidth(), image.height() / d.getIntrinsicHeight());
            m.postConcat(matrix);
            setImageMatrix(m);
        }
    }

    private static int width(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : d.getIntrinsicWidth();
    }

    private static int height(Drawable d) {
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getHeight() : d.getIntrinsicHeight();
    }

    /** The matrix from image pixels to view coordinates. */
    public Matrix getImageViewMatrix() {
        return new Matrix(matrix);
    }

    /** Where the image lies in the view, or null without an image. */
    public RectF getBitmapRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        RectF r = new RectF(0, 0, width(d), height(d));
        matrix.mapRect(r);
        return r;
    }
}
