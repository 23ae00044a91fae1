/*
 * Lays out a list of images in horizontal rows, using each item's content5 field as a width
 * percentage and layout weight. refresh starts a new row whenever the running percentage is zero
 * and resets the sum once it reaches 99, so items are grouped into rows of about 100. Images load
 * asynchronously, and when one finishes, its view height is set from the bitmap's aspect ratio and
 * its share of the usable width. Taps report the item's list index and data to the listener.
 */
package com.lorrorix.kingsuper.activity.org.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class OrgHomeHuoDongView extends LinearLayout {
    LinearLayout contentList;
    AsyncLoader loader = null;
    int screenWidth = 0;
    int dp10 = 0;

    public OrgHomeHuoDongView(Context context) {
        super(context);
        init();
    }

    public OrgHomeHuoDongView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public OrgHomeHuoDongView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The context must be an Activity. The usable width subtracts 10dp on each side of the
        // screen.
        screenWidth = ToolUtil.getScreentWidth((Activity) getContext());
        dp10 = ToolUtil.dip2px(getContext(), 10);
        screenWidth = screenWidth - dp10 * 2;

        loader = new AsyncLoader(getContext(), R.drawable.default_image_01, false);
        contentList = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.org_home_huodong_view, null);
        contentList.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentList.removeAllViews();
        addView(contentList);
    }

    public void refresh(List<PlaceHolder> list, final OnImageClickListener onImageClickListener) {
        contentList.removeAllViews();
        LinearLayout linear = null;
        int percent = 0;
        for (int i = 0; i < list.size(); i++) {
            final PlaceHolder map = list.get(i);
            if (percent == 0) {
                linear = new LinearLayout(getContext());
                linear.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                linear.setOrientation(LinearLayout.HORIZONTAL);
                contentList.addView(linear);
            }
            // content5 must hold an integer string, or parseInt throws out of refresh.
            final int weight = Integer.parseInt(map.getContent5());
            final ImageView ivTemp = new ImageView(getContext());
            // Zero width plus a weight splits a row by percentage, and each image also gets a 10dp
            // top and right margin.
            final LinearLayout.LayoutParams layoutParam = new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight);
            layoutParam.topMargin = dp10;
            layoutParam.rightMargin = dp10;
            ivTemp.setLayoutParams(layoutParam);
            ivTemp.setScaleType(ImageView.ScaleType.FIT_XY);
            ivTemp.setClickable(true);
            final int count = i;
            ivTemp.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onImageClickListener.onImageClick(count, map);
                }
            });
            loader.displayImage(map.getSpImg(), ivTemp, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Integer division happens before the multiply. Example: a usable width of
                    // 1060 with weight 50 gives 1060/100 = 10, times 50 = 500; a 1000x500 bitmap
                    // then gives a height of 500*500/1000 = 250.
                    int width = (screenWidth) / 100 * weight;
                    int height = width * bitmap.getHeight() / bitmap.getWidth();
                    LayoutParams lp = (LayoutParams) view.getLayoutParams();
                    lp.height = height;
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
            linear.addView(ivTemp);
            percent += weight;
            // A threshold of 99 lets rows such as 33+33+33 close. Example: weights 50, 50, 100
            // give the rows [50, 50] and [100].
            if (percent >= 99) {
                percent = 0;
            }
        }
    }

    /**
     * Receives the tapped item's index in the list passed to refresh, along with its data.
     */
    public static interface OnImageClickListener {
        public void onImageClick(int index, PlaceHolder map);
    }
}
