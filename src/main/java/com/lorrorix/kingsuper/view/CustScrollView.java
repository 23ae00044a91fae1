/*
 * Forwards each ScrollView position change to one listener, passing the view and its new and old
 * offsets after the superclass has updated. setOnScrollChangeListener overloads the framework
 * method of the same name by parameter type; only a listener of the nested type reaches the field
 * that onScrollChanged calls.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class CustScrollView extends ScrollView {

    private OnScrollChangeListener scrollViewListener = null;

    public CustScrollView(Context context) {
        super(context);
    }

    public CustScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(OnScrollChangeListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChange(this, l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangeListener {
        void onScrollChange(View scrollView, int x, int y, int oldx, int oldy);
    }

}
