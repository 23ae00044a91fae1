/*
 * Lays out one to six image URLs inside the inflated public_image_container layout, using three
 * rows: contentImage123, contentImage45 and contentImage6. The refresh method stores the list and
 * the data map and hides every row. It then picks a layout from the map's smdType value, or else
 * from the number of images, sizes the rows from screenWidth and dp15, loads images through
 * AsyncLoader, and gives each visible cell a ShowImageListener holding the list index of the image
 * it shows. A click goes to the registered OnImageClickListener if there is one, or otherwise
 * opens ImageViewActivity on the whole list. The data and imageList fields are shared between
 * refresh and the listeners, so a click always acts on the most recent refresh.
 */
package com.lorrorix.kingsuper.activity.defaultPageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Map;

/**
 * 图片
 */
public class ImageContainer extends BaseView {

    /**
     * Holds the result of inflate with this view as the parent, which is this container itself, so
     * setting its visibility shows or hides the whole widget.
     */
    View view;

    /**
     * Each constructor calls init, so the rows and sizes are ready before any refresh.
     */
    public ImageContainer(Context context) {
        super(context);
        init();
    }

    public ImageContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImageContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set by init from the hosting Activity's screen width; either setter can replace it, but only
     * refresh calls made afterwards use the new value.
     */
    int screenWidth = 0;

    public void setScreenWdith(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * init leaves dp10 at 0, so the gap terms in the height formulas below subtract nothing; dp15
     * is set by init to the pixel value of 3 dp.
     */
    int dp10 = 0;
    int dp15 = 0;
    /**
     * The three rows; refresh chooses which of them are visible and how many of their children
     * show.
     */
    LinearLayout contentImage123;
    LinearLayout contentImage45;
    LinearLayout contentImage6;

    /**
     * Implemented by the host to take over clicks; index is the position in the imageList array of
     * the image that was clicked.
     */
    public interface OnImageClickListener {
        /**
         * 点击图标 回调函数
         * index 点击的第几张图片
         */
        public void onImgageClick(int index);
    }

    /**
     * When null, clicks on non-diary, non-image-text items open ImageViewActivity instead.
     */
    private OnImageClickListener onImageClickListener;

    /**
     * The context must be an Activity, because it is cast to one to measure the screen width; any
     * other context throws ClassCastException here.
     */
    private void init() {
        view = LayoutInflater.from(getContext()).inflate(R.layout.public_image_container, this);

        contentImage123 = (LinearLayout) view.findViewById(R.id.contentImage123);
        contentImage45 = (LinearLayout) view.findViewById(R.id.contentImage45);
        contentImage6 = (LinearLayout) view.findViewById(R.id.contentImage6);
        screenWidth = ToolUtil.getScreentWidth((Activity) getContext());
        dp15 = ToolUtil.dip2px(getContext(), 3);
    }


    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    /**
     * Kept after refresh so ShowImageListener can read smdType and the list when a click happens.
     */
    Map<String, String> data = null;
    String[] imageList;

    /**
     * Call this for each bind; it fully resets the row visibility, so a reused view does not keep
     * cells left over from an earlier list.
     */
    public void refresh(final AsyncLoader loader, String[] imgList, Map<String, String> dataA) {

        data = dataA;
        imageList = imgList;
        // A null or empty list hides the whole container and returns before any row is touched,
        // even when the data map has a main image.
        if (imageList != null && imageList.length > 0) {
            view.setVisibility(VISIBLE);
        } else {
            view.setVisibility(GONE);
            return;
        }


        // Every row is hidden first, and the second cell's right margin is put back to dp15,
        // because the four-image branch sets that margin to 0.
        contentImage123.setVisibility(GONE);
        contentImage45.setVisibility(GONE);
        contentImage6.setVisibility(GONE);

        ((LinearLayout.LayoutParams) contentImage123.getChildAt(1).getLayoutParams()).rightMargin = dp15;
        view.findViewById(R.id.contentDiaryTip).setVisibility(View.GONE);
        // smdType 5 or 6 uses a single wide image whose height is 3/5 of the usable width.
        // Example: screenWidth 1080 and dp15 9 give (1080 - 18) / 5 * 3 = 212 * 3 = 636 after
        // integer division.
        if (data != null && ToolUtil.stringNotNull(data.get("smdType")) && (data.get("smdType").equals("5") || data.get("smdType").equals("6"))) {
            //长图文布局
            int imageHeight = (screenWidth - dp15 * 2) / 5 * 3;
            contentImage123.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
            contentImage123.setLayoutParams(param);
            contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
            contentImage123.getChildAt(1).setVisibility(View.GONE);
            contentImage123.getChildAt(2).setVisibility(View.GONE);

            contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(0));

            // smdMainImg wins over the first list entry when it is not empty, so the cover can
            // differ from imageList[0]. A click still reports index 0.
            if (ToolUtil.stringNotNull(data.get("smdMainImg"))) {
                loader.displayImage(data.get("smdMainImg"), (ImageView) contentImage123.getChildAt(0));
            } else {
                loader.displayImage(imageList[0], (ImageView) contentImage123.getChildAt(0));
            }

            // The tip bar is shown with a fixed label, and the diary icon stays hidden for this
            // type.
            view.findViewById(R.id.contentDiaryTip).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.txtDiaryDesc)).setText("长图文");
            view.findViewById(R.id.imgRiJiTip).setVisibility(View.GONE);
        } else {
            ImageView iamgeview = (ImageView) contentImage123.getChildAt(0);
            iamgeview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // smdType 4 starts from a square cell as wide as the usable width. When each bitmap
            // has loaded, the row is shrunk to fit it. This branch returns early and skips the
            // count-based layouts.
            if (data != null && data.get("smdType") != null && data.get("smdType").equals("4")) {
                //日记
                final int imageHeight = screenWidth - dp15 * 2;
                contentImage123.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage123.setLayoutParams(param);
                contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(1).setVisibility(View.GONE);
                contentImage123.getChildAt(2).setVisibility(View.GONE);

                contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(0));
                final ImageView imageview = (ImageView) contentImage123.getChildAt(0);
                imageview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (ToolUtil.stringNotNull(data.get("smdMainImg"))) {
                    loader.displayImage(data.get("smdMainImg"), imageview, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Scales the bitmap to the cell width. Example: imageHeight 1062 and
                            // an 800x600 bitmap give 600 * 1062 / 800 = 796, so the row height
                            // drops to 796. A 600x800 bitmap gives 1416, which is more than 1062,
                            // so the square height is kept and the image is cropped.
                            int currentHeight = bitmap.getHeight() * imageHeight / bitmap.getWidth();
                            if (currentHeight > imageHeight) {
                                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                currentHeight = imageHeight;
                            } else {
                                contentImage123.getLayoutParams().height = currentHeight;
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                } else {
                    // Same fitting as above, but using the first list entry when the map has no
                    // main image.
                    loader.displayImage(imageList[0], (ImageView) contentImage123.getChildAt(0), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Same ratio as in the main-image listener: a bitmap taller than the
                            // cell keeps the square height and is cropped, and a wider one shrinks
                            // the row.
                            int currentHeight = bitmap.getHeight() * imageHeight / bitmap.getWidth();
                            if (currentHeight > imageHeight) {
                                imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                currentHeight = imageHeight;
                            } else {
                                contentImage123.getLayoutParams().height = currentHeight;
                            }
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }

                view.findViewById(R.id.contentDiaryTip).setVisibility(View.VISIBLE);
                TextView textView = (TextView) view.findViewById(R.id.txtDiaryDesc);
                // When isGraduation is not empty, isGraduationStr is written into the map passed
                // in by the caller, changing the caller's data, and is then read back into the
                // label. Java string concatenation prints a missing schoolName or diaryCount as
                // "null".
                if (ToolUtil.stringNotNull(data.get("isGraduation"))) {
                    data.put("isGraduationStr", "");
                    textView.setText(data.get("schoolName") + data.get("isGraduationStr") + " | " + data.get("diaryCount") + "篇日记");
                } else {
                    // When isGraduation is empty or missing, a fixed unknown-status text is used
                    // instead of the graduation value.
                    textView.setText(data.get("schoolName") + "未知状态" + " | " + data.get("diaryCount") + "篇日记");
                }

                view.findViewById(R.id.imgRiJiTip).setVisibility(View.VISIBLE);
                // The return stops the count-based layouts below from also running for diary
                // items, whatever the list length is.
                return;
            } else if (imageList.length == 1) {
                // A single image gets a square cell. Example: (1080 - 18) gives 1062 by 1062
                // pixels.
                int imageHeight = screenWidth - dp15 * 2;
                contentImage123.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage123.setLayoutParams(param);
                contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(1).setVisibility(View.GONE);
                contentImage123.getChildAt(2).setVisibility(View.GONE);

                contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(0));
                loader.displayImage(imageList[0], (ImageView) contentImage123.getChildAt(0));

            } else if (imageList.length == 2) {
                // Two cells share the usable width. Example: (1080 - 18 - 0) / 2 = 531 pixels
                // tall.
                int imageHeight = (screenWidth - dp15 * 2 - dp10) / 2;
                contentImage123.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage123.setLayoutParams(param);

                contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(1).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(2).setVisibility(View.GONE);

                contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(0));
                contentImage123.getChildAt(1).setOnClickListener(new ShowImageListener(1));
                loader.displayImage(imageList[0], (ImageView) contentImage123.getChildAt(0));
                loader.displayImage(imageList[1], (ImageView) contentImage123.getChildAt(1));

            } else if (imageList.length == 3) {
                // Three cells share the width. Example: 1062 / 3 = 354 pixels tall.
                int imageHeight = (screenWidth - dp15 * 2 - dp10 * 2) / 3;
                contentImage123.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage123.setLayoutParams(param);

                contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(1).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(2).setVisibility(View.VISIBLE);

                contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(0));
                contentImage123.getChildAt(1).setOnClickListener(new ShowImageListener(1));
                contentImage123.getChildAt(2).setOnClickListener(new ShowImageListener(2));

                loader.displayImage(imageList[0], (ImageView) contentImage123.getChildAt(0));
                loader.displayImage(imageList[1], (ImageView) contentImage123.getChildAt(1));
                loader.displayImage(imageList[2], (ImageView) contentImage123.getChildAt(2));
            } else if (imageList.length == 4) {
                // Four images make two rows of two at half-width height. contentImage45 shows
                // images 0 and 1, and contentImage123 shows images 2 and 3, so the click indices
                // follow the array and not the row order.
                int imageHeight = (screenWidth - dp15 * 2 - dp10) / 2;
                contentImage123.setVisibility(View.VISIBLE);
                contentImage45.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage123.setLayoutParams(param);

                param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage45.setLayoutParams(param);

                contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(1).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(2).setVisibility(View.GONE);

                // The listener indices match the imageList entries loaded into the same cells, so
                // the viewer opens on the image that was tapped.
                contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(2));
                contentImage123.getChildAt(1).setOnClickListener(new ShowImageListener(3));
                loader.displayImage(imageList[2], (ImageView) contentImage123.getChildAt(0));
                loader.displayImage(imageList[3], (ImageView) contentImage123.getChildAt(1));
                ((LinearLayout.LayoutParams) contentImage123.getChildAt(1).getLayoutParams()).rightMargin = 0;

                contentImage45.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage45.getChildAt(1).setVisibility(View.VISIBLE);

                contentImage45.getChildAt(0).setOnClickListener(new ShowImageListener(0));
                contentImage45.getChildAt(1).setOnClickListener(new ShowImageListener(1));
                loader.displayImage(imageList[0], (ImageView) contentImage45.getChildAt(0));
                loader.displayImage(imageList[1], (ImageView) contentImage45.getChildAt(1));

            } else if (imageList.length == 5) {
                // Five images use contentImage45 for images 0 and 1 at half-width height (531 in
                // the example) and contentImage123 for images 2 to 4 at one-third height (354).
                int imageHeight = (screenWidth - dp15 * 2 - dp10) / 2;
                int imageHeight2 = (screenWidth - dp15 * 2 - dp10 * 2) / 3;
                contentImage123.setVisibility(View.VISIBLE);
                contentImage45.setVisibility(View.VISIBLE);

                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight2, 1);
                contentImage123.setLayoutParams(param);

                param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage45.setLayoutParams(param);

                contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(1).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(2).setVisibility(View.VISIBLE);

                contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(2));
                contentImage123.getChildAt(1).setOnClickListener(new ShowImageListener(3));
                contentImage123.getChildAt(2).setOnClickListener(new ShowImageListener(4));

                loader.displayImage(imageList[2], (ImageView) contentImage123.getChildAt(0));
                loader.displayImage(imageList[3], (ImageView) contentImage123.getChildAt(1));
                loader.displayImage(imageList[4], (ImageView) contentImage123.getChildAt(2));

                contentImage45.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage45.getChildAt(1).setVisibility(View.VISIBLE);

                contentImage45.getChildAt(0).setOnClickListener(new ShowImageListener(0));
                contentImage45.getChildAt(1).setOnClickListener(new ShowImageListener(1));
                loader.displayImage(imageList[0], (ImageView) contentImage45.getChildAt(0));
                loader.displayImage(imageList[1], (ImageView) contentImage45.getChildAt(1));


            } else if (imageList.length == 6) {
                // Six images put a large block in contentImage6 at twice the one-third height.
                // Example: 1062 / 3 * 2 = 708, with rounding done before the doubling. Lists
                // longer than six match no branch, so every row stays hidden while the container
                // is visible.
                int imageHeight = (screenWidth - dp15 * 2 - dp10 * 2) / 3 * 2;
                int imageHeight2 = (screenWidth - dp15 * 2 - dp10 * 2) / 3;
                contentImage6.setVisibility(View.VISIBLE);
                contentImage123.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight2, 1);
                contentImage123.setLayoutParams(param);

                param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, imageHeight, 1);
                contentImage6.setLayoutParams(param);

                contentImage123.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(1).setVisibility(View.VISIBLE);
                contentImage123.getChildAt(2).setVisibility(View.VISIBLE);

                contentImage123.getChildAt(0).setOnClickListener(new ShowImageListener(3));
                contentImage123.getChildAt(1).setOnClickListener(new ShowImageListener(4));
                contentImage123.getChildAt(2).setOnClickListener(new ShowImageListener(5));

                loader.displayImage(imageList[3], (ImageView) contentImage123.getChildAt(0));
                loader.displayImage(imageList[4], (ImageView) contentImage123.getChildAt(1));
                loader.displayImage(imageList[5], (ImageView) contentImage123.getChildAt(2));

                // contentImage6 holds image 0 in its first child and images 1 and 2 in the img1
                // and img2 views, which findViewById reaches inside that row.
                contentImage6.getChildAt(0).setVisibility(View.VISIBLE);
                contentImage6.findViewById(R.id.img1).setVisibility(View.VISIBLE);
                contentImage6.findViewById(R.id.img2).setVisibility(View.VISIBLE);

                contentImage6.getChildAt(0).setOnClickListener(new ShowImageListener(0));
                contentImage6.findViewById(R.id.img1).setOnClickListener(new ShowImageListener(1));
                contentImage6.findViewById(R.id.img2).setOnClickListener(new ShowImageListener(2));
                // Images 3 to 5 were loaded into contentImage123 above, so all six entries are
                // shown exactly once.
                loader.displayImage(imageList[0], (ImageView) contentImage6.getChildAt(0));
                loader.displayImage(imageList[1], (ImageView) contentImage6.findViewById(R.id.img1));
                loader.displayImage(imageList[2], (ImageView) contentImage6.findViewById(R.id.img2));
            }
        }
    }

    /**
     * This is an inner class, so onClick reads the outer data and imageList when the click
     * happens, not when the listener was created.
     */
    class ShowImageListener implements OnClickListener {
        int index = 0;

        public ShowImageListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {

            // For smdType 4, 44, 5 or 6 the click is only forwarded to the host listener; if none
            // is set, nothing happens and the image viewer is never opened.
            if (data != null && data.get("smdType") != null && (data.get("smdType").equals("4") || data.get("smdType").equals("44") || data.get("smdType").equals("5") || data.get("smdType").equals("6"))) {
                //4是日记类型 //5和6是图文类型
                if (onImageClickListener != null) {
                    onImageClickListener.onImgageClick(index);
                }
                return;
            }

            // For other types a host listener also takes priority, and the return keeps the viewer
            // from opening as well.
            if (onImageClickListener != null) {
                onImageClickListener.onImgageClick(index);
                return;
            }

            // The clicked view and the list converted by ToolUtil are passed on, so the viewer
            // starts at the tapped image's position in the whole list.
            ImageViewActivity.start(getContext(), v, ToolUtil.arrayToList(imageList), index);
        }
    }

    /**
     * It can be set before or after refresh, because the listeners look up the field on each
     * click.
     */
    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }
}
