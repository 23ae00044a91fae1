/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves: the layout as its
 * refresh and load-more listeners receive it.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    void finishRefresh();
}
