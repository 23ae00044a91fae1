package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that takes part in nested scrolling, so inside a CoordinatorLayout its scrolls move
 * the AppBarLayout above it.
 */
public class CoordListView extends ListView {

    public CoordListView(Context context) {
        super(context);
        setNestedScrollingEnabled(true);
    }

    public CoordListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNestedScrollingEnabled(true);
    }
}
