/*
 * Forwards RecyclerView scroll changes to one listener. The y it reports is
 * computeVerticalScrollOffset(), the content's vertical scroll offset, in place of the view's own
 * t. The old values oldx and oldy still pass the raw oldl and oldt.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustRecyclerView extends RecyclerView {

    private ScrollViewListener scrollViewListener = null;

    public CustRecyclerView(Context context) {
        super(context);
    }

    public CustRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CustRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, l,computeVerticalScrollOffset(), oldl, oldt);
        }
    }

    public interface ScrollViewListener {

        void onScrollChanged(CustRecyclerView scrollView, int x, int y, int oldx, int oldy);

    }

}
