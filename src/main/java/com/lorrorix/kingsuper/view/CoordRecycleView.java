package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;

/**
 * A RecyclerView for a staggered grid under a collapsing AppBarLayout. Coming back to the top, a
 * staggered grid can keep items in other columns than a fresh layout would and leave a gap above
 * them; the span assignments are reset there so the first row lines up again.
 */
public class CoordRecycleView extends RecyclerView {

    public CoordRecycleView(Context context) {
        super(context);
    }

    public CoordRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy < 0 && !canScrollVertically(-1) && getLayoutManager() instanceof StaggeredGridLayoutManager) {
            ((StaggeredGridLayoutManager) getLayoutManager()).invalidateSpanAssignments();
        }
    }
}
