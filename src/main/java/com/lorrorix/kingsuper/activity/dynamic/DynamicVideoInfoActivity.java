/*
 * Shows a dynamic post's video as the first page of a vertical pager and appends recommended
 * videos below it, one page per item, as the user pages down. Paging works like this: reaching the
 * last page turns on the refresh layout's load-more, whose listener raises pageIndex and calls
 * loadData, and a successful load appends views and switches load-more off again. The shared data
 * map is the single copy of the shown post's state. The like, favourite and comment handlers
 * rewrite its string fields after a server success, and refreshView then redraws the bottom bar
 * icons and counters from it.
 */
package com.lorrorix.kingsuper.activity.dynamic;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.dynamic.view.DynamicVideoItemView;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.PingListView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.VerticalViewPager;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//动态视频列表界面
public class DynamicVideoInfoActivity extends BaseActivity {
    SmartRefreshLayout refreshLayout;
    VerticalViewPager viewPager;
    /**
     * Built over viewList; onPageSelected and loadData both reach the pages through adapter.views.
     */
    MyPagerAdapter adapter;

    Dynamic model = null;
    List<BaseView> viewList = new ArrayList<>();
    /**
     * String map of the shown dynamic from the intent; flags and counters are written back into it
     * as decimal strings ("0"/"1", "12").
     */
    Map<String,String> data;

    /**
     * Cache of at-mentioned users, user id to display name, filled from each posted comment's
     * reply info.
     */
    public Map<String, String> atUserNames = new HashMap<>();

    /**
     * Page number sent to the recommend API; starts at 1 and only grows.
     */
    int pageIndex = 1;
    /**
     * Set while a recommend request is in flight so a second load-more cannot send an overlapping
     * request.
     */
    boolean isloading = false;

    PingInputView pingInputView = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dynamic_video_info);

        refreshLayout = findViewById(R.id.refreshLayout);

        // Intent data must be read before the first page is built, because both model and the
        // first item view depend on it.
        data = getIntentData();
        model = new Dynamic(data);

        //显示一个VideoView，动态内容
        viewPager = (VerticalViewPager) findViewById(R.id.viewPager);
        // The opened dynamic itself is always page 0; recommended videos are only added after it.
        DynamicVideoItemView itemView = new DynamicVideoItemView(this).setModel(data);
        itemView.onCreate();
        viewList.add(itemView);


        adapter = new MyPagerAdapter(viewList);
        viewPager.setAdapter(adapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Resumes the newly selected page, and allows load-more only on the last page, so
            // pulling up mid-list never fetches.
            @Override
            public void onPageSelected(int position) {
                //当前播放的视频定位
                adapter.views.get(position).onResume();

                //滑到最后一个，打开自动刷新功能
                if (position == (viewList.size()-1)){
                    refreshLayout.setEnableLoadMore(true);
                }else{
                    refreshLayout.setEnableLoadMore(false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        /////////////////////////////////////////////////////////////////////////////////////
        refreshLayout.setEnableLoadMore(false);
        // Load-more starts disabled above and is enabled only when the last page is selected.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener(){
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // With pages 1 and 2 loaded, the next pull requests pageNum "3".
                pageIndex++;
                loadData(pageIndex);
            }
        });




        // First request asks for page 1 of recommendations related to this dynamic's smdId.
        loadData(pageIndex);

    }


    //显示分享界面
    public void showShare(View view) {

        // The share payload carries the whole current data map as the dynamic being shared.
        ShareData shareData = new ShareData();
        shareData.dynamic = data;
        // The share view's refresh callback is left with no action here.
        ShareView shareView = new ShareView(this, shareData, new OnRefreshListListener() {
            @Override
            public void onRefresh(String optCode) {

            }
        });
        shareView.show();
    }


    //加载推荐视频
    private void loadData(int indexPage) {
        // Guard plus flag make loadData a no-op while a request is pending; the flag is cleared
        // only in the result callback.
        if (isloading) return;
        isloading = true;

        Map<String, String> params = new HashMap<>();
        // getCurrentUser() must return a logged-in user here, since its id is read
        // unconditionally.
        params.put("userId",getCurrentUser().getUserId());
        params.put("smdId",model.getSmdId());
        params.put("pageNum",""+indexPage);
        params.put("pageSize", SysConstant.PAGE_LIMIT);

        HttpUtil.doPost("apiDynamic/findDynamicVideoRecommend", params,new OnHttpResultListener() {

            @Override
            public void onResult(ActionResult actionResult) {
                // Each row of the result list becomes one new page; a failure or an empty list
                // ends load-more with the no-more-data state.
                if (actionResult.isSuccess()){
                    List<Map<String,String>> _list = actionResult.getResultList();
                    if (_list != null && _list.size() > 0){

                        List<DynamicVideoItemView> _tmpList = new ArrayList<>();
                        for (int i=0 ; i<_list.size(); i++){
                            DynamicVideoItemView view = new DynamicVideoItemView(DynamicVideoInfoActivity.this)
                                    .setModel(_list.get(i));
                            _tmpList.add(view);
                        }


                        //追加到list中
                        adapter.views.addAll(_tmpList);
                        // The adapter must be notified after appending, or the pager will not page
                        // onto the new views.
                        adapter.notifyDataSetChanged();

                        // Closes the loading footer and disables load-more again until the user
                        // reaches the new last page.
                        refreshLayout.finishLoadMore();
                        refreshLayout.setEnableLoadMore(false);
                    }else{
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }else{
                    showToast(actionResult.getMessage());
                    // After an error toast, load-more is closed in the no-more-data state.
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }

                // Reached on every branch, so the next load-more can run.
                isloading = false;
            }
        });


    }



    //评论
    public void showPingList(View view) {
        //评论列表显示界面
        PingListView pingListView = new PingListView(this, data, new PingListView.OnPingListViewListener() {
            @Override
            public void addPingLunItem(Map<String, String> toUser, Map<String, String> replyInfo) {
                //顶部，评论数+1
                DynamicVideoInfoActivity.this.addPingLunItem(toUser,replyInfo);
            }
        });
        // The list is anchored to the root view of this layout.
        pingListView.show(findViewById(R.id.rootView));
    }

    /**
     * Shared by the comment list and the comment input; bumps the stored count and shows it in the
     * bottom bar.
     */
    public void addPingLunItem(Map<String, String> toUser, Map<String, String> replyInfo){
        //评论+1
        try{
            // A missing or non-numeric count throws and is swallowed, leaving the stored value and
            // the shown text unchanged; "12" becomes "13".
            int commentCount = Integer.parseInt(data.get("commentsCount"));
            commentCount++;
            data.put("commentsCount",""+commentCount);
        }catch(Exception err){}

        // Updates only the comment counter, not the icons.
        setTextView(R.id.txtCommentsCount,data.get("commentsCount"));
    }



    //点赞
    public void doZan(View view) {
        // The current isPraise value goes to ZanUtil, and the local state flips only when the
        // callback reports success.
        ZanUtil.doPraise(this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess){
                    int praiseCount = 0;
                    // "1" means already liked: switch to "0" and decrease the count, so "1"/"8"
                    // becomes "0"/"7"; otherwise the reverse.
                    if (data.get("isPraise").equals("1")){
                        data.put("isPraise","0");
                        try{
                            praiseCount = Integer.parseInt(data.get("praiseCount"));
                            data.put("praiseCount",""+(praiseCount - 1));
                        }catch(Exception err){}
                    }else{
                        data.put("isPraise","1");
                        try{
                            praiseCount = Integer.parseInt(data.get("praiseCount"));
                            data.put("praiseCount",""+(praiseCount + 1));
                        }catch(Exception err){}
                    }
                    // Redraws icons and counts from the map just updated.
                    refreshView(data);
                }else{
                    showToast("操作失败");
                }
            }
        });
    }


    //收藏
    public void doFav(View view) {
        // Like doZan, but the result is a message string and only the exact text "success" counts
        // as success.
        FavUtil.doFav(this, data.get("smdId"), data.get("isCollect"), data.get("smdType"), new FavUtil.OnResultListener() {
            @Override
            public void onResult(String message) {
                // Any other message is shown to the user as is; isCollect and collectCount then
                // stay unchanged.
                if (message.equals("success")){
                    if (data.get("isCollect").equals("1")){
                        data.put("isCollect","0");
                        try{
                            int colCount = Integer.parseInt(data.get("collectCount"));
                            data.put("collectCount",""+ (colCount - 1) );
                        }catch(Exception err){}
                    }else{
                        data.put("isCollect","1");
                        try{
                            int colCount = Integer.parseInt(data.get("collectCount"));
                            data.put("collectCount",""+ (colCount + 1) );
                        }catch(Exception err){}
                    }
                    refreshView(data);
                }else{
                    showToast(message);
                }
            }
        });

    }





    //点击评论框，显示评论输入界面
    public void showPing(View view){
        // The tapped view's tag must hold the reply-target user map (possibly null for a top-level
        // comment); a tag of another type throws ClassCastException.
        final Map<String,String> toUser = (Map<String, String>) view.getTag();

        pingInputView = new PingInputView(this, toUser, data.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String commentsId,Map<String,String> replyInfo) {
                //增加结果缓存
                if(replyInfo.get("atUserIds") != null && replyInfo.get("atUserIds").length() > 0){
                    // atUserIds and atUserNames are parallel comma lists, so ids "7,9" with names
                    // "x,y" store 7→x and 9→y.
                    String[] userIds = replyInfo.get("atUserIds").split(",");
                    String[] userNames = replyInfo.get("atUserNames").split(",");
                    for(int i=0 ; i<userIds.length; i++){
                        atUserNames.put(userIds[i],userNames[i]);
                    }
                }

                //评论数+1
                addPingLunItem(toUser,replyInfo);
            }
        });

        // The target user is passed in the constructor and again through setToUser before showing.
        pingInputView.setToUser(toUser);
        pingInputView.show();
    }




    //设置底部操作按钮的显示状态
    public void setBottomVisible(int visibility){
        // Lets other views toggle the whole bottom action bar, e.g. with View.GONE.
        View view = findViewById(R.id.contentBottom);
        view.setVisibility(visibility);
    }


    //更新显示
    public void refreshView(Map<String,String> _data){
        // Replaces both the map and the parsed model, so later actions read the new values.
        this.data = _data;
        this.model = new Dynamic(_data);

        // <---- 修改布局中的点赞按钮
        ImageView btnPraiseImag1 = findViewById(R.id.imgZan2);
        // Only the exact string "1" shows the pressed icon; null, empty or "0" shows the white
        // one.
        if (ToolUtil.stringNotNull(data.get("isPraise")) && data.get("isPraise").equals("1")){
            btnPraiseImag1.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        }else{
            btnPraiseImag1.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_zan_100_white));
        }
        // ---->

        // <---- 修改布局中的收藏按钮
        ImageView btnCollectImag = findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")){
            btnCollectImag.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_shoucang_100_pressed));
        }else{
            btnCollectImag.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_shoucang_100_white));
        }
        // ---->

        //更新点赞数量  + 评论数量 + 收藏数量
        setTextView(R.id.txtPraiseCount,data.get("praiseCount"));
        // Counters are shown as the raw stored strings, without formatting.
        setTextView(R.id.txtCommentsCount,data.get("commentsCount"));
        setTextView(R.id.txtCollectCount,data.get("collectCount"));

    }




    /**
     * Resumes the video on whichever page the pager is showing when the activity returns to the
     * foreground.
     */
    @Override
    public void onResume(){
        super.onResume();

        //当前播放的视频定位
        viewList.get(viewPager.getCurrentItem()).onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused through JCView's static hook whenever the activity leaves the
        // foreground.
        JCView.goOnPlayOnPause();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // JCView.backPress runs after the activity has already started finishing.
        JCView.backPress();
    }


}
