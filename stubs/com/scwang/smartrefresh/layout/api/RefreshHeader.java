/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves: the header that
 * SmartRefreshLayout shows above its content while it is pulled down or refreshing.
 */
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
