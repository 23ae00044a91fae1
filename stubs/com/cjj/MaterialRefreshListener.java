/*
 * Stand-in for the MaterialRefreshLayout library, which no registry serves: told when the user
 * pulls to refresh and when the content's end is reached to load more.
 */
package com.cjj;

public interface MaterialRefreshListener {
    void onRefresh(MaterialRefreshLayout materialRefreshLayout);

    void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout);
}
