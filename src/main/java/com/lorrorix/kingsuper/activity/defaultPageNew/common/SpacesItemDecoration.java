/*
 * Adds horizontal gaps of 10 dp around RecyclerView items.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew.common;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lorrorix.kingsuper.util.ToolUtil;

public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    int space = 0;

    public SpacesItemDecoration(Context ctx) {
        // The gap is converted from 10 dp to pixels once, at construction.
        space = ToolUtil.dip2px(ctx, 10);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.right = space;
        // Every item gets a right gap, and items at even layout positions (0, 2, 4…) also get a
        // left gap, so in two columns only the left-column items have both.
        if (parent.getChildLayoutPosition(view) % 2 == 0)
            outRect.left = space;
    }
}
