/*
 * Turns a horizontal ViewPager into a vertical one. The page transformer cancels each page's
 * sideways slide and moves it along Y instead, and touch events have their coordinates swapped so
 * that vertical drags drive the built-in horizontal paging. The list-taking init must run before
 * addItemView or notifyDataSetChanged, because those use the adapter it creates. Selecting a page
 * resumes that page's view, pauses every other one, then tells the optional listener.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/**
 * 纵向轮播
 * 1.通过PageTransformer进来增加动画效果
 * 2.通过swapXY对滑动方向进行转换
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        // Disables overscroll so the pager's horizontal edge effect is not shown.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {

            // Pages more than one page away on either side are hidden. Within the range, position
            // 0.5 on a 1080x1920 page shifts it 540 px left, which undoes the default slide, and
            // 960 px down.
            if (position < -1)
                view.setAlpha(0);
            else if (position <= 1) {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                float yPosition = position * view.getHeight();
                view.setTranslationY(yPosition);
            } else
                view.setAlpha(0);
        }
    }

    MyPagerAdapter adapter = null;

    public void init(List<BaseView> list,CustViewPager.OnPageListener onPageListener) {
        adapter = new MyPagerAdapter(list);
        setAdapter(adapter);
        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Resume and pause go by index, so the views list must stay in the adapter's page
                // order.
                for (int i = 0; i < adapter.views.size(); i++) {
                    if (i == position) {
                        adapter.views.get(i).onResume();
                    } else {
                        adapter.views.get(i).onPause();
                    }
                }
                if(onPageListener!=null){
                    onPageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void addItemView(BaseView view) {
        adapter.views.add(view);
    }

    public void addItemView(List<BaseView> list) {
        adapter.views.addAll(list);
    }

    public void addItemView(int position, List<BaseView> list) {
        adapter.views.addAll(position, list);
    }

    public void addItemView(int position, BaseView view) {
        adapter.views.add(position, view);
    }

    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        // Maps Y proportionally onto the width and X onto the height. On a 1080x1920 view a touch
        // at (540, 480) becomes (270, 960), and a second call restores (540, 480).
        float width = getWidth();
        float height = getHeight();

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is left in swapped coordinates here, unlike in onInterceptTouchEvent.
        return super.onTouchEvent(swapXY(ev));
    }

}
