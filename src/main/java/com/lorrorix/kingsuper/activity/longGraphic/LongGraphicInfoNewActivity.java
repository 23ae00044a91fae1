/*
 * Shows one long-graphic dynamic: a header with title, HTML body, an optional linked product and
 * topic, and a paged comment thread, above a two-column staggered list of recommended dynamics.
 * onCreate fills the header from intent extras, then replaces the shared data map with the server
 * detail, and only after that starts LoadPingTask, because loadPing reads the Dynamic built from
 * that reply. Top-level comments live in dataList, replies live in pingList keyed by the parent's
 * smdcId, and atUserNames caches mention nicknames; changes to these are followed by initPingList,
 * which rebuilds the whole comment block. Praise, collect and follow toggles call the server first
 * and flip flags and counts in data only on success, then redraw.
 */
package com.lorrorix.kingsuper.activity.longGraphic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.CustRecyclerView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.PingMoreView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//长图文新的
public class LongGraphicInfoNewActivity extends BaseActivity {

    // region 定义组件

    LinearLayout contentList;


    // endregion

    // region 定义变量

    Map<String, String> data = null;
    /**
     * Image loaders each carry their own placeholder drawable, so avatars, article images, videos,
     * sport-user logos and banners fall back to different defaults while loading.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo;
    AsyncLoader loaderSportUser;
    AsyncLoader loaderBanner;
    /**
     * Inflated in onCreate and passed to the adapter, so it scrolls as the first item of listView;
     * most comment and product widgets are looked up inside it rather than in the activity layout.
     */
    View headView;
    /**
     * Built from the server detail map in the success callback; loadPing reads its smdId, so it
     * must be set before any LoadPingTask runs.
     */
    Dynamic dynamic;
    /**
     * Backing list for the recommendation grid, shared by the adapter and loadMoreView, which fill
     * it page by page through getData.
     */
    List<Map<String, String>> dynamicList = new ArrayList<>();
    CustRecyclerView listView;
    DynamicStaggeredGridAdapter adapter;
    ScrollView scrollView;
    /**
     * Zero-based index of the next comment page; LoadPingTask sends pageIndex + 1 as pageNum and
     * then increments it, so the first load asks for page "1".
     */
    int pageIndex = 0;
    /**
     * Guard against overlapping comment loads: set in doInBackground and cleared in onPostExecute
     * only when that load returned "success".
     */
    boolean isLoadPing = false;
    /**
     * Top-level comments of every page loaded so far, in arrival order; initPingList draws one row
     * per entry.
     */
    List<Map<String, String>> dataList = Collections.synchronizedList(new ArrayList<Map<String, String>>());
    PingInputView pingInputView = null;
    /**
     * Maps a user id to the nickname shown after "@" in comment text; filled by loadPing, getData
     * and new comments from showPing, read when building mention links.
     */
    Map<String, String> atUserNames = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Replies keyed by the smdcId of their top-level comment; loadPing stores one list per parent,
     * and addPingLunItem and deletePing edit them through the reply's parentId.
     */
    Map<String, List<Map<String, String>>> pingList = Collections.synchronizedMap(new HashMap<String, List<Map<String, String>>>());
    /**
     * Drives pull-up paging of the recommendation grid and also handles pull-to-refresh through
     * reload.
     */
    SmartRecycleLoadMoreView loadMoreView;
    //屏幕宽度
    int screenWidth = 0;
    /**
     * Pixel size of 15dp, set in initView and used to derive screenWidth.
     */
    int dp15 = 0;
    //刷新控件
    private SmartRefreshLayout refreshLayout;


    /**
     * Sent as stId with every recommendation request in getData.
     */
    private String stId = "";


    // endregion

    public static void start(Activity activity, Map<String, String> data) {
        // Every entry of the map becomes a string extra, so getIntentData in onCreate can read the
        // same keys back before the server detail arrives.
        Intent intent = new Intent(activity, LongGraphicInfoNewActivity.class);
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        // Started for result with request code 100 so the caller can react when this screen
        // closes.
        activity.startActivityForResult(intent, 100);
    }


    /**
     * Builds loaders, header, scroll coupling and the staggered grid, then posts the detail
     * request; the rest of the page is filled in when that request succeeds.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent extras seed data so the header title can be shown at once; the server detail
        // replaces this map later.
        data = getIntentData();
        setContentView(R.layout.long_graphic_info_new);

        scrollView = findViewById(R.id.scrollView);
        // Records this visit through ZuJiUtil using the extras map.
        ZuJiUtil.insert(this, data);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, true);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
        loaderSportUser = new AsyncLoader(this, R.drawable.default_image_sport_user, false);
        loaderBanner = new AsyncLoader(this, R.drawable.bg_longgraphic_banner, false);
        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh only reloads the recommendation grid through loadMoreView; the comments
        // and detail are not fetched again.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });


        // Inflated without a parent, so its size is known only after it is laid out inside
        // listView.
        headView = getLayoutInflater().inflate(R.layout.long_graphic_info_new_head_view, null);

        // Title comes from the jointTitle extra; initView falls back to diaryTitle only when this
        // leaves the title empty.
        setTextView(R.id.txtDiaryTitle, data.get("jointTitle"), headView);

        String html = data.get("smdContent");
        WebView webView = headView.findViewById(R.id.webView);
        showWebViewByHtml(webView, html);

        // Runs after layout so headView has a real height, then gives the headViewTemp placeholder
        // in the activity layout that same height; before layout getHeight would return 0.
        headView.findViewById(R.id.contentValueList).post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.headViewTemp).getLayoutParams();
                params.height = headView.getHeight();
                findViewById(R.id.headViewTemp).setLayoutParams(params);
            }
        });
        // Couples the list scroll to the outer page: the header's on-screen y drives a crossfade
        // and the list's scroll deltas are forwarded to scrollView with scrollBy.
        listView.setScrollViewListener(new CustRecyclerView.ScrollViewListener() {
            @Override
            public void onScrollChanged(CustRecyclerView scrollView, int x, int y, int oldx, int oldy) {
                int[] location = new int[2];
                headView.getLocationOnScreen(location);

                // Fade factor is twice the header's y divided by 100: at y = 25 the title and user
                // bar both get alpha 0.5, at y = 50 the title is fully shown and the user bar
                // fully hidden.
                Double sx = new Double(location[1] * 2) / 100;
                findViewById(R.id.contentTitle).setAlpha(sx.floatValue());
                findViewById(R.id.contentUser).setAlpha(1 - sx.floatValue());

                //滚动主界面
                LongGraphicInfoNewActivity.this.scrollView.scrollBy(x, y);
            }
        });

        // 设置此项 让 notifyItemChanged(position) 更新item数据不闪烁 [会闪烁一下解决方法]
        ((DefaultItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) listView.getItemAnimator()).setSupportsChangeAnimations(false);
        // Zero change duration, on top of disabling change animations, makes item updates redraw
        // in place.
        listView.getItemAnimator().setChangeDuration( 0);
        // Two vertical columns; GAP_HANDLING_NONE stops the manager from moving items to fill
        // gaps, and the scroll listener below calls invalidateSpanAssignments so spans are
        // assigned afresh on every scroll.
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2,
                StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                //PS:防止滚动后重新布局的时候发生位置偏移
                layoutManager.invalidateSpanAssignments();
            }
        });
        listView.setLayoutManager(layoutManager);
        // The adapter gets headView as its header and atUserNames for mention links in recommended
        // items.
        adapter = new DynamicStaggeredGridAdapter(this, headView, dynamicList, atUserNames);
        // loadMoreView shares dynamicList with the adapter, so pages it fetches through getData
        // appear in the grid.
        loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter, (List) dynamicList);
        //底部上拉加载
        loadMoreView.init(refreshLayout);

        contentList = headView.findViewById(R.id.contentValueList);

        // 获取动态详细
        Map<String, String> params = new HashMap<>();

        // The id is read from the original intent, not from data, which is still the extras map at
        // this point.
        params.put("smdId", getIntent().getStringExtra("smdId"));
        params.put("userId", getCurrentUserId());
        // On success the server map replaces data and builds dynamic; initView must run before
        // LoadPingTask, and the task needs dynamic for the smdId it sends.
        HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();

                    dynamic = new Dynamic(data);

                    initView();

                    (new LoadPingTask()).execute();
                } else {
                    showToast(result.getMessage());

                    // When the failure message contains the not-found text, the screen closes
                    // after the toast instead of staying empty.
                    if (result.getMessage().contains("不存在")) {
                        finish();
                        return;
                    }

                }
            }
        });
    }


    /**
     * Hands the current data map to ShareView through ShareData.longGraphic, so sharing reflects
     * the server detail once loaded.
     */
    public void showShare(View v) {

        ShareData data = new ShareData();
        data.longGraphic = this.data;
        ShareView shareView = new ShareView(this, data);
        shareView.show();
    }

    /**
     * Loads the next comment page; the task's isLoadPing guard ignores taps while a load is in
     * progress.
     */
    public void morePing(View v) {
        (new LoadPingTask()).execute();
    }

    /**
     * Rebuilds the whole comment block from dataList and pingList, so it is called after each
     * load, reply, delete or praise change. Rows are inflated fresh, so old listeners and states
     * do not carry over.
     */
    private void initPingList() {
        LinearLayout pingList = headView.findViewById(R.id.contentLongPingList);
        pingList.removeAllViews();

        // An empty dataList shows the no-data view and hides the more button; any comment reverses
        // both.
        if (dataList.size() > 0) {
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.GONE);
            headView.findViewById(R.id.contentMore).setVisibility(View.VISIBLE);
        } else {
            headView.findViewById(R.id.contentLongPingNoData).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentMore).setVisibility(View.GONE);
        }
        for (int i = 0; i < dataList.size(); i++) {

            final View itemView = getLayoutInflater().inflate(R.layout.article_info_ping_list_render, null);
            // Delete starts hidden and is shown below only for the comment's author or the
            // dynamic's author.
            itemView.findViewById(R.id.btnDelete).setVisibility(View.GONE);

            final Map<String, String> map = dataList.get(i);

            setTextView(R.id.txtNickName, map.get("userNickName"), itemView);
            setTextView(R.id.txtCreateTime, map.get("createTimeStr"), itemView);
            setTextView(R.id.txtZanCount, map.get("praiseCount"), itemView);

            ImageView imgHead = itemView.findViewById(R.id.imgHead);

            imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserDefaultPageActivity.start(LongGraphicInfoNewActivity.this, map.get("userId"));
                }
            });

            loaderUserHead.displayImage(map.get("userImg"), imgHead);

            String comment = map.get("comment");

            // Mentions are appended to the comment text as HTML links, one per id in atUserIds,
            // using the cached nickname; setTextViewLinkAndImage renders this HTML.
            if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                String[] ids = map.get("atUserIds").split(",");

                for (int k = 0; k < ids.length; k++) {
                    String id = ids[k];
                    String name = atUserNames.get(id);
                    comment += "<a href='http://userInfo?userId=" + id + "'>@" + name + "</a>";
                }
            }

            TextView txtComment = itemView.findViewById(R.id.txtComment);
            ToolUtil.setTextViewLinkAndImage(txtComment, comment);
            // A tap on the comment text is forwarded to the view three levels up, so tapping text
            // acts like tapping the row.
            txtComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((View) (v.getParent().getParent().getParent())).performClick();
                }
            });


            ImageView imgZan = itemView.findViewById(R.id.imgZan);
            // Only the string "1" counts as praised; null or any other value shows the plain icon.
            if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            } else {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }

            final int index = i;

            // Praise toggling is handled by doZanPingLun, which redraws the whole list on success.
            itemView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doZanPingLun(index, map);
                }
            });


            // Images attached to the comment come from the imgs field.
            ArticlePingImageListView imgList = itemView.findViewById(R.id.articlePingImageListView);
            imgList.refresh(map.get("imgs"));

            //添加回复

            List<Map<String, String>> childList = this.pingList.get(map.get("smdcId"));

            LinearLayout contentList = itemView.findViewById(R.id.contentList);

            // Replies reuse child views already present in the inflated row layout: all slots
            // except btnViewHuiFu are hidden first, then slot k is filled with reply k.
            if (childList != null && childList.size() > 0) {
                contentList.setVisibility(View.VISIBLE);
                //先把多余的隐藏
                for (int l = 0; l < contentList.getChildCount(); l++) {
                    if (contentList.getChildAt(l).getId() != R.id.btnViewHuiFu) {
                        contentList.getChildAt(l).setVisibility(View.GONE);
                        contentList.getChildAt(l).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                    }
                }
                itemView.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);

                for (int k = 0; k < childList.size(); k++) {
                    final Map<String, String> dataChild = childList.get(k);

                    // Reply k is bound to the k-th existing child view; no views are inflated for
                    // replies.
                    View view = contentList.getChildAt(k);

                    ArticlePingImageListView imgListChild = view.findViewById(R.id.articlePingImageListViewChild);
                    imgListChild.refresh(dataChild.get("imgs"));

                    view.setVisibility(View.VISIBLE);

                    TextView txtC = view.findViewById(R.id.txtComment);
                    // The reply text starts with a highlighted reply target nickname, followed by
                    // the comment and then any mention links.
                    comment = "回复  <font color='#33ACFD'>" + dataChild.get("toUserNickName") + "</font>  " + dataChild.get("comment");

                    if (ToolUtil.stringNotNull(dataChild.get("atUserIds"))) {
                        String[] ids = dataChild.get("atUserIds").split(",");

                        for (int j = 0; j < ids.length; j++) {
                            String id = ids[j];
                            String name = atUserNames.get(id);

                            comment += "<a href='http://userInfo?userId=" + id + "'>@" + name + "</a>";
                        }
                    }

                    ToolUtil.setTextViewLinkAndImage(txtC, comment);
                    txtC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((View) (v.getParent().getParent().getParent())).performClick();
                        }
                    });
                    setTextView(R.id.txtNickName, dataChild.get("userNickName"), view);
                    setTextView(R.id.txtCreateTime, dataChild.get("createTimeStr"), view);
                    setTextView(R.id.txtZanCount, dataChild.get("praiseCount"), view);

                    ImageView imgC = view.findViewById(R.id.imgHead);
                    imgC.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserDefaultPageActivity.start(LongGraphicInfoNewActivity.this, dataChild.get("userId"));
                        }
                    });
                    loaderUserHead.displayImage(dataChild.get("userImg"), imgC);

                    ImageView imgZanChild = view.findViewById(R.id.imgZan);

                    if (dataChild.get("isPraise") != null && dataChild.get("isPraise").equals("1")) {
                        imgZanChild.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                    } else {
                        imgZanChild.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                    }

                    final int index1 = k;
                    view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            doZanPingLun(index1, dataChild);
                        }
                    });
                    // The tag on contentToDo carries the reply map, which showPing reads as the
                    // reply target.
                    view.findViewById(R.id.contentToDo).setTag(dataChild);

                    // Same rule as for top-level rows: the reply's author or the dynamic's author
                    // gets the delete button.
                    if (getCurrentUserId().equals(dataChild.get("userId")) || getCurrentUserId().equals(data.get("userId"))) {
                        view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                deletePing(dataChild);
                            }
                        });
                    }
                    // Stops after the third reply (k = 2); with more than three replies
                    // btnViewHuiFu opens PingMoreView with the full list, e.g. five replies show
                    // three inline and the rest in the popup.
                    if (k == 2) {
                        if (childList.size() > 3) {
                            itemView.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                            itemView.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    PingMoreView pingMoreView = new PingMoreView(LongGraphicInfoNewActivity.this, map, data.get("smdId"), childList);
                                    pingMoreView.show(findViewById(R.id.rootView));
                                }
                            });
                        }
                        //只显示三条
                        break;
                    }
                }
            } else {
                // A comment without replies hides the whole reply container.
                contentList.setVisibility(View.GONE);
            }

            // Tagging contentToDo with the top-level map lets showPing post a reply whose parentId
            // is this comment's smdcId.
            itemView.findViewById(R.id.contentToDo).setTag(map);
            if (getCurrentUserId().equals(map.get("userId")) || getCurrentUserId().equals(data.get("userId"))) {
                itemView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                itemView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deletePing(map);
                    }
                });
            }

            pingList.addView(itemView);
        }
    }

    /**
     * Sends the current isCollect state so FavUtil can toggle it; only a "success" result flips
     * the flag and moves collectCount by one.
     */
    public void doFav(final View v) {
        FavUtil.doFav(this, data.get("smdId"), data.get("isCollect"), data.get("smdType"), new FavUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (result.equals("success")) {

                    if (data.get("isCollect").equals("1")) {
                        data.put("isCollect", "0");
                        try {
                            // A count that cannot be parsed is left as it was, while the flag
                            // still flips.
                            data.put("collectCount", Integer.parseInt(data.get("collectCount")) - 1 + "");
                        } catch (Exception e) {

                        }

                    } else {
                        data.put("isCollect", "1");
                        try {
                            data.put("collectCount", Integer.parseInt(data.get("collectCount")) + 1 + "");
                        } catch (Exception e) {

                        }
                    }

                    refreshView();
                } else {
                    showToast(result);
                }
            }
        });
    }

    /**
     * Chooses the cancel or add praise request from the comment's current isPraise, then on
     * success flips the flag, moves praiseCount by one and rebuilds the list.
     */
    private void doZanPingLun(final int index, final Map<String, String> map) {

        Map<String, String> params1 = new HashMap<>();
        //点赞/取消点赞
        params1.put("userId", getCurrentUserId());
        params1.put("smdcId", map.get("smdcId"));

        // isPraise equal to "1" selects the cancel request; any other value, including null,
        // selects the add request.
        HttpUtil.doPost(map.get("isPraise") != null && map.get("isPraise").equals("1") ? "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise" : "apiMyDynamicCommentsPraise/dynamicCommentsPraise", params1, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result1) {
                if (result1.isSuccess()) {

                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try {
                            map.put("praiseCount", Integer.parseInt(map.get("praiseCount")) - 1 + "");
                        } catch (Exception e) {
                        }

                    } else {
                        map.put("isPraise", "1");
                        try {
                            map.put("praiseCount", Integer.parseInt(map.get("praiseCount")) + 1 + "");
                        } catch (Exception e) {
                        }
                    }
                    initPingList();

                } else {

                    showToast(result1.getMessage());
                }
            }
        });

    }

    /**
     * Asks for confirmation, then deletes through PingUtil; on success the map is removed from
     * dataList and from its parent's reply list before both views refresh.
     */
    public void deletePing(final Map<String, String> map) {
        showDialog("提示", "确定删除此条评论？", new onDialogClick() {
            @Override
            public void onClick() {

                PingUtil.delete(LongGraphicInfoNewActivity.this, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean b) {
                        //刷新评论
                        if (b) {
                            // remove relies on map equality, so the same map object or an equal
                            // one is removed from whichever list holds it.
                            dataList.remove(map);
                            try {
                                // When no reply list exists under parentId the lookup returns null
                                // and the exception is swallowed, so a top-level delete still
                                // refreshes.
                                pingList.get(map.get("parentId")).remove(map);
                            } catch (Exception e) {

                            }
                            initPingList();
                            notifyDataSet();
                        }
                    }
                });


            }
        });
    }

    /**
     * The tag is the comment map set on contentToDo, or whatever the clicked view carries; it
     * becomes the reply target passed to PingInputView.
     */
    public void showPing(View view) {
        final Map<String, String> user = (Map<String, String>) view.getTag();

        pingInputView = new PingInputView(this, user, data.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String content, Map<String, String> obj) {

                // New mentions arrive as two parallel comma lists; ids[i] is paired with names[i],
                // so "7,9" with "Ann,Bo" caches 7 as Ann and 9 as Bo.
                if (obj.get("atUserIds") != null && obj.get("atUserIds").length() > 0) {
                    String[] ids = obj.get("atUserIds").split(",");
                    String[] names = obj.get("atUserNames").split(",");
                    for (int i = 0; i < ids.length; i++) {
                        atUserNames.put(ids[i], names[i]);
                    }

                }

                addPingLunItem(user, obj);
            }
        });
        pingInputView.setToUser(user);
        pingInputView.show();
    }

    /**
     * A non-empty user map means a reply: it goes into the reply list under the user's parentId,
     * created if missing; otherwise the new comment is appended to dataList.
     */
    public void addPingLunItem(Map<String, String> user, Map<String, String> pingLun) {
        if (user != null && user.size() > 0) {
            if (pingList.get(user.get("parentId")) == null) {
                pingList.put(user.get("parentId"), new ArrayList<Map<String, String>>());
            }
            pingList.get(user.get("parentId")).add(pingLun);
        } else {
            dataList.add(pingLun);
        }

        try {
            // commentsCount grows by one; an unparsable count is left unchanged, and both the
            // bottom-bar count and the header total are refreshed.
            data.put("commentsCount", (Integer.parseInt(data.get("commentsCount")) + 1) + "");
        } catch (Exception e) {
        }
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        setTextView(R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论", headView);

        initPingList();
        notifyDataSet();
    }

    /**
     * Same toggle pattern as doFav for the dynamic's own praise: on success isPraise flips and
     * praiseCount moves by one.
     */
    public void doZan(View v) {
        ZanUtil.doPraise(this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    if (data.get("isPraise").equals("1")) {
                        data.put("isPraise", "0");
                        try {
                            data.put("praiseCount", Integer.parseInt(data.get("praiseCount")) - 1 + "");
                        } catch (Exception e) {
                        }

                    } else {
                        data.put("isPraise", "1");
                        try {
                            data.put("praiseCount", Integer.parseInt(data.get("praiseCount")) + 1 + "");
                        } catch (Exception e) {
                        }
                    }

                    refreshView();
                } else {
                    showToast("操作失败");
                }

            }
        });


    }

    /**
     * Runs on the background thread of LoadPingTask and fetches one page of comments
     * synchronously. Each top-level item gets parentId equal to its own smdcId and a formatted
     * createTimeStr; its nested list JSON becomes the replies stored in pingList. Any exception
     * yields an empty list, which the task treats as the last page.
     */
    public List<Map<String, String>> loadPing(int pageIndex) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageNum is one-based, so pageIndex 0 requests page "1".
            params.put("pageNum", (pageIndex + 1) + "");
            params.put("smdId", dynamic.getSmdId());
            params.put("userId", getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiMyDynamic/findDynamicCommentsBySmdId", params);

            if (pageIndex == 0) {
                // On the first page loadMoreView's data count is set to 999999.
                loadMoreView.setDataCount(999999);
            }

            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> item : result.getResultList()) {
                    // Replies arrive as a JSON string in the list field of each top-level comment.
                    List<Map<String, String>> list = ToolUtil.jsonToList(item.get("list"));
                    if (list != null && list.size() > 0) {
                        for (Map<String, String> item1 : list) {
                            item1.put("createTimeStr", ToolUtil.timeToStr(item1.get("createTime")));
                            // Each reply records its parent's smdcId so later deletes and replies
                            // can find the right list in pingList.
                            item1.put("parentId", item.get("smdcId"));

                            List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(item1.get("atUserVoList"));

                            // Mentioned users are cached in atUserNames and their ids joined with
                            // commas; the trailing comma is cut off, so users 7 and 9 give "7,9".
                            // With no mentions the field is set to an empty string.
                            String ids = "";

                            if (atUserVoList != null && atUserVoList.size() > 0) {

                                for (int i = 0; i < atUserVoList.size(); i++) {
                                    atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                                    ids += atUserVoList.get(i).get("userId") + ",";
                                }

                                ids = ids.substring(0, ids.length() - 1);
                            }


                            item1.put("atUserIds", ids);
                        }
                    }
                    // Stored even when the parsed list is null or empty; initPingList then hides
                    // that comment's reply container.
                    pingList.put(item.get("smdcId"), list);

                    // A top-level comment's parentId is its own smdcId, so a reply started from it
                    // lands under that key in pingList.
                    item.put("parentId", item.get("smdcId"));
                    item.put("createTimeStr", ToolUtil.timeToStr(item.get("createTime")));

                    List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(item.get("atUserVoList"));

                    String ids = "";

                    if (atUserVoList != null && atUserVoList.size() > 0) {

                        for (int i = 0; i < atUserVoList.size(); i++) {
                            atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                            ids += atUserVoList.get(i).get("userId") + ",";
                        }

                        ids = ids.substring(0, ids.length() - 1);
                    }


                    item.put("atUserIds", ids);
                }
            }


            return result.getResultList();

        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Loads one comment page off the main thread and appends it to dataList, then redraws on the
     * main thread.
     */
    class LoadPingTask extends com.lorrorix.kingsuper.task.AsyncTask {

        List<Map<String, String>> list;

        @Override
        public String doInBackground(String[] params) {

            // A load in progress makes this call return "", so onPostExecute skips it and does not
            // clear the flag.
            if (isLoadPing) {
                return "";
            }

            isLoadPing = true;
            list = loadPing(pageIndex);
            pageIndex++;

            // dataList is a synchronized list, so this background append does not corrupt it while
            // the main thread reads it.
            dataList.addAll(list);
            return "success";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result.equals("success")) {

                isLoadPing = false;

                // An empty page disables the more button, greys its text and shows the end-of-list
                // text; no redraw is needed because nothing was added.
                if (list.size() <= 0) {
                    headView.findViewById(R.id.contentMore).setClickable(false);
                    getTextView(R.id.txtMorePing, headView).setTextColor(getResources().getColor(R.color.gray_text));
                    setTextView(R.id.txtMorePing, "没有更多评论了", headView);
                    return;
                }

                initPingList();
            }
        }
    }

    /**
     * Fills the activity bar and header from the server detail, decides the follow button by
     * isFocus, and shows the product card and topic when present. guanzhu calls it again after a
     * follow change, so it must stay safe to re-run.
     */
    private void initView() {

        // createTime is parsed as a long here without a guard; initProductHead wraps the same
        // parse in a try.
        setTextView(R.id.txtSchoolName, ToolUtil.timeToStr(Long.parseLong(data.get("createTime"))) + "   " + data.get("schoolName"));

        Button btnGuanZhuNo = findViewById(R.id.btnGuanZhuNo);
        Button btnGuanZhuYes = findViewById(R.id.btnGuanZhuYes);
        btnGuanZhuYes.setVisibility(View.GONE);
        btnGuanZhuNo.setVisibility(View.GONE);
        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            btnGuanZhuYes.setVisibility(View.VISIBLE);
        } else {
            btnGuanZhuNo.setVisibility(View.VISIBLE);
        }

        ImageView imgHead = findViewById(R.id.imgHead);
        loaderUserHead.displayImage(data.get("userImg"), imgHead);
        setTextView(R.id.txtNickName, dynamic.getUserNickName());

        if (ToolUtil.stringIsNull(getTextView(R.id.txtDiaryTitle, headView).getText().toString())) {
            setTextView(R.id.txtDiaryTitle, data.get("diaryTitle"), headView);
        }
        ImageView imgHead2 = headView.findViewById(R.id.imgHead2);
        loaderUserHead.displayImage(getCurrentUser().getUserImg(), imgHead2);
        setTextView(R.id.txtCreateTime, ToolUtil.getTime("yyyy-MM-dd HH:mm", data.get("createTime")), headView);

        dp15 = ToolUtil.dip2px(this, 15);
        // Content width is the screen width minus 15dp on each side; if 15dp is 45px, a 1080px
        // screen gives 990.
        screenWidth = ToolUtil.getScreentWidth(this) - (dp15 * 2);


        // productVo is a JSON string; a missing or empty object leaves the product card hidden and
        // skips initProductHead.
        Map<String, String> product = ToolUtil.jsonToMap(data.get("productVo"));

        if (product != null && product.size() > 0) {

            // The same product map is tagged on the inquiry and product views, where toZiXun and
            // toProductInfo read it back.
            headView.findViewById(R.id.contentZiXun).setTag(product);

            headView.findViewById(R.id.contentProduct).setTag(product);
            headView.findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);

            setTextView(R.id.txtProductTitle, product.get("title"), headView);

            setTextView(R.id.txtOrgName, product.get("askUserName") + " | " + product.get("organName"), headView);
            setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(product.get("price")), headView);

            ImageView imgPic = headView.findViewById(R.id.imgLogo);

            loaderSportUser.displayImage(product.get("logo"), imgPic);
            // A product with a sportUserId replaces the organisation line with its service time
            // per session and shows the ask user's name separately.
            if (ToolUtil.stringNotNull(product.get("sportUserId"))) {
                setTextView(R.id.txtOrgName, ToolUtil.getTimeNameByS(product.get("serviceTime")) + "/次", headView);

                setTextView(R.id.txtSportUserName,product.get("askUserName"),headView);
            }
        initProductHead();
        }


        //如果有话题关联
        if (ToolUtil.stringNotNull(data.get("topicTitle"))) {
            headView.findViewById(R.id.contentHuati).setVisibility(View.VISIBLE);

            setTextView(R.id.txtTopicTitle, "#" + data.get("topicTitle") + "#", headView);
        }

        refreshView();
    }

    /**
     * Opens the profile of the dynamic's author, read from data at click time.
     */
    public void toUserDefaultPage(View v) {
        UserDefaultPageActivity.start(LongGraphicInfoNewActivity.this, data.get("userId"));
    }
    /**
     * Routes by the tagged product: a sport user goes to that user's shop, productType 2 goes to
     * the product activity page, anything else to the goods page.
     */
    public void toProductInfo(View v) {
        Map<String, String> data = (Map<String, String>) v.getTag();
        Product product = new Product(data);
        if (ToolUtil.stringNotNull(product.getSportUserId())) {
            OrgSportUserShopInfoActivity.start(LongGraphicInfoNewActivity.this, product.getSportUserId());
        } else {
            if (product.getProductType() == 2) {
                ProductActivityInfoActivity.start(LongGraphicInfoNewActivity.this, product.getProductId(), data);
            } else {
                OrgGoodsInfoActivity.start(LongGraphicInfoNewActivity.this, product.getProductId(), product.toMap());
            }
        }
    }
    /**
     * A product with a sportUserId fetches that sport user and opens a private chat with them;
     * otherwise it fetches the counselor's details and chats with counselorId. Each success is
     * then recorded through ZiXunUtil with a different type code.
     */
    public void toZiXun(View v) {
        final Map<String, String> data = (Map<String, String>) v.getTag();
        final Product product = new Product(data);
        if (ToolUtil.stringNotNull(product.getSportUserId())) {
            Map<String, String> params = new HashMap<>();
            params.put("sportUserId", product.getSportUserId());
            params.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiSportUser/selectSportUserInfo", params, new OnHttpResultListener("正在获取达人信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {

                        SportUser sportUserVo = new SportUser(result.getMapList());

                        RongIM.getInstance().startPrivateChat(LongGraphicInfoNewActivity.this, sportUserVo.getUserId(), sportUserVo.getRealName());

                        ZiXunUtil.insert(sportUserVo.getSportUserId(), "3");
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> params = new HashMap<>();

            params.put("counselorId", product.getCounselorId());
            params.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiCounselor/getCounselorDetails", params, new OnHttpResultListener("正在获取顾问信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        RongIM.getInstance().startPrivateChat(LongGraphicInfoNewActivity.this, product.getCounselorId(), result.getMapList().get("counselorName"));
                        ZiXunUtil.insert(product.getCounselorId(), "2");
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Binds the author block inside headView: avatar click to the profile, nickname, follow
     * buttons and a school line built from createTime and isGraduation.
     */
    private void initProductHead() {
        ImageView imgHead = headView.findViewById(R.id.imgHead);
        imgHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserDefaultPageActivity.start(LongGraphicInfoNewActivity.this, data.get("userId"));
            }
        });
        setTextView(R.id.txtNickName, data.get("userNickName"),headView);
        loaderUserHead.displayImage(data.get("userImg"), imgHead);

        // Both follow buttons call guanzhu, which decides from isFocus whether to follow or
        // unfollow, so only visibility differs between them.
        Button btnGuanZhuNo = headView.findViewById(R.id.btnGuanZhuNo);
        btnGuanZhuNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guanzhu(null);
            }
        });
        Button btnGuanZhuYes = headView.findViewById(R.id.btnGuanZhuYes);
        btnGuanZhuYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                guanzhu(null);
            }
        });
        btnGuanZhuYes.setVisibility(View.GONE);
        btnGuanZhuNo.setVisibility(View.GONE);

        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {
            btnGuanZhuYes.setVisibility(View.VISIBLE);
        } else {
            btnGuanZhuNo.setVisibility(View.VISIBLE);
        }

        // Each part of the line is optional: an unparsable createTime is skipped, and isGraduation
        // 1, 2 or 3 picks a different prefix before schoolName, value 3 only when schoolName is
        // set.
        String text = "";
        try {
            text += ToolUtil.timeToStr(Long.parseLong(data.get("createTime")));
        } catch (Exception ex) {
        }

        if (data.get("isGraduation") != null && data.get("isGraduation").equals("1")) {
            try {
                text += "   毕业于" + data.get("schoolName");
            } catch (Exception ex) {
            }
        } else if (data.get("isGraduation") != null && data.get("isGraduation").equals("2")) {
            try {
                text += "   来自于" + data.get("schoolName");
            } catch (Exception ex) {
            }
        } else if (data.get("isGraduation") != null && data.get("isGraduation").equals("3")) {
            if (ToolUtil.stringNotNull(data.get("schoolName"))) {
                try {
                    text += "   想要去" + data.get("schoolName");
                } catch (Exception ex) {
                }
            }
        }

        setTextView(R.id.txtSchoolName, text,headView);
    }
    /**
     * Unfollows when isFocus is "1", otherwise follows; on success isFocus flips in data and
     * initView redraws both button sets.
     */
    public void guanzhu(View v) {

        if (ToolUtil.stringNotNull(data.get("isFocus")) && data.get("isFocus").equals("1")) {

            Map<String, String> params = new HashMap<>();

            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiFocusFan/cancelFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("取消关注成功");
                        data.put("isFocus", "0");
                        initView();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {

            Map<String, String> params = new HashMap<>();

            params.put("ffUserId", data.get("userId"));
            params.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        data.put("isFocus", "1");
                        initView();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }
    /**
     * Redraws the praise and collect icons and the praise, comment and collect counts from data;
     * icons treat only "1" as active.
     */
    private void refreshView() {
        ImageView imgZan2 = findViewById(R.id.imgZan2);
        if (ToolUtil.stringNotNull(data.get("isPraise")) && data.get("isPraise").equals("1")) {
            imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else {
            imgZan2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }

        ImageView imgFav = findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")) {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
        } else {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
        }

        setTextView(R.id.txtPraiseCount, data.get("praiseCount"));
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        setTextView(R.id.txtCommentsCountTip, "共" + data.get("commentsCount") + "条评论", headView);
        setTextView(R.id.txtCollectCount, data.get("collectCount"));


    }

    /**
     * Overrides the base paging hook and fetches one page of recommended dynamics synchronously,
     * with pageNum one-based as in loadPing. The page list is parsed from dynamicVos; an ssTopic
     * object, when present, is marked isTopic "true" and appended at the end. Any exception yields
     * an empty list.
     */
    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (pageIndex + 1) + "");
            params.put("userId", getCurrentUserId());
            params.put("stId", stId);
            ActionResult result = HttpUtil.doPost("apiDynamic/findDynamicRecommend", params);

            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            // The result list is replaced by the parsed dynamicVos, so later steps work on this
            // parsed list.
            result.setResultList(ToolUtil.jsonToList(result.getMapList().get("dynamicVos")));

            Map<String, String> ssTopic = ToolUtil.jsonToMap(result.getMapList().get("ssTopic"));
            if (ssTopic != null && ssTopic.size() > 0) {
                ssTopic.put("isTopic", "true");
                result.getResultList().add(ssTopic);
            }

            for (Map<String, String> item : result.getResultList()) {
                List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(item.get("atUserVoList"));

                // Unlike loadPing, atUserIds is set only when the item has mentions, and is then
                // the comma-joined ids without the trailing comma.
                if (atUserVoList != null && atUserVoList.size() > 0) {
                    String ids = "";
                    for (int i = 0; i < atUserVoList.size(); i++) {
                        atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                        ids += atUserVoList.get(i).get("userId") + ",";
                    }
                    item.put("atUserIds", ids.substring(0, ids.length() - 1));
                }
            }

            return result.getResultList();
        } catch (
                Exception ex) {
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }
}
