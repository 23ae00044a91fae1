/*
 * A ViewPager over a list of BaseView pages that manages page lifecycle and can refuse swipes.
 * init installs MyPagerAdapter and a page listener that resumes the selected page, pauses the
 * rest, reports the position and records it in indexFront. Swiping is stopped entirely by
 * isScroll, or for one direction by canLeft/canRight. onPageScrolled finds the drag direction and
 * sets dirBlocked for the current gesture, and the touch methods then consume blocked events.
 * Blocked touches show enabledMoveText as a toast at most once every two seconds. Every
 * intercepted and touch event is also passed to sendViewPager when one is set.
 */
package com.lorrorix.kingsuper.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.List;

public class CustViewPager extends ViewPager{

    public int indexFront = 0;

    MyPagerAdapter adapter = null;


    public interface  OnPageListener{
        void onPageSelected(int i);
    }

    public interface OnScroll {

        void onScroll(String str);
    }

    public CustViewPager(Context context) {
        super(context);
    }

    public CustViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Same as the two-argument form with no page listener.
     */
    public void init(final List<BaseView> views){
        init(views, null);
    }
    /**
     * 初始化
     */
    public void init(final List<BaseView> views, final OnPageListener onPageListener) {
        // init must run before the addItemView or notifyDataSetChanged methods, since they all use
        // adapter.
        adapter = new MyPagerAdapter(views);

        setAdapter(adapter);

        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // Every page is visited, so exactly the selected one gets onResume and each other
                // page gets onPause.
                for (int i = 0; i < adapter.views.size(); i++) {
                    if(i == position){
                        adapter.views.get(i).onResume();
                    }else{
                        adapter.views.get(i).onPause();
                    }
                }

                if(onPageListener != null){
                    onPageListener.onPageSelected(position);
                }

                // Set after the callback, so inside onPageSelected indexFront still holds the
                // previous page.
                indexFront = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * 层叠寄存的派发view
     */
    private ViewPager sendViewPager = null;
    /**
     * The other pager gets a copy of each event reaching the two touch methods here; its return
     * values are ignored.
     */
    public void setSendViewPager(ViewPager sendViewPager) {
        this.sendViewPager = sendViewPager;
    }

    /**
     * 添加页面
     */
    public  void addItemView(BaseView view) {
        // The add methods change adapter.views in place; none of them calls notifyDataSetChanged.
        adapter.views.add(view);
    }

    public  void addItemView(List<BaseView> view) {
        adapter.views.addAll(view);
    }

    public void addItemView(int index, List<BaseView> view) {
        adapter.views.addAll(index,view);
    }

    public  void addItemView(int index, BaseView view) {
        adapter.views.add(index,view);
    }


    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }


    /**
     * positionOffsetPixels from the previous onPageScrolled call, used to find the drag direction.
     */
    int lastValue = 0;

    @Override
    protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        super.onPageScrolled(position, positionOffset, positionOffsetPixels);

        if (positionOffset != 0) { //说明有偏移
            // A smaller or equal offset counts as "right": lastValue 120 and now 80 report "right"
            // and set dirBlocked to !canRight.
            if(lastValue>=positionOffsetPixels){ //说明从右向左滑动
                if(onScroll != null){
                    onScroll.onScroll("right");
                }
                // Once a drag moves, canLeft and canRight set dirBlocked for that gesture; isScroll
                // keeps what setScroll stored.
                if (canRight) {
                    dirBlocked = false;
                }else{
                    dirBlocked = true;
                }
            }
            else if(lastValue<positionOffsetPixels){ //说明从左向右滑动
                if(onScroll != null){
                    onScroll.onScroll("left");
                }

                if (canLeft) {
                    dirBlocked = false;
                }else{
                    dirBlocked = true;
                }
            }
        }
        // Stored on every call, so an offset of 0 resets the comparison to 0.
        lastValue = positionOffsetPixels;
    }


    private OnScroll onScroll;
    public void setOnScroll(OnScroll onScroll){
        this.onScroll = onScroll;
    }

    public boolean canRight = true;
    //设置能否向右滑动
    public void setCanRight(boolean canRight) {
        this.canRight = canRight;
    }

    public boolean canLeft = true;

    //设置能否向左滑动
    public void setCanLeft(boolean canLeft) {
        this.canLeft = canLeft;
    }

    String enabledMoveText = null;
    long currMills = 0;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            // Each new gesture starts unblocked; onPageScrolled may block it again once it moves.
            if(ev.getActionMasked() == MotionEvent.ACTION_DOWN){
                dirBlocked = false;
            }
            if(sendViewPager != null){
                sendViewPager.onInterceptTouchEvent(ev);
            }

            // Returning false when disabled or blocked leaves the events to the children.
            if(isScroll && !dirBlocked){
                return super.onInterceptTouchEvent(ev);
            }else{
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception counts as not intercepted.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            if(sendViewPager != null){
                sendViewPager.onTouchEvent(ev);
            }

            if(isScroll && !dirBlocked){
                return super.onTouchEvent(ev);
            }else{
                // A blocked swipe that ends is passed to the superclass as a copied CANCEL, so its
                // drag state ends without finishing the swipe; the copy is recycled after use.
                if(dirBlocked && (ev.getActionMasked() == MotionEvent.ACTION_UP
                        || ev.getActionMasked() == MotionEvent.ACTION_CANCEL)){
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // Limits the toast to once per 2000 ms: with currMills at 10000, a touch at 11500
                // shows nothing and one at 12100 shows it.
                if(System.currentTimeMillis()-currMills > 2000){
                    currMills = System.currentTimeMillis();
                    handler.sendEmptyMessage(0);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception still counts as consumed.
            return true;
        }
    }



    /**
     * Created with the no-argument Handler, so messages run on the looper of the thread that
     * builds the view; the toast shows only when ToolUtil.stringNotNull accepts the text.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(ToolUtil.stringNotNull(enabledMoveText)){
                Toast.makeText(getContext(),enabledMoveText,Toast.LENGTH_SHORT).show();
            }
        }
    };


    public void setEnabledMoveText(String enabledMoveText) {
        this.enabledMoveText = enabledMoveText;
    }

    /**
     * Overall switch set by setScroll; gestures never change it.
     */
    boolean isScroll = true;
    boolean dirBlocked = false;
    public void setScroll(boolean scroll) {
        isScroll = scroll;
    }
}
