/*
 * Stand-in for the SmartRefreshLayout 1.x library, which no registry serves: a layout around one
 * scrolling child (its first child, laid out full size). Dragging down where nothing under the
 * finger can scroll up pulls out a header; let go past its height and the refresh listener is
 * called. Scrolling the touched list to its bottom, or dragging up where nothing can scroll down,
 * calls the load-more listener. Header and footer stay out until the caller finishes them.
 */
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final Bar header, footer;
    private final int barHeight, touchSlop;
    private int state = IDLE;
    /** How far the content is moved: above 0 the header shows, below 0 the footer. */
    private int offset;
    private boolean enableRefresh = true, enableLoadMore = true, noMoreData, dragging, pullDown, atBottom;
    private float downY, startY;
    /** The innermost view that scrolls under the last touch; its reaching the bottom loads more. */
    private View target;
    private ValueAnimator animator;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private SimpleMultiPurposeListener multiPurposeListener;

    private long watchUntil;
    /** Follows the touched list for a while after the finger lifts, as a fling may carry it to the bottom. */
    private final Runnable watcher = new Runnable() {
        @Override
        public void run() {
            checkBottom();
            if (SystemClock.uptimeMillis() < watchUntil) {
                postOnAnimation(this);
            }
        }
    };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        header = new Bar(context);
        footer = new Bar(context);
        addView(header);
        addView(footer);
        update();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnMultiPurposeListener(SimpleMultiPurposeListener listener) {
        multiPurposeListener = listener;
    }

    public void setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
    }

    public void setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
    }

    public void finishRefresh() {
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
    }

    public void finishLoadMore() {
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
    }

    public void finishRefreshWithNoMoreData() {
        finishRefresh();
        setNoMoreData(true);
    }

    public void finishLoadMoreWithNoMoreData() {
        setNoMoreData(true);
    }

    /** With no more data, a running load ends and no further load starts. */
    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (noMoreData) {
            finishLoadMore();
        }
        update();
    }

    public void resetNoMoreData() {
        setNoMoreData(false);
    }

    /** Puts back an open header or footer, ending a refresh or load and the current drag. */
    public void closeHeaderOrFooter() {
        dragging = false;
        downY = Float.NaN; // no new drag until the next touch
        state = IDLE;
        animateTo(0);
    }

    private View content() {
        return getChildCount() > 2 ? getChildAt(2) : null;
    }

    private boolean canLoad() {
        return enableLoadMore && !noMoreData && loadMoreListener != null;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        View content = content();
        int width = MeasureSpec.getSize(widthSpec), height = MeasureSpec.getSize(heightSpec);
        if (content != null) {
            measureChild(content, widthSpec, heightSpec);
            width = resolveSize(content.getMeasuredWidth(), widthSpec);
            height = resolveSize(content.getMeasuredHeight(), heightSpec);
            content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        int w = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), h = MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY);
        header.measure(w, h);
        footer.measure(w, h);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        View content = content();
        if (content != null) {
            content.layout(0, 0, w, h);
        }
        header.layout(0, -barHeight, w, 0);
        footer.layout(0, h, w, h + barHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            dragging = false;
            target = find(this, e.getX(), e.getY(), 0);
            atBottom = target != null && !target.canScrollVertically(1);
        }
        boolean handled = super.dispatchTouchEvent(e);
        checkBottom();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            watchUntil = SystemClock.uptimeMillis() + 3000;
            removeCallbacks(watcher);
            postOnAnimation(watcher);
        }
        return handled;
    }

    /** Loads more when the touched list has just come to its bottom. */
    private void checkBottom() {
        boolean bottom = target != null && target.canScrollVertically(-1) && !target.canScrollVertically(1);
        if (bottom && !atBottom && state == IDLE && !dragging && canLoad()) {
            startLoad();
        }
        atBottom = bottom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return e.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(e)) {
                    int to = (int) (e.getY() - startY) / 2, max = barHeight * 5 / 2;
                    moveTo(pullDown ? Math.max(0, Math.min(to, max)) : Math.min(0, Math.max(to, -max)), true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (offset >= barHeight) {
                        state = REFRESHING;
                        animateTo(barHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else if (-offset >= barHeight) {
                        startLoad();
                    } else {
                        animateTo(0);
                    }
                }
                break;
        }
        return true;
    }

    /** Starts pulling when the finger has moved past the slop and nothing under it scrolls that way. */
    private boolean startDrag(MotionEvent e) {
        float dy = e.getY() - downY;
        if (state == IDLE && (dy > touchSlop && enableRefresh && find(this, e.getX(), e.getY(), -1) == null
                || dy < -touchSlop && canLoad() && find(this, e.getX(), e.getY(), 1) == null)) {
            if (animator != null) {
                animator.cancel();
            }
            dragging = true;
            pullDown = dy > 0;
            startY = e.getY() - offset * 2;
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    /** The innermost visible view under (x, y) of v that can scroll in dir (-1 up, 1 down, 0 either). */
    private static View find(View v, float x, float y, int dir) {
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View c = g.getChildAt(i);
                float cx = x + g.getScrollX() - c.getX(), cy = y + g.getScrollY() - c.getY();
                if (c.getVisibility() == VISIBLE && cx >= 0 && cy >= 0 && cx < c.getWidth() && cy < c.getHeight()) {
                    View found = find(c, cx, cy, dir);
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        boolean scrolls = dir == 0 ? v.canScrollVertically(1) || v.canScrollVertically(-1) : v.canScrollVertically(dir);
        return scrolls ? v : null;
    }

    private void startLoad() {
        state = LOADING;
        animateTo(-barHeight);
        loadMoreListener.onLoadMore(this);
    }

    private void animateTo(int to) {
        if (animator != null) {
            animator.cancel();
        }
        update();
        animator = ValueAnimator.ofInt(offset, to).setDuration(250);
        animator.addUpdateListener(a -> moveTo((Integer) a.getAnimatedValue(), false));
        animator.start();
    }

    private void moveTo(int to, boolean byFinger) {
        int old = offset;
        offset = to;
        scrollTo(0, -to);
        update();
        if (multiPurposeListener != null && (to > 0 || old > 0)) {
            multiPurposeListener.onHeaderMoving(header, byFinger, to / (float) barHeight, to, barHeight, barHeight * 5 / 2);
        }
    }

    private void update() {
        header.setText(state == REFRESHING ? "正在刷新..." : offset >= barHeight ? "释放立即刷新" : "下拉可以刷新");
        footer.setText(noMoreData ? "没有更多数据了" : state == LOADING ? "正在加载..." : -offset >= barHeight ? "释放立即加载" : "上拉加载更多");
    }

    private static class Bar extends TextView implements RefreshHeader {
        Bar(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(0xff888888);
        }
    }
}
