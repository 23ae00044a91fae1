package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView that takes part in nested scrolling, so inside a CoordinatorLayout its scrolls move
 * the AppBarLayout above it.
 */
public class CoordGridView extends GridView {

    public CoordGridView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public CoordGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
