/*
 * Shows a scrollable feed of user posts with a "hot topics" pager as the list header, and handles
 * likes, follows, comments, sharing and video autoplay for each post. onCreate builds the views,
 * the image loaders and a SimpleAdapter whose getView binds each post map; SmartLoadMoreView
 * drives paging by calling getData, which fetches one page and fills the shared side maps pingList
 * and atUserNames before rows are bound. Click handlers write results back into the bound row map
 * and call notifyDataSetChanged, so dataList is the single source the rows render from. A separate
 * request fills hotList once and builds the header pager from it.
 */
package com.lorrorix.kingsuper.activity.defaultPageView;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.CustViewPager;
import com.lorrorix.kingsuper.view.CustViewPagerNav;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Feed view hosted by a BaseActivity; lifecycle hooks (onCreate, onResume, onRefresh,
 * onActivityResult) are overridden from BaseView.
 */
public class ZuiXinView extends BaseView{

    /**
     * Row data in list order; the adapter and SmartLoadMoreView share this same list instance, so
     * pages are appended to it.
     */
    List<Map<String,String>> dataList = new ArrayList<>();
    /**
     * Preview comments per post, keyed by smdId; getData writes it from loader calls while getView
     * reads it, hence the synchronized wrapper.
     */
    Map<String,List<Map<String,String>>> pingList = Collections.synchronizedMap(new HashMap<String,List<Map<String,String>>>());
    CustListView listView;
    SimpleAdapter adapter;
    /**
     * Three loaders, each with its own placeholder drawable: avatars (created with true), post
     * images, and video covers.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    SmartLoadMoreView loadMoreView;
    BaseActivity baseActivity;
    UserInfo userInfo;
    User user;
    /**
     * Hot-topic entries from the hotDynamicHome request; only the first eight are read by
     * initRemenHuaTi.
     */
    List<Map<String,String>> hotList = new ArrayList<>();
    View headView = null;
    CustViewPagerNav viewPagerNav;
    /**
     * Filled in onCreate; screenWidth sizes the square video player and dp10 is its bottom margin
     * in pixels.
     */
    int screenWidth = 0;
    int dp10 = 0;
    private SmartRefreshLayout refreshLayout;

    /**
     * Latest values from onScroll; autoPlayVideo reads visibleCount to know how many list children
     * to scan.
     */
    int firstVisible = 0;
    int visibleCount = 0;
    int totalCount = 0;

    /**
     * smdVideo paths gathered by getData.
     */
    List<String> videoPathList = new ArrayList<>();

    /**
     * Maps an @-mentioned user id to their nickname, gathered by getData and read in getView to
     * build mention links.
     */
    Map<String,String> atUserNames = Collections.synchronizedMap(new HashMap<String,String>());

    /**
     * Casts the context to BaseActivity; loaders, intents, dialogs and screen size all go through
     * baseActivity.
     */
    public ZuiXinView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public ZuiXinView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ZuiXinView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Order matters here: the layout is inflated before findViewById is used, the adapter is built
     * before SmartLoadMoreView receives it, and loadMoreView is assigned before any refresh
     * callback can fire.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity,10);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        // Inflates the list layout directly into this view (attachToRoot), so listView and
        // refreshLayout are found on this.
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_zuixin_list,this);

        // Header is inflated without a parent; it becomes a child only through addHeaderView
        // below.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_zuixin_list_head_view,null);

        viewPagerNav = (CustViewPagerNav)headView.findViewById(R.id.viewPagerNav);

        viewPagerNav.setIndex(0,0);

        listView = (CustListView)findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Pull-to-refresh delegates to loadMoreView.reload, the same path onRefresh uses.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(baseActivity,R.drawable.default_image_01,false);
        loaderVideo = new AsyncLoader(baseActivity,R.drawable.bg_video3,false);
        // The SimpleAdapter only maps userNickName to txtNickName automatically; every other field
        // is bound by hand in getView.
        adapter =  new SimpleAdapter(baseActivity,dataList,R.layout.app_default_page_zuixin_list_render,new String[]{"userNickName"},new int[]{R.id.txtNickName}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // position here is relative to dataList, not to the ListView, because the header
                // row is handled outside this adapter.
                final Map<String,String> map = dataList.get(position);
                TextView txtContent = (TextView)view.findViewById(R.id.txtContent);

                String content = map.get("smdContent");

                // atUserIds is the comma-joined id list built in getData; each id becomes an
                // @-link appended after the text, e.g. "7,9" yields two anchors with the nicknames
                // stored for ids 7 and 9.
                if(ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    String[] users = map.get("atUserIds").split(",");
                    for (int i = 0; i < users.length; i++) {
                        // Both the id and the nickname are HTML-escaped before being placed inside
                        // the anchor markup.
                        content += "<a href='http://userInfo?userId=" + TextUtils.htmlEncode(users[i]) + "'>@" + TextUtils.htmlEncode(String.valueOf(atUserNames.get(users[i]))) + "</a>";
                    }
                }

                // The content is handed over as HTML with links, so the appended anchors render as
                // clickable mentions.
                ToolUtil.setTextViewLinkAndImage(txtContent, content);

                txtContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });

                // createTime must be a numeric millisecond string; a non-numeric value throws from
                // Long.parseLong and the row fails to bind.
                String showTime = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                // isGraduation "1" or "2" always appends the school with its own prefix; "3"
                // appends only when schoolName is non-empty; any other value leaves only the time.
                if(map.get("isGraduation")!=null && map.get("isGraduation").equals("1"))
                    showTime = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")))+"   毕业于"+map.get("schoolName");
                else if(map.get("isGraduation")!=null && map.get("isGraduation").equals("2"))
                    showTime = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")))+"   来自于"+map.get("schoolName");
                else if(map.get("isGraduation")!=null && map.get("isGraduation").equals("3")) {
                    if(ToolUtil.stringNotNull(map.get("schoolName")))
                        showTime = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")))+"   想要去"+map.get("schoolName");
                }

                setTextView(R.id.txtSchoolName,showTime,view);

                setTextView(R.id.txtLocation,map.get("address"),view);

                // Hides the first two children of the location row when the text is empty;
                // INVISIBLE keeps their space so the row height stays the same.
                if(ToolUtil.stringIsNull(getTextView(R.id.txtLocation,view).getText().toString())) {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }

                // The topic row is toggled on its parent so recycled rows that had a topic do not
                // keep showing it.
                if(ToolUtil.stringNotNull(map.get("topicTitle"))) {
                    ((View)view.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);

                    setTextView(R.id.txtTopicTitle,"#" + map.get("topicTitle") + "#",view);
                    view.findViewById(R.id.txtTopicTitle).setClickable(true);
                    view.findViewById(R.id.txtTopicTitle).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(baseActivity,TopicPageActivity.class);
                            intent.putExtra("topicTitle",map.get("topicTitle"));
                            startActivity(intent);
                        }
                    });
                } else {
                    ((View)view.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }

                ImageView imgHead = (ImageView)view.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity,map.get("userId"));
                    }
                });
                // imgHead2 always shows the signed-in user's avatar, unlike imgHead which shows
                // the post author's.
                ImageView imgHead2 = (ImageView)view.findViewById(R.id.imgHead2);
                loaderUserHead.displayImage(map.get("userImg"),imgHead);
                loaderUserHead.displayImage(getCurrentUser().getUserImg(),imgHead2);

                // Every bind replaces the click listener, so the closure always refers to the
                // current position and map.
                Button button = (Button)view.findViewById(R.id.btnGuanZhu);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(position,map.get("userId"));
                    }
                });

                // Followed posts get a non-clickable gray "followed" button; all others a
                // clickable blue one.
                if(ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
                    button.setClickable(false);
                    button.setText("已关注");
                    button.setTextColor(getResources().getColor(R.color.gray_text));
                } else {
                    button.setClickable(true);
                    button.setText("+关注");
                    button.setTextColor(getResources().getColor(R.color.blue_text));
                }

                // smdImgs is a comma-separated list of image paths; the container starts hidden
                // and is shown only if that list is non-empty.
                String imgs = map.get("smdImgs");
                ImageContainer imageContainer = (ImageContainer)view.findViewById(R.id.imageContainer);
                imageContainer.setVisibility(View.GONE);
                if(imgs!=null && imgs.length()>0) {
                    imageContainer.setVisibility(View.VISIBLE);
                }
                // Long-graphic posts clear smdVideo in the shared map, which forces the image
                // container and keeps the video branch below from running for them.
                if(ToolUtil.stringNotNull(map.get("smdType")) && (
                        map.get("smdType").equals("5")
                                || map.get("smdType").equals("6"))) {//长图类型
                    map.put("smdVideo","");
                    imageContainer.setVisibility(View.VISIBLE);
                }
                if(imageContainer.getVisibility()==View.VISIBLE) {
                    imageContainer.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int index) {
                            toDetail(map);
                        }
                    });
                    // Null imgs becomes an empty string before splitting, e.g. "a.jpg,b.jpg" gives
                    // two entries and null gives one empty entry.
                    imageContainer.refresh(loaderImage,(imgs==null ? "" : imgs).split(","),map);
                }


                // The video player is reset on every bind (hidden, resized, listener replaced) so
                // a recycled row never keeps a previous post's video.
                JCView contentVideo = (JCView)view.findViewById(R.id.contentVideo);
                contentVideo.setDiaryTip(map);
                // Square player: screenWidth by screenWidth pixels, with a 10dp bottom margin.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,screenWidth);
                params.bottomMargin = dp10;
                contentVideo.setLayoutParams(params);
                contentVideo.setVisibility(View.GONE);
                contentVideo.setClickable(true);
                contentVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                // A video takes priority over images: when smdVideo is set the image container is
                // hidden even if smdImgs exists.
                if(ToolUtil.stringNotNull(map.get("smdVideo"))) {
                    imageContainer.setVisibility(View.GONE);
                    contentVideo.setVisibility(View.VISIBLE);
                    contentVideo.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("smdVideo"), "");
                    // The cover comes from diaryDetails first; if none is found, the first entry
                    // of smdImgs is used as the thumbnail.
                    String cover = ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails"));
                    if(ToolUtil.stringNotNull(cover))
                        loaderVideo.displayImage(cover, contentVideo.thumbImageView);
                    else
                        loaderVideo.displayImage((imgs==null ? "" : imgs).split(",")[0], contentVideo.thumbImageView);
                }

                setTextView(R.id.txtPraiseCount,map.get("praiseCount"),view);
                setTextView(R.id.txtCommentsCount,map.get("commentsCount"),view);
                setTextView(R.id.txtForwardCount,map.get("forwardCount"),view);
                LinearLayout pingLun = (LinearLayout)view.findViewById(R.id.contentPingLun);
                // Preview comments come from pingList, filled in getData and appended to by
                // showPing.
                List<Map<String,String>> ping = pingList.get(map.get("smdId"));
                if(ping!=null && ping.size()>0) {
                    pingLun.setVisibility(View.VISIBLE);

                    // Each comment fills the child at the same index; comments beyond the last
                    // child are not shown. All
                    // LinearLayout rows are hidden first because recycled rows may still show a
                    // longer list from an earlier item.
                    for(int i=0;i<pingLun.getChildCount();i++) {
                        if(pingLun.getChildAt(i) instanceof LinearLayout)
                            pingLun.getChildAt(i).setVisibility(View.GONE);
                    }

                    // Stops at the first missing child, so at most getChildCount comments are
                    // written.
                    for(int i=0;i<ping.size();i++) {
                        View pingView = pingLun.getChildAt(i);
                        if(pingView==null)
                            break;
                        Map<String,String> pingItem = ping.get(i);
                        // The full-width colon is appended to the commenter's nickname as a label
                        // separator.
                        setTextView(R.id.txtNickName,pingItem.get("userNickName")+"：",pingView);
                        setTextView(R.id.txtComment,pingItem.get("comment"),pingView);
                        pingView.setVisibility(View.VISIBLE);
                    }

                } else {
                    pingLun.setVisibility(View.GONE);
                }

                // Both comment entry points open the same input dialog for this post.
                view.findViewById(R.id.contentPing2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });

                view.findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });

                ImageView imgZan = (ImageView)view.findViewById(R.id.imgZan);

                // isPraise is compared as "1"; any other value shows the unpressed icon.
                if(map.get("isPraise").equals("1"))
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                else
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));

                // After a share completes, the callback refreshes the whole list through
                // loadMoreView.
                view.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData = new ShareData();
                        shareData.dynamic = map;
                        new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String tip) {
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });

                // The current isPraise is sent to ZanUtil, which decides like or unlike; on
                // success the local state flips to match.
                view.findViewById(R.id.contentZan).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if(isSuccess) {
                                    if(map.get("isPraise").equals("1")) {
                                        // Writes go to the item that was bound to this row.
                                        map.put("isPraise","0");
                                        try {
                                            // Updates the count locally instead of reloading, e.g.
                                            // "12" becomes "11" here or "13" below; a non-numeric
                                            // count is left unchanged.
                                            map.put("praiseCount",Integer.parseInt(map.get("praiseCount"))-1+"");
                                        } catch (Exception e) {}
                                    } else {
                                        map.put("isPraise","1");
                                        try {
                                            map.put("praiseCount",Integer.parseInt(map.get("praiseCount"))+1+"");
                                        } catch (Exception e) {}
                                    }
                                    // Rebinding all rows redraws the icon and count from the
                                    // updated map.
                                    adapter.notifyDataSetChanged();
                                } else
                                    showToast("操作失败");
                            }
                        });
                    }
                });

                // Tapping anywhere else on the row opens the same detail screen as the content
                // text.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });

                return view;
            }
        };
        // The header sits above the feed rows and holds the hot-topic pager and its indicator.
        listView.addHeaderView(headView);

        // SmartLoadMoreView receives the same adapter and dataList, and calls back into getData to
        // load each page.
        loadMoreView =  new SmartLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);

        // Autoplay is evaluated only when scrolling stops (idle), not on every scroll frame.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    autoPlayVideo(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }

        });

        // Independent of paging: one request on create fills hotList and, on success, builds the
        // header pager.
        Map<String,String> params = new HashMap<>();
        params.put("userId",getCurrentUserId());
        HttpUtil.doPost("apiMyDynamic/hotDynamicHome",params,new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                hotList.clear();
                if(result.isSuccess()) {
                    hotList.addAll(ToolUtil.jsonToList(result.getMapList().get("hotList")));
                    initRemenHuaTi();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Chooses the detail screen by smdType first (5 or 6, then 4), then by smdVideo, and falls
     * back to the article screen.
     */
    private void toDetail(Map<String,String> map) {
        if(ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5")||map.get("smdType").equals("6"))) {//长图类型
            Intent intent = new Intent(baseActivity,LongGraphicInfoNewActivity.class);
            // Every key of the post map is copied as a string extra, so the target screen receives
            // the whole row.
            for(String key : map.keySet())
                intent.putExtra(key,map.get(key));
            // Request code 100 is used for every detail screen; onActivityResult checks only the
            // result code.
            startActivityForResult(intent,100);
        } else if(ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {//日记类型
            Intent intent = new Intent(baseActivity,DiaryDetailActivity.class);
            for(String key : map.keySet())
                intent.putExtra(key,map.get(key));
            startActivityForResult(intent,100);
        } else if(ToolUtil.stringNotNull(map.get("smdVideo"))) {
            // Video posts open a preview dialog instead of an activity, so no result comes back
            // from them.
            ArticleVideoPreviewDialog.start(baseActivity,map);
        } else {
            Intent intent = new Intent(baseActivity,ArticleInfoActivity.class);
            for(String key : map.keySet())
                intent.putExtra(key,map.get(key));
            startActivityForResult(intent,100);
        }

    }

    /**
     * Plays the first visible video whose top edge lies in a vertical band of the screen, or stops
     * all videos if none does.
     */
    private void autoPlayVideo(AbsListView view) {
        int screentHeight = ToolUtil.getScreentHeight(baseActivity);
        // Band limits use integer division, e.g. height 1920 gives yStart 240 and yEnd (1920/7)*5
        // = 274*5 = 1370.
        int yStart = screentHeight/8;
        int yEnd = (screentHeight/7)*5;
        // Scans child views, which include the header when it is visible, and skips rows whose
        // player is hidden.
        for(int i=0;i<visibleCount;i++) {
            if(view!=null && view.getChildAt(i)!=null && view.getChildAt(i).findViewById(R.id.contentVideo)!=null && view.getChildAt(i).findViewById(R.id.contentVideo).getVisibility()==VISIBLE) {
                JCView contentVideo = (JCView)view.getChildAt(i).findViewById(R.id.contentVideo);
                int[] location = new int[2];
                contentVideo.getLocationOnScreen(location);
                // Compares the player's top Y on screen, so a tall video counts as in the band
                // only by where it starts.
                if(location[1]>yStart && location[1]<yEnd) {
                    // The start button is clicked only when state is 0 or 7; in other states the
                    // player is left as it is.
                    if(contentVideo.state == 0 || contentVideo.state == 7) {
                        contentVideo.startButton.performClick();
                    }
                    // Returns on the first player inside the band even if it is already playing,
                    // so releaseAllVideos is skipped.
                    return;
                }
            }
        }
        JCView.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-runs autoplay on resume using the last recorded visibleCount.
        autoPlayVideo(listView);
    }

    @Override
    public void onRefresh() {
        // Same reload path as pull-to-refresh.
        loadMoreView.reload();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any screen that returns RESULT_CODE_REFRESH_LIST causes a list refresh, whatever the
        // request code.
        if(resultCode==ArticleInfoActivity.RESULT_CODE_REFRESH_LIST) {//刷新动态列表
            loadMoreView.refresh();
        }
    }

    /**
     * Opens the comment input for one post and, on a result, updates that post's preview and count
     * in place.
     */
    private void showPing(final Map<String,String> map) {
        new PingInputView(baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String comment, Map<String, String> item) {
                // Appends the new comment under the signed-in user's nickname to the list getData
                // stored for this smdId.
                pingList.get(map.get("smdId"))
                        .add(ToolUtil.createMap(new String[]{"userNickName", "comment"}, new String[]{user.getUserNickName(), comment}));
                try {
                    // Bumps commentsCount locally, e.g. "4" becomes "5"; a non-numeric value is
                    // left as is.
                    map.put("commentsCount",(Integer.parseInt(map.get("commentsCount"))+1)+"");
                } catch (Exception e) {}
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * 热门话题
     * */
    private void initRemenHuaTi() {

        // Splits hotList into pages of four: entries 0–3 on the first page and 4–7 on an optional
        // second page.
        CustViewPager viewPager = (CustViewPager) headView.findViewById(R.id.viewPager);
        List<BaseView> list = new ArrayList<>();

        Map<String,String> map1 = null;
        Map<String,String> map2 = null;
        Map<String,String> map3 = null;
        Map<String,String> map4 = null;
        Map<String,String> map5 = null;
        Map<String,String> map6 = null;
        Map<String,String> map7 = null;
        Map<String,String> map8 = null;

        // Each read is guarded on its own, so missing entries stay null, e.g. with six topics map7
        // and map8 are null.
        try {
            map1 = hotList.get(0);
        } catch (Exception e) {}
        try {
            map2 = hotList.get(1);
        } catch (Exception e) {}
        try {
            map3 = hotList.get(2);
        } catch (Exception e) {}
        try {
            map4 = hotList.get(3);
        } catch (Exception e) {}
        try {
            map5 = hotList.get(4);
        } catch (Exception e) {}
        try {
            map6 = hotList.get(5);
        } catch (Exception e) {}
        try {
            map7 = hotList.get(6);
        } catch (Exception e) {}
        try {
            map8 = hotList.get(7);
        } catch (Exception e) {}

        // The first page is always added, even when hotList is empty and all four maps are null.
        list.add(new ZuiXinHeadItemView(getContext()).setData(map1,map2,map3,map4));

        // A second page exists only if a fifth topic exists.
        if(map5!=null) {
            list.add(new ZuiXinHeadItemView(getContext()).setData(map5,map6,map7,map8));

            // Two pages use a 140dp pager and one page uses 75dp.
            viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(getContext(),140)));
        } else {
            viewPager.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(getContext(),75)));
        }

        // Page changes move the indicator to the selected page.
        viewPager.init(list, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                viewPagerNav.setIndex(position,2);
            }
        });

        viewPagerNav.setIndex(0,2);

    }

    /**
     * 关注
     * */
    private void guanzhu(final int position, String ffUserId) {
        Map<String,String> params = new HashMap<>();
        params.put("ffUserId",ffUserId);
        params.put("userId",getCurrentUserId());
        // The row map is captured before the request, so the result updates that object even if
        // dataList changes meanwhile.
        final Map<String,String> item = dataList.get(position);
        HttpUtil.doPost("apiFocusFan/saveFocusFan",params,new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()) {
                    showToast("关注成功");
                    // Marks the item that was at the bound position when the follow was requested,
                    // then rebinds so the button changes.
                    item.put("isFocus","1");
                    adapter.notifyDataSetChanged();
                } else
                    showToast(result.getMessage());
            }
        });
    }

    /**
     * Called by SmartLoadMoreView with a zero-based page; fetches one page and prepares side data
     * before the rows are bound.
     */
    @Override
    public List getData(int currentPage) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // Server pages are one-based: currentPage 0 requests pageNum "1".
            params.put("pageNum", (currentPage + 1) + "");
            params.put("type", "1");
            params.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiMyDynamic/dynamicHome", params);
            // On the first page, the data count is set to 999999.
            if (currentPage == 0)
                loadMoreView.setDataCount(999999);
            if(result.getResultList()!=null && result.getResultList().size()>0) {
                // Each item feeds three side structures: the video path list, pingList by smdId,
                // and atUserNames by user id.
                for(Map<String,String> item : result.getResultList()) {
                    if(ToolUtil.stringNotNull(item.get("smdVideo")))
                        videoPathList.add(item.get("smdVideo"));
                    // Overwrites any earlier preview list for the same smdId, so a reload resets
                    // locally added comments.
                    pingList.put(item.get("smdId"), ToolUtil.jsonToList(item.get("commentList")));
                    List<Map<String,String>> atUsers = ToolUtil.jsonToList(item.get("atUserVoList"));
                    String atUserIds = "";
                    if (atUsers != null && atUsers.size() > 0) {
                        for(int i=0;i<atUsers.size();i++) {
                            atUserNames.put(atUsers.get(i).get("userId"),atUsers.get(i).get("userNickName"));
                            // Builds "id," for each mention, e.g. users 7 and 9 give "7,9,", and
                            // the trailing comma is then removed.
                            atUserIds += atUsers.get(i).get("userId")+",";
                        }
                        atUserIds = atUserIds.substring(0,atUserIds.length()-1);
                    }
                    // Items without mentions get an empty string, which getView skips.
                    item.put("atUserIds",atUserIds);
                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
