/*
 * A LinearLayout that only stores its click listener and a reference to its owner, so clicks
 * arrive only from code that calls onClickListener directly, as Point's touch handler does.
 */
package com.lorrorix.kingsuper.view.pictag;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class TouchClickContainer extends LinearLayout {

    View container;
    OnClickListener onClickListener;

    public TouchClickContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TouchClickContainer(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchClickContainer(Context context) {
        super(context);
    }

    public void init(View container) {
        this.container = container;
    }

    @Override
    public void setOnClickListener(@Nullable OnClickListener l) {
        // Storing the listener without calling super leaves the base view's click handling unset.
        onClickListener = l;
    }

}
