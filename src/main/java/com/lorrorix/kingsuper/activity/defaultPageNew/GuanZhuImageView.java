/*
 * Shows one image inside a CustListViewPager and sizes itself to the loaded bitmap's aspect ratio.
 * Callers set the pager, loader and image through the setters before onCreate runs, because
 * onCreate reads viewPager.modelMap and then calls refresh, which uses loader and image. The width
 * is the full content width (screen minus 30dp) when "smdImgs" lists one image, and 75% of it
 * otherwise. Once the bitmap arrives, the height is set to match. The view marked as the first one
 * also reports its height to the pager.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class GuanZhuImageView extends BaseView {

    ImageView imgIcon;
    AsyncLoader loader;

    public void setViewPager(CustListViewPager viewPager) {
        this.viewPager = viewPager;
    }

    CustListViewPager viewPager;
    /**
     * Only the view flagged as first passes its computed height to viewPager.setMaxHeight.
     */
    boolean isFirstView=false;
    RequestOptions options;
    Activity activity;

    /**
     * The context is cast to Activity, so this view must be created with an Activity.
     */
    public GuanZhuImageView(Context context) {
        super(context);
        this.activity=(Activity)context;
    }

    /**
     * Target width in pixels, first set in onCreate and possibly narrowed when a single portrait
     * image loads.
     */
    int maxWidth;
    @Override
    public void onCreate() {
        super.onCreate();
        options = new RequestOptions()
                .override(Target.SIZE_ORIGINAL,Target.SIZE_ORIGINAL)
                .diskCacheStrategy(DiskCacheStrategy.NONE);

        LayoutInflater.from(getContext()).inflate(R.layout.guanzhu_image_view,this);
        imgIcon=(ImageView) findViewById(R.id.imgIcon);

        // Always reports index 0; onImageClickListener must be set before the first tap.
        imgIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageClickListener.onClick(0,imgIcon);
            }
        });

        // Counts comma-separated entries in "smdImgs"; e.g. on a 1080px screen at density 3, 30dp
        // is 90px, giving 990 for one image and (int)(990*0.75) = 742 for several.
        int n=viewPager.modelMap.get("smdImgs").split(",").length;
        if(n<=1)
            maxWidth=(int)((ToolUtil.getScreentWidth(activity)-ToolUtil.dip2px(activity, 15 * 2))*1.0f);
        else
            maxWidth=(int)((ToolUtil.getScreentWidth(activity)-ToolUtil.dip2px(activity, 15 * 2))*0.75f);
        refresh();
    }

    public void setOnImageClickListener(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
    }

    private OnImageClickListener onImageClickListener;

    public void setFirstView(boolean firstView) {
        isFirstView = firstView;
    }

    public void setLoader(AsyncLoader loader) {
        this.loader = loader;
    }

    public void setImage(String image) {
        this.image = image;
    }

    String image;

    /**
     * Makes the image visible and loads it; sizing happens only in onLoadingComplete, and failure
     * or cancel leaves the layout as it is.
     */
    public void refresh(){
        imgIcon.setVisibility(VISIBLE);
        loader.displayImage(image, imgIcon, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A lone image taller than wide gets the 75% width, and its parent is resized to
                // match.
                int n=viewPager.modelMap.get("smdImgs").split(",").length;
                // a single portrait image is shown narrower
                if(n<=1&&bitmap.getHeight()>bitmap.getWidth()) {
                    maxWidth=(int)((ToolUtil.getScreentWidth(activity)-ToolUtil.dip2px(activity, 15 * 2))*0.75f);
                    ((View) view.getParent()).getLayoutParams().height=maxWidth*bitmap.getHeight()/bitmap.getWidth();
                    ((View) view.getParent()).getLayoutParams().width = maxWidth;
                }

                if (isFirstView)
                    viewPager.setMaxHeight(maxWidth * bitmap.getHeight() / bitmap.getWidth());
                // Height follows the bitmap ratio; e.g. a 600x800 bitmap at maxWidth 742 gives
                // 742*800/600 = 989.
                view.getLayoutParams().height = maxWidth * bitmap.getHeight() / bitmap.getWidth();
                view.getLayoutParams().width = maxWidth;
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
    }

    /**
     * Callback for taps on the image: a position index and the tapped view.
     */
    public interface OnImageClickListener{
        void onClick(int i,ImageView imageView);
    }
}
