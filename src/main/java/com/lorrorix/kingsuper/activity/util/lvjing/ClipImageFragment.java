package com.lorrorix.kingsuper.activity.util.lvjing;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.PathUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;

/**
 * One image of LvJingActivity, which finds it by the tag of its image index. The image, or the
 * filtered copy set on it, fills the fragment's frame and can be dragged under it;
 * getClipImagePath saves the part inside the frame.
 */
public class ClipImageFragment extends Fragment {
    ImageView imageView;
    String path;
    Bitmap bitmap;
    /** How far the image is dragged from the centre of the frame, in view pixels. */
    float offsetX, offsetY, lastX, lastY;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        imageView = new ImageView(getActivity());
        imageView.setScaleType(ImageView.ScaleType.MATRIX);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    offsetX += event.getX() - lastX;
                    offsetY += event.getY() - lastY;
                    updateMatrix();
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
        });
        imageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                updateMatrix();
            }
        });
        if (path != null) initView(path);
        return imageView;
    }

    /**
     * Loads the image at path (a file or an http address) afresh, dropping any filter.
     */
    public void initView(String path) {
        this.path = path;
        if (imageView == null) return;
        if (path.startsWith("http")) {
            new AsyncLoader(getActivity(), R.drawable.default_image_01, false).displayImage(path, imageView, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loaded) {
                    setImageBitmap(loaded);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            // Decoded at no more than 2048 pixels a side.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > 2048) sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            setImageBitmap(BitmapFactory.decodeFile(path, options));
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        offsetX = 0;
        offsetY = 0;
        imageView.setImageBitmap(bitmap);
        updateMatrix();
    }

    /**
     * Scale at which the image just covers the frame; 0 before both are known.
     */
    private float scale() {
        if (bitmap == null || imageView.getWidth() == 0) return 0;
        return Math.max((float) imageView.getWidth() / bitmap.getWidth(), (float) imageView.getHeight() / bitmap.getHeight());
    }

    /**
     * Keeps the dragged image covering the frame and draws it there.
     */
    private void updateMatrix() {
        float scale = scale();
        if (scale == 0) return;
        float maxX = (bitmap.getWidth() * scale - imageView.getWidth()) / 2;
        float maxY = (bitmap.getHeight() * scale - imageView.getHeight()) / 2;
        offsetX = Math.max(-maxX, Math.min(maxX, offsetX));
        offsetY = Math.max(-maxY, Math.min(maxY, offsetY));
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(offsetX - maxX, offsetY - maxY);
        imageView.setImageMatrix(matrix);
    }

    /**
     * Saves the part of the image inside the frame as a new JPEG and returns its path; the
     * original path while no image is shown. The whole image is kept while the frame has no size.
     */
    public String getClipImagePath() throws Exception {
        if (bitmap == null) return path;
        Bitmap clip = bitmap;
        float scale = scale();
        if (scale > 0) {
            int width = Math.min(bitmap.getWidth(), Math.round(imageView.getWidth() / scale));
            int height = Math.min(bitmap.getHeight(), Math.round(imageView.getHeight() / scale));
            // The frame's left edge sits (maxX - offsetX) view pixels into the scaled image.
            int x = Math.round(((bitmap.getWidth() * scale - imageView.getWidth()) / 2 - offsetX) / scale);
            int y = Math.round(((bitmap.getHeight() * scale - imageView.getHeight()) / 2 - offsetY) / scale);
            x = Math.max(0, Math.min(bitmap.getWidth() - width, x));
            y = Math.max(0, Math.min(bitmap.getHeight() - height, y));
            clip = Bitmap.createBitmap(bitmap, x, y, width, height);
        }
        File file = new File(PathUtil.getTempPath() + System.currentTimeMillis() + "_" + getTag() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            clip.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }
}
