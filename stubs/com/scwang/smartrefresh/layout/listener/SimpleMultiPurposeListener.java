/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves: follows the header
 * as it moves; subclasses override what they need.
 */
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class SimpleMultiPurposeListener {
    /**
     * offset is how far the header is pulled out, percent is offset / headerHeight, isDragging
     * tells whether the finger moves it (or an animation does).
     */
    public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
    }
}
