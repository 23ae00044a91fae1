/*
 * Adds to the nested scroll view one optional listener that learns, after each scroll change,
 * whether the view moved down.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;

/**
 * A scroll view that works inside a CoordinatorLayout and reports each scroll with its direction.
 */
public class CoordScrollView extends NestedScrollView {

    private OnScrollListener onScrollListener;

    public interface OnScrollListener {
        void onScroll(boolean isDown);
    }

    public CoordScrollView(Context context) {
        super(context);
    }

    public CoordScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // isDown is true when the new top offset t is larger than oldt, that is, when the content
        // moved toward its end. A null listener skips the callback.
        if (onScrollListener != null) onScrollListener.onScroll(t > oldt);
    }
}
