/*
 * Builds the header view of a topic page and switches between its two content tabs. init must run
 * before the other methods: it stores the two load-more views, their refresh layouts and a
 * listener, inflates the layout, and fills the banner, title and count from the launching intent's
 * extras. refresh redraws those same fields from a map. setTab shows one refresh layout, hides the
 * other, initializes the grid view the first time it is needed, and then reports the chosen tab
 * index to the listener.
 */
package com.lorrorix.kingsuper.activity.topic;

import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.SmartGridLoadMoreView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Map;

public class TopicPageHeadView {
    TopicPageActivity activity;
    int layouId=0;
    View view;
    ImageView imgBanner;
    AsyncLoader loaderImage=null;
    SmartLoadMoreView loadMoreView;
    SmartGridLoadMoreView gridLoadMoreView;
    /**
     * Last selected tab, parsed from the tapped view's tag: 0 shows the list layout, and any other
     * number shows the grid layout.
     */
    int tabIndex=0;
    SmartRefreshLayout refreshLayout;
    SmartRefreshLayout refreshLayout2;
    public TopicPageHeadView(TopicPageActivity activity, int layouId){
        this.activity=activity;
        this.layouId=layouId;
    }
    private OnTabChangeListener onTabChangeListener;
    public View init(SmartLoadMoreView loadMoreView,SmartGridLoadMoreView gridLoadMoreView,SmartRefreshLayout refreshLayout,SmartRefreshLayout refreshLayout2,OnTabChangeListener onTabChangeListener){
        this.loadMoreView=loadMoreView;
        this.gridLoadMoreView=gridLoadMoreView;
        this.refreshLayout=refreshLayout;
        this.refreshLayout2=refreshLayout2;
        this.onTabChangeListener=onTabChangeListener;
        this.view= activity.getLayoutInflater().inflate(layouId,null);
        imgBanner=(ImageView)this.findViewById(R.id.imgBanner);
        loaderImage=new AsyncLoader(activity, R.drawable.default_image_01,false);
        // The banner, title and count are filled only when topicImg is non-empty. The banner uses
        // the first comma-separated value, so "a.jpg,b.jpg" shows a.jpg.
        if(ToolUtil.stringNotNull(activity.getIntent().getStringExtra("topicImg"))){
            String[] temp=activity.getIntent().getStringExtra("topicImg").split(",");
            loaderImage.displayImage(temp[0],imgBanner);
            activity.setTextView(R.id.txtTopicTitle,"#"+activity.getIntent().getStringExtra("topicTitle"),view);
            activity.setTextView(R.id.txtCount,activity.getIntent().getStringExtra("topicCount")+"条内容",view);
        }
        View btnTab1=this.findViewById(R.id.btnTab1);
        btnTab1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(v);
            }
        });
        View btnTab2=this.findViewById(R.id.btnTab2);
        btnTab2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(v);
            }
        });
        return view;
    }
    public void refresh(Map<String,String> itemMap){
            // Unlike init, this does not check topicImg first; the first comma-separated entry
            // again becomes the banner.
            String[] temp=itemMap.get("topicImg").split(",");
            loaderImage.displayImage(temp[0],imgBanner);
            activity.setTextView(R.id.txtTopicTitle,"#"+itemMap.get("topicTitle"),view);
            activity.setTextView(R.id.txtCount,itemMap.get("topicCount")+"条内容",view);
    }
    public void setTab(View view){
        // A tap is ignored while either view is loading, so the visible content and tabIndex do
        // not change in the middle of a load.
        if(loadMoreView.isLoading()||gridLoadMoreView.isLoading()){
            return;
        }
        tabIndex=Integer.parseInt(view.getTag().toString());
        refreshLayout.setVisibility(View.GONE);
        refreshLayout2.setVisibility(View.GONE);
        if(tabIndex==0){
            refreshLayout.setVisibility(View.VISIBLE);
        }else {
            // The grid view is initialized lazily, on the first switch to a non-zero tab, and is
            // bound to refreshLayout2.
            if(!gridLoadMoreView.isInit){
                gridLoadMoreView.init(refreshLayout2);
            }
            refreshLayout2.setVisibility(View.VISIBLE);
        }
        onTabChangeListener.onChange(tabIndex);
    }
    /**
     * Looks ids up inside the inflated header, so it only works after init has set view.
     */
    public View findViewById(int id){
        return this.view.findViewById(id);
    }
    public interface OnTabChangeListener {
        void onChange(int tabIndex);
    }
}
