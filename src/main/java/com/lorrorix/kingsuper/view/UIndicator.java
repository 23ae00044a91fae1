/*
 * The indicator follows one source at a time: attaching to a pager or a banner registers it as a
 * page-change listener and clears the other reference, so count() reads the dot count from
 * whichever is set. Each page selection folds the position into the dot range, then asks for a new
 * measure, since the count may have changed, and a redraw. onMeasure sizes the row from the count,
 * radius and gap, and onDraw centres that same row in the actual width.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one for each page of the banner or pager it is attached to; the dot of the page
 * shown is drawn in the selected colour.
 */
public class UIndicator extends View implements ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    private CustBannerView bannerView;
    /**
     * Index of the highlighted dot, kept within 0 to count - 1, or 0 when there are no dots.
     */
    private int current = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Pixel sizes scaled from 3 and 6 dp; at density 2 they are 6 and 12.
     */
    private final float radius, gap;

    public UIndicator(Context context) {
        this(context, null);
    }

    public UIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 3 * density;
        gap = 6 * density;
    }

    public void attachToViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        this.bannerView = null;
        // Removing first keeps a repeated attach from registering this listener twice.
        viewPager.removeOnPageChangeListener(this);
        viewPager.addOnPageChangeListener(this);
        onPageSelected(viewPager.getCurrentItem());
    }

    public void attachToBannerView(CustBannerView bannerView) {
        this.bannerView = bannerView;
        this.viewPager = null;
        bannerView.addOnPageChangeListener(this);
        // The banner's current index is folded like any other position, so the right dot is lit at
        // once.
        onPageSelected(bannerView.selectIndex);
    }

    private int count() {
        if (bannerView != null) return bannerView.bannerList.size();
        // With neither source, or with a pager that has no adapter, there are no dots.
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    public void onPageSelected(int position) {
        // For example, count 4 and position 9 give dot 1.
        int count = count();
        // A looping banner may number its pages past the count.
        current = count > 0 ? position % count : 0;
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = count();
        // Every diameter plus the gaps between dots: 4 dots at radius 6 and gap 12 give 48 + 36 =
        // 84 px before padding.
        int width = (int) (count * radius * 2 + Math.max(0, count - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = count();
        // Centre of the first dot, offset so the row sits in the middle of the width; padding is
        // not used here.
        float x = (getWidth() - count * radius * 2 - Math.max(0, count - 1) * gap) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? 0xFF3F7BD0 : 0xFFCCCCCC);
            canvas.drawCircle(x, y, radius, paint);
            // Steps one diameter plus one gap to the next centre.
            x += radius * 2 + gap;
        }
    }
}
