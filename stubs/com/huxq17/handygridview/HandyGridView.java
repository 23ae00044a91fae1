/*
 * Stand-in for the HandyGridView library, which no registry serves: a grid of its adapter's
 * items (the library's drag-to-reorder is not used by the app).
 */
package com.huxq17.handygridview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HandyGridView extends GridView {

    public HandyGridView(Context context) {
        super(context);
    }

    public HandyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
