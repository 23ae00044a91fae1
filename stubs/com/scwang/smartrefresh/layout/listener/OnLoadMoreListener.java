/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves: told when the user
 * reaches the bottom of the content or pulls it up there, to load the next page.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
