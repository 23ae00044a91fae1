/*
 * Stand-in for the MaterialRefreshLayout library, which no registry serves: the same pull-down
 * refresh and bottom load-more around one scrolling child as the SmartRefreshLayout stand-in,
 * reported to a MaterialRefreshListener.
 */
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class MaterialRefreshLayout extends SmartRefreshLayout {

    public MaterialRefreshLayout(Context context) {
        super(context);
    }

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaterialRefreshListener(final MaterialRefreshListener listener) {
        setOnRefreshListener(r -> listener.onRefresh(this));
        setOnLoadMoreListener(r -> listener.onRefreshLoadMore(this));
    }

    public void setLoadMore(boolean loadMore) {
        setEnableLoadMore(loadMore);
    }

    public void finishRefreshLoadMore() {
        finishLoadMore();
    }
}
