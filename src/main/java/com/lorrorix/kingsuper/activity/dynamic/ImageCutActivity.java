/*
 * Lets the user crop an image file, with optional quarter-turn rotation and a fixed crop ratio of
 * 1:1, 3:4 or 4:3. The file named by the "imagePath" extra loads asynchronously into a zoomable
 * view, and once loaded a crop frame at the chosen ratio is laid over the shown bitmap. Rotating
 * or resetting redraws from a copy of the loaded bitmap and rebuilds the frame after the view lays
 * out. Confirming maps the frame back to bitmap pixels in a background task. The cut image is
 * saved to the external cache and its path returned with RESULT_CODE_CUT_OK before the activity
 * closes.
 */
package com.lorrorix.kingsuper.activity.dynamic;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.xinlan.imageeditlibrary.editimage.utils.Matrix3;
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouch;
import com.xinlan.imageeditlibrary.editimage.view.imagezoom.ImageViewTouchBase;

import java.io.File;

//图片裁剪界面
public class ImageCutActivity extends BaseActivity {
    /**
     * Custom result code, not RESULT_OK; the calling activity must compare against this value to
     * read the "path" extra.
     */
    public static final int RESULT_CODE_CUT_OK = 324232;

    ImageViewTouch imageView;
    CropImageView cropView;
    AsyncLoader loader = null;
    Bitmap bitmap;
    String imagePath;
    /**
     * Rotation in degrees relative to the original image, cycling 0, -90, -180, -270, then back to
     * 0.
     */
    int rotate = 0;
    /**
     * Rotated copy that cropping uses in place of bitmap; null means no rotation.
     */
    Bitmap rorateBitmap = null;

    /**
     * Crop ratio kept so the frame can be rebuilt at the same ratio after a rotate or reset.
     */
    float bili = 1;//比例


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loader = new AsyncLoader(this);
        // Path must be read before loading; the crop view is looked up after the load starts,
        // which works because the load callback arrives later.
        imagePath = this.getIntent().getStringExtra("imagePath");
        setContentView(R.layout.dynamic_image_cut);

        imageView = findViewById(R.id.imageView);
        loader.displayImageWithFile(imagePath, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap stays as the unrotated source for every rotate, reset and
                // crop.
                bitmap = loadedImage;

                showImage();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        cropView = findViewById(R.id.cropView);
    }



    //显示图片
    private void showImage() {
        // A copy is shown, so the view never holds the source bitmap itself.
        Bitmap _bitmap = bitmap.copy(bitmap.getConfig(),false);

        imageView.setImageBitmap(_bitmap);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        // Posted so the bitmap rect is measured after the view has laid out the new image.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                RectF rect = imageView.getBitmapRect();
                cropView.setRatioCropRect(rect,bili);
            }
        });
    }


    //图片旋转
    private Bitmap rotateBitmap(Bitmap origin, float alpha) {
        // Returns the rotated bitmap, recycling the input unless createBitmap handed back that
        // same object.
        if (origin == null) {
            return null;
        }
        int width = origin.getWidth();
        int height = origin.getHeight();
        Matrix matrix = new Matrix();
        // Rotation is about the bitmap origin; createBitmap then shifts the result back into
        // positive coordinates.
        matrix.setRotate(alpha);
        // 围绕原地进行旋转
        Bitmap newBM = Bitmap.createBitmap(origin, 0, 0, width, height, matrix, false);
        if (newBM.equals(origin)) {
            return newBM;
        }
        origin.recycle();
        return newBM;
    }



    //旋转
    public void setRotate(View view) {
        if (bitmap == null) {
            return;
        }
        // Each tap turns another 90 degrees counter-clockwise from the original, so the fourth tap
        // wraps -360 to 0.
        rotate -= 90;
        if (rotate == -360){
            rotate = 0;
        }
        // Rotates a fresh copy of the original by the total angle, not the previous result, so
        // turns never compound; the copy is recycled inside rotateBitmap.
        rorateBitmap = rotateBitmap(bitmap.copy(bitmap.getConfig(),false),rotate);
        imageView.setImageBitmap(rorateBitmap);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                RectF rect = imageView.getBitmapRect();
                cropView.setRatioCropRect(rect,bili);
            }
        });
    }


    //1:1
    public void setOneToOne(View view) {
        // Each ratio button stores the ratio and redraws the frame over the currently shown image.
        bili = (float) 1;
        cropView.setRatioCropRect(imageView.getBitmapRect(),1);
    }

    //3：4
    public void setThreeToFour(View view) {
        bili = (float) 0.75;
        cropView.setRatioCropRect(imageView.getBitmapRect(),0.75f);
    }

    //4:3
    public void setFourToThree(View view) {
        bili = (float) 1.3333333333;
        cropView.setRatioCropRect(imageView.getBitmapRect(),1.3333333333f);
    }


    //恢复重置
    public void setReset(View view) {
        if (bitmap == null) {
            return;
        }
        // Drops the rotation so cropping falls back to the original bitmap; the crop ratio is
        // kept.
        rotate = 0;
        rorateBitmap = null;

        Bitmap _bitmap = bitmap.copy(bitmap.getConfig(),false);

        imageView.setImageBitmap(_bitmap);
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        imageView.post(new Runnable() {
            @Override
            public void run() {
                RectF rect = imageView.getBitmapRect();
                cropView.setRatioCropRect(rect,bili);
            }
        });
    }


    //确定剪切
    public void cutImage(View view) {
        if (bitmap == null) {
            return;
        }
        // Crops the rotated image when one exists, otherwise the original.
        new CropImageTask().execute(rorateBitmap != null ? rorateBitmap : bitmap);
    }




    @Override
    public void finish() {
        super.finish();

        // Called after super.finish so this exit animation replaces the default one.
        this.overridePendingTransition(R.anim.bottom_silent, R.anim.activity_alpha_out);
    }




    //剪切图片
    class CropImageTask extends AsyncTask<Bitmap,Void,Bitmap>{
        /**
         * Both cancel callbacks close the wait dialog opened in onPreExecute.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            hideWait();
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        protected void onCancelled(Bitmap bitmap) {
            super.onCancelled(bitmap);
            hideWait();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showWaitTranslate("正在裁剪图片...");
        }

        @Override
        protected Bitmap doInBackground(Bitmap... bitmaps) {
            // Crop frame in view coordinates, which differ from bitmap pixels by the image's zoom
            // and pan.
            RectF rectF = cropView.getCropRect();

            //图片当前的变换矩阵
            Matrix m = imageView.getImageViewMatrix();
            // The view matrix's nine values are copied into Matrix3 to compute the inverse.
            float[] values = new float[9];
            m.getValues(values);
            Matrix3 matrix3 = new Matrix3(values);
            //逆矩阵,图片放大到原始大小的矩阵
            Matrix3 inverseMatrix = matrix3.inverseMatrix();

            // The inverse is loaded back into an Android Matrix so it can map rectangles.
            Matrix mm = new Matrix();
            mm.setValues(inverseMatrix.getValues());

            // With a matrix scaling 0.5 and shifting y by 100, a frame corner at (50,150) maps to
            // bitmap pixel (100,100).
            mm.mapRect(rectF);

            // Mapped edges are truncated to ints; the rect must lie within the bitmap, or
            // createBitmap throws.
            return Bitmap.createBitmap(bitmaps[0],(int) rectF.left,(int) rectF.top, (int) rectF.width(),
                    (int) rectF.height());

        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            hideWait();
            // A null result ends the task after closing the dialog, with no result set.
            if (bitmap == null){
                return;
            }
            // Saved under the external cache directory with the current time in milliseconds as
            // the file name.
            String path = ImageUtil.saveImage(ImageCutActivity.this, bitmap, getExternalCacheDir().getPath() + File.separator + System.currentTimeMillis(), false);
            imagePath = path;
            // The original bitmap is recycled and cleared, since the activity finishes right
            // after.
            ImageCutActivity.this.bitmap.recycle();
            ImageCutActivity.this.bitmap = null;

            Intent intent = new Intent();
            intent.putExtra("path",path);
            // Returns the saved file path in the "path" extra with RESULT_CODE_CUT_OK.
            setResult(RESULT_CODE_CUT_OK,intent);
            finish();
        }
    }


}
