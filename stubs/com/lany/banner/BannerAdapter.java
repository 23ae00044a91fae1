/*
 * Stand-in for the lany banner library, which no registry serves: the pages of a BannerView, one
 * per item, each an image with its title along the bottom; the subclass fills them and hears taps.
 */
package com.lany.banner;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public abstract class BannerAdapter<T> extends PagerAdapter {
    private final List<T> items;

    public BannerAdapter(List<T> items) {
        this.items = items;
    }

    public abstract void bindImage(ImageView imageView, T item);

    public abstract void bindTitle(TextView titleView, T item);

    public abstract void onItemClicked(int position, T item);

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        final T item = items.get(position);
        FrameLayout page = new FrameLayout(container.getContext());
        ImageView image = new ImageView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        TextView title = new TextView(container.getContext());
        title.setTextColor(0xffffffff);
        title.setBackgroundColor(0x66000000);
        title.setPadding(20, 8, 20, 8);
        title.setSingleLine();
        page.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        bindImage(image, item);
        bindTitle(title, item);
        title.setVisibility(TextUtils.isEmpty(title.getText()) ? View.GONE : View.VISIBLE);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(position, item);
            }
        });
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        container.removeView((View) page);
    }

    @Override
    public boolean isViewFromObject(View view, Object page) {
        return view == page;
    }
}
