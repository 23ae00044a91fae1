/*
 * A ScrollView that passes its vertical scroll offset to an optional listener on every scroll
 * change.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ListenScrollView extends ScrollView {


    public ListenScrollView(Context context) {
        super(context);
    }

    public ListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListenScrollView(Context context, AttributeSet attrs,
                            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        if (onScrollListener != null) {
            // Only the current vertical position, read through getScrollY, is passed on; the
            // horizontal and previous offsets are dropped, and nothing is reported until a
            // listener is set.
            onScrollListener.onScroll(getScrollY());
        }
    }

    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public interface OnScrollListener {
        void onScroll(int scrollHeight);
    }
}
