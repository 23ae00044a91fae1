/*
 * Shows one image of a post editor, cropped to a standard shape, with a tag layer over it.
 * onCreate reads imagePath and isTouch from params and loads the image. Each load center-crops the
 * bitmap via getDefaultBitmap, saves the result to the external cache and records its path in
 * tempPathList, then notifies onImageLoadListener and initializes contentTag with the bitmap and
 * the tags given to addItem. onActivityResult turns a selection result into a new tag, or reloads
 * the image after a crop result. getCutImagePath hands back the newest saved copy and deletes the
 * older ones.
 */
package com.lorrorix.kingsuper.activity.dynamic.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.pictag.ImageTag;
import com.lorrorix.kingsuper.view.pictag.ImageTagDeleteView;
import com.lorrorix.kingsuper.view.pictag.ImageTagView;
import com.lorrorix.kingsuper.view.pictag.OnDeleteListener;
import com.donkingliang.imageselector.utils.ImageUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.dynamic.ImageCutActivity;

public class DealImagePagerView extends BaseView {
    /**
     * Local file path or URI; replaced by the crop result's path in onActivityResult.
     */
    public String imagePath;
    BaseActivity baseActivity;
    int screenWidth = 0;
    AsyncLoader loader;
    public ImageTagView contentTag;
    /**
     * Tags passed to contentTag.init when the image finishes loading; add them with addItem before
     * then.
     */
    List<ImageTag> tagList = new ArrayList<>();
    Bitmap bitmap;
    /**
     * Passed to contentTag.init to control whether tags can be touched.
     */
    boolean isTouch = true;
    /**
     * Every completed load appends one cache file here, so a reload after cropping adds another
     * path.
     */
    List<String> tempPathList = new ArrayList<>();

    public DealImagePagerView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        imagePath = params.get("imagePath");
        // True unless the isTouch param is exactly "false"; a missing param also gives true.
        isTouch = params.get("isTouch") == null ? true : !params.get("isTouch").equals("false");
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_image_pager_view, this);
        loader = AsyncLoader.createImageLoader(getContext(), R.drawable.default_image_01);
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        contentTag = (ImageTagView) findViewById(R.id.contentTag);
        initImageView();
    }

    public void addItem(ImageTag imageTag) {
        tagList.add(imageTag);
    }


    /**
     * Deletes each saved copy except the last and returns the last; with no saved copy it returns
     * imagePath. The deleted paths stay in the list.
     */
    public String getCutImagePath() {
        if (tempPathList != null && tempPathList.size() > 0) {
            for (int i = 0; i < tempPathList.size(); i++) {
                if (i == tempPathList.size() - 1) {
                    return tempPathList.get(i);
                } else {
                    File file = new File(tempPathList.get(i));
                    file.delete();
                }
            }
        }
        return imagePath;
    }

    public String getImagePath() {
        return imagePath;
    }

    public interface OnImageLoadListener {
        void onLoadComplete();
    }

    /**
     * Reads the tag layer's own list, which includes tags added through onActivityResult, not the
     * tagList field.
     */
    public List<ImageTag> getTagList() {
        if (contentTag != null) {
            return contentTag.getTagList();
        }
        return new ArrayList<>();
    }

    /**
     * Before the image has loaded, it falls back to the view's unconstrained measured size.
     */
    public int getBitmapHeight() {
        if (bitmap != null) {
            return bitmap.getHeight();
        } else {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return getMeasuredHeight();
        }
    }

    public int getBitmapWidth() {
        if (bitmap != null) {
            return bitmap.getWidth();
        } else {
            measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return getMeasuredWidth();
        }
    }

    private OnImageLoadListener onImageLoadListener;

    public void setOnImageLoadListener(OnImageLoadListener onImageLoadListener) {
        this.onImageLoadListener = onImageLoadListener;
    }

    /**
     * Both branches use the same completion steps; an existing file goes through
     * displayImageWithFile and anything else through displayImage.
     */
    private void initImageView() {
        File file = new File(imagePath);
        if (file.exists()) {
            loader.displayImageWithFile(imagePath, (ImageView) findViewById(R.id.imageView), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmap = getDefaultBitmap(loadedImage);
                    // The copy is named after the current time in milliseconds in the external
                    // cache dir, so each load writes a new file.
                    String cutImagePath = ImageUtil.saveImage(baseActivity, bitmap, baseActivity.getExternalCacheDir().getPath() + File.separator + System.currentTimeMillis(), false);
                    tempPathList.add(cutImagePath);
                    // The listener runs before contentTag.init, so at that point bitmap is set but
                    // the tag layer is not yet initialized.
                    if (onImageLoadListener != null) {
                        onImageLoadListener.onLoadComplete();
                    }
                    contentTag.init(bitmap, tagList, (ImageTagDeleteView) findViewById(R.id.imgDeleteView), isTouch, new OnDeleteListener() {
                        @Override
                        public void onDelete(ImageTag tag) {
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        } else {
            loader.displayImage(imagePath, (ImageView) findViewById(R.id.imageView), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    bitmap = getDefaultBitmap(loadedImage);
                    String cutImagePath = ImageUtil.saveImage(baseActivity, bitmap, baseActivity.getExternalCacheDir().getPath() + File.separator + System.currentTimeMillis(), false);
                    tempPathList.add(cutImagePath);
                    if (onImageLoadListener != null) {
                        onImageLoadListener.onLoadComplete();
                    }
                    contentTag.init(bitmap, tagList, (ImageTagDeleteView) findViewById(R.id.imgDeleteView), isTouch, new OnDeleteListener() {
                        @Override
                        public void onDelete(ImageTag tag) {
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    public void refresh(List<ImageTag> tagList) {
        // A null or empty list leaves the tag layer untouched.
        if (tagList != null && tagList.size() > 0) {
            for (ImageTag tag : tagList) {
                // This maps tag types to icons. A label tag keeps its icon.
                if (tag.type == ImageTag.TYPE_PRODUCT) {
                    tag.icon = R.drawable.icon_label_shangping;
                } else if (tag.type == ImageTag.TYPE_AT_FRIEND) {
                    tag.icon = R.drawable.icon_label_haoyou;
                } else if (tag.type == ImageTag.TYPE_LOCATION) {
                    tag.icon = R.drawable.icon_label_dingwei;
                } else if (tag.type == ImageTag.TYPE_TOPICE) {
                    tag.icon = R.drawable.icon_label_huati;
                }
            }
            contentTag.refresh(tagList);
        }
    }

    /**
     * 背景模糊渲染完成
     */
    public interface OnBlurListener {
        void onBlurSuccess(Drawable blurDrawable);
    }

    /**
     * 异步执行模糊渲染
     */
    public void executeBlur(final OnBlurListener listener) {
        // Blurs a snapshot of what imageView currently shows, not the stored bitmap.
        Bitmap bitmap = ToolUtil.getCacheBitmapFromView(findViewById(R.id.imageView));
        // A Handler made with no Looper binds to the calling thread, so this must be called from a
        // thread with a Looper, and onBlurSuccess runs there with the Drawable from msg.obj.
        BitmapBlurUtil.addTask(bitmap, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                listener.onBlurSuccess((Drawable) msg.obj);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Keys are checked in this order and the first non-empty one decides the tag type, so a
        // map with both productTitle and userId becomes a product tag.
        if (requestCode == 100023 && resultCode == baseActivity.RESULT_OK) {
            Map<String, String> map = getIntentData(data);
            if (ToolUtil.stringNotNull(map.get("topicTitle"))) {
                ImageTag imageTag1 = new ImageTag(map.get("topicTitle"), R.drawable.icon_label_huati);
                imageTag1.dataId = map.get("topicId");
                imageTag1.type = ImageTag.TYPE_TOPICE;
                contentTag.addItem(imageTag1);
            } else if (ToolUtil.stringNotNull(map.get("areaName"))) {

                ImageTag imageTag2 = new ImageTag(map.get("areaName"), R.drawable.icon_label_dingwei);
                imageTag2.type = ImageTag.TYPE_LOCATION;
                imageTag2.lat = map.get("lat");
                imageTag2.lng = map.get("lng");
                contentTag.addItem(imageTag2);
            } else if (ToolUtil.stringNotNull(map.get("productTitle"))) {
                ImageTag imageTag3 = new ImageTag(map.get("productTitle"), R.drawable.icon_label_shangping);
                imageTag3.dataId = map.get("productId");
                imageTag3.type = ImageTag.TYPE_PRODUCT;
                contentTag.addItem(imageTag3);
            } else if (ToolUtil.stringNotNull(map.get("userId"))) {
                ImageTag imageTag4 = new ImageTag(map.get("userNickName"), R.drawable.icon_label_haoyou);
                imageTag4.dataId = map.get("userId");
                imageTag4.type = ImageTag.TYPE_AT_FRIEND;
                contentTag.addItem(imageTag4);
            } else if (ToolUtil.stringNotNull(map.get("labelName"))) {
                ImageTag imageTag5 = new ImageTag(map.get("labelName"));
                imageTag5.type = ImageTag.TYPE_LABEL;
                contentTag.addItem(imageTag5);
            }

        } else if (resultCode == ImageCutActivity.RESULT_CODE_CUT_OK) {
            this.imagePath = data.getStringExtra("path");
            initImageView();
        }
    }

    /**
     * Returns bitmaps already at exactly 3:4 or 4:3 unchanged; otherwise crops to 3:4 portrait,
     * 4:3 landscape or a square.
     */
    public Bitmap getDefaultBitmap(Bitmap bm) {
        if ((new Double(bm.getWidth()).doubleValue() / new Double(bm.getHeight()).doubleValue()) == 3d / 4)
            return bm;
        if ((new Double(bm.getWidth()).doubleValue() / new Double(bm.getHeight()).doubleValue()) == 4d / 3)
            return bm;
        Bitmap bBitmap = null;
        // Every branch below sets height again; a square image ends up copied whole.
        int width = bm.getWidth(), height = bm.getWidth();
        if (bm.getWidth() == bm.getHeight()) {
            height = bm.getWidth();
        } else if (bm.getWidth() < bm.getHeight()) {
            //如果是竖起长图
            if ((new Double(bm.getWidth()).doubleValue() / new Double(bm.getHeight()).doubleValue()) <= 3d / 4) {
                // Example: 600x1000 has ratio 0.6, so height = 600/3*4 = 800 and a 600x800 strip
                // is cut from y = 500-400 = 100. Integer division truncates first, so 601 also
                // gives 800.
                height = width / 3 * 4;
            } else {
                //如果宽不足3:4则按正方形显示
                width = bm.getWidth();
                height = bm.getWidth();
            }
        } else if (bm.getWidth() > bm.getHeight()) {
            //如果是横着长图
            if ((new Double(bm.getWidth()).doubleValue() / new Double(bm.getHeight()).doubleValue()) <= 4d / 3) {
                // Example: 1200x1000 has ratio 1.2, so height = 1200/4*3 = 900 and the crop is
                // 1200x900 from y = 50.
                height = width / 4 * 3;
            } else {
                //如果高不足3:4则按正方形显示
                width = bm.getHeight();
                height = bm.getHeight();
            }
        }
        // The crop is centered vertically: the top row is half the original height minus half the
        // new one; for a 900x1000 image cropped to 900x900 that is 500-450 = 50.
        bBitmap = Bitmap.createBitmap(bm, 0, bm.getHeight() / 2 - height / 2, width, height, new Matrix(), false);

        return bBitmap;
    }
}
