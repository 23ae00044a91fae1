/*
 * Extends ListView so one listener can follow raw scroll position changes, receiving the list
 * itself and the new and old offsets. The class also implements AbsListView.OnScrollListener to
 * check whether the last item is in view. ListView delivers those callbacks only when the object
 * is registered with setOnScrollListener.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class CustListView extends ListView implements AbsListView.OnScrollListener{

    private ScrollViewListener scrollViewListener = null;

    public CustListView(Context context) {
        super(context);
    }

    public CustListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollViewListener != null) {
            // Called after the superclass update, with the view's own scroll offsets unchanged.
            scrollViewListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public interface ScrollViewListener {

        void onScrollChanged(CustListView custListView, int x, int y, int oldx, int oldy);

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {

        //第一个可见条目的索引+可见条目个数等于总数时，最后一个条目已显示
        if (firstVisibleItem+visibleItemCount== totalItemCount){
            //从ListView获取最后一个条目View对象
            View lastChild = getChildAt(getChildCount() - 1);


            if (lastChild!=null){
                //ListView的底部位置
                int listViewHeigth = getBottom();
                //最后一个条目ItemView的底部位置
                int lastChildTop = lastChild.getBottom();
            }
        }

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    // True only once scrolling has stopped and the last adapter position is visible; for example,
    // with 20 items, last visible position 19 matches 20 - 1.
    if (scrollState == SCROLL_STATE_IDLE && this.getLastVisiblePosition() == this.getCount() - 1){
        System.out.println("滚动到底部了");
    }
    }


}
