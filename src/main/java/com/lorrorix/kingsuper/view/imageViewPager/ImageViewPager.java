package com.lorrorix.kingsuper.view.imageViewPager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.lorrorix.kingsuper.pub.SysConstant;

/**
 * Pages through images, each shown whole. An image is a web address, a local file path, or a name
 * on the image server. The listener hears each page selected and, when the pager is made with
 * clickable true, each image tapped.
 */
public class ImageViewPager extends ViewPager {

    private String[] images = new String[0];
    private boolean reportClicks;
    private OnSelectListener onSelectListener;

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(String[] images, OnSelectListener onSelectListener) {
        init(images, false, onSelectListener);
    }

    public void init(String[] images, boolean clickable, final OnSelectListener onSelectListener) {
        this.images = images;
        this.reportClicks = clickable;
        this.onSelectListener = onSelectListener;
        setAdapter(new ImageAdapter());
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onSelectListener.onSelect(position);
            }
        });
    }

    /**
     * Shows another list of images, keeping the current page where it still exists.
     */
    public void refreshImageList(String[] images) {
        this.images = images;
        getAdapter().notifyDataSetChanged();
    }

    private class ImageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String image = images[position];
            if (!image.startsWith("http") && !image.startsWith("/")) {
                image = SysConstant.SERVER_URL_SHOW_IMAGE + image;
            }
            Glide.with(getContext()).load(image).into(imageView);
            if (reportClicks) {
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSelectListener.onClickImage(position);
                    }
                });
            }
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * Every page is made again after refreshImageList, since the images may have shifted.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
