/*
 * Shows a paged feed of posts fetched from the server, each with text, images or a video, a topic,
 * a location, counts and some of its comments, and lets the user like, comment on, share or open
 * each post. onCreate builds the layout, the image loaders, the adapter and a SmartLoadMoreView
 * that pages rows into dataList through getData. getData also fills two side maps, pingList
 * (comment rows by smdId) and atUserNames (nickname by user id), which getView reads when binding
 * each row. Likes and new comments change the bound row's map in place and call
 * notifyDataSetChanged rather than reloading. Scroll state recorded by the list listener drives
 * autoPlayVideo, which runs when scrolling stops and on resume. onCreate must run before the other
 * methods, since it creates listView, adapter and loadMoreView.
 */
package com.lorrorix.kingsuper.activity.defaultPageView;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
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
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GuanZhuView extends BaseVideoView {

    CustListView listView;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    SimpleAdapter adapter;
    /**
     * One map per post. The same list instance is passed to the SimpleAdapter and to loadMoreView,
     * so it must be changed in place and never reassigned.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Comment rows keyed by smdId. getData replaces the entry for each post it loads, showPing
     * appends to it, and getView reads it to fill the comment rows.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    BaseActivity baseActivity;
    UserInfo userInfo;
    User user;
    /**
     * Each loader has its own placeholder drawable: one for user heads, one for post images and
     * one for video covers.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    /**
     * Set once in onCreate. The video area is sized from screenWidth and spaced with dp10, which
     * holds 10dp in pixels.
     */
    int screenWidth = 0;

    int dp10 = 0;

    /**
     * Last values reported by onScroll. autoPlayVideo reads visibleCount to bound its walk over
     * the list's children.
     */
    int firstVisible = 0, visibleCount = 0, totalCount = 0;

    /**
     * Maps user id to nickname across every loaded page and is never cleared. A later page's
     * nickname for the same id replaces the earlier one.
     */
    Map<String, String> atUserNames = new HashMap<>();

    /**
     * The context is cast to BaseActivity, so it must be one. baseActivity is then used for
     * loaders, intents, dialogs and screen sizes.
     */
    public GuanZhuView(Context context) {
        super(context);
        this.baseActivity = (BaseActivity) context;
    }

    public GuanZhuView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GuanZhuView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    /**
     * Loaders and the adapter are built before loadMoreView because it is given the adapter. The
     * refresh listener can refer to loadMoreView before it is assigned because the listener only
     * runs later, on a pull.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        // Inflating into this view must come before the findViewById calls below, which look up
        // ids in that layout.
        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_guanzhu_list, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // SimpleAdapter binds only userNickName to txtNickName. getView binds everything else by
        // hand. Rows are recycled views, so each branch below sets visibility both ways rather
        // than relying on the layout's defaults.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_guanzhu_list_render
                , new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
                String content = map.get("smdContent");
                // atUserIds is the comma list built in getData. Each id adds an HTML anchor with
                // the id in its query and "@" plus the name from atUserNames. For example, "7,9"
                // appends two anchors after the post text.
                if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    String[] splits = map.get("atUserIds").split(",");
                    for (int i = 0; i < splits.length; i++) {
                        content += "<a href='http://userInfo?userId=" + splits[i] + "'>@" + atUserNames.get(splits[i]) + "</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);

                txtContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                String school = "";
                // isGraduation "1", "2" or "3" adds a different label and schoolName after the
                // formatted createTime. "3" needs a non-empty schoolName. Any other case shows the
                // time alone. createTime must parse as a long.
                if (map.get("isGraduation")!=null && map.get("isGraduation").equals("1")) {
                    school = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   毕业于" + map.get("schoolName");
                } else if (map.get("isGraduation")!=null && map.get("isGraduation").equals("2")) {
                    school = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   来自于" + map.get("schoolName");
                } else if (map.get("isGraduation")!=null && map.get("isGraduation").equals("3") && ToolUtil.stringNotNull(map.get("schoolName"))) {
                    school = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   想要去" + map.get("schoolName");
                } else {
                    school = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                }
                setTextView(R.id.txtSchoolName, school, view);
                setTextView(R.id.txtLocation, map.get("address"), view);
                // With no address, the first two children of the location's parent are made
                // INVISIBLE rather than GONE, so they keep their space in the row.
                if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation, view).getText().toString())) {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }

                // With a topic, its parent is shown with the title wrapped in "#". A tap opens
                // TopicPageActivity with the title as the "topicTitle" extra. Without a topic, the
                // parent is removed from the layout.
                if (ToolUtil.stringNotNull(map.get("topicTitle"))) {
                    ((View) view.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTopicTitle, "#" + map.get("topicTitle") + "#", view);
                    view.findViewById(R.id.txtTopicTitle).setClickable(true);
                    view.findViewById(R.id.txtTopicTitle).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                            intent.putExtra("topicTitle", map.get("topicTitle"));
                            startActivity(intent);
                        }
                    });
                } else {
                    ((View) view.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }

                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });
                ImageView imgHead2 = (ImageView) view.findViewById(R.id.imgHead2);
                // imgHead shows the poster's image and opens their page when tapped. imgHead2
                // always shows the current user's own image.
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                loaderUserHead.displayImage(getCurrentUser().getUserImg(), imgHead2);
                // The btnGuanZhu button is hidden in every row.
                view.findViewById(R.id.btnGuanZhu).setVisibility(View.INVISIBLE);


                // The image container starts hidden on every bind and is shown only when smdImgs
                // is non-empty.
                String smdImgs = map.get("smdImgs");
                ImageContainer container = (ImageContainer) view.findViewById(R.id.imageContainer);
                container.setVisibility(View.GONE);
                if (smdImgs != null && smdImgs.length() > 0) {
                    container.setVisibility(View.VISIBLE);
                }

                // For smdType "5" or "6" the container is shown even with no images. smdVideo is
                // blanked in the shared map, so these posts never reach the video branch below,
                // and the blank value is also what toDetail and later binds see.
                if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                    map.put("smdVideo", "");
                    container.setVisibility(View.VISIBLE);
                }

                if (container.getVisibility() == View.VISIBLE) {
                    container.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int selectedIndex) {
                            toDetail(map);
                        }
                    });
                    // A null smdImgs becomes "", which splits into one empty entry, so refresh
                    // always gets an array of at least one element.
                    container.refresh(loaderImage, (smdImgs == null ? "" : smdImgs).split(","), map);
                }
                final JCView contentVideo = (JCView) view.findViewById(R.id.contentVideo);
                contentVideo.setDiaryTip(map);
                // The video area is a square of screen width; for example, a 1080-pixel screen
                // gives 1080 by 1080 with a 10dp bottom margin. It starts hidden on every bind.
                LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                paras.bottomMargin = dp10;
                contentVideo.setLayoutParams(paras);
                contentVideo.setVisibility(View.GONE);

                contentVideo.setClickable(true);
                contentVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);

                    }
                });
                // A non-empty smdVideo replaces the image container with the player. The video URL
                // is SERVER_URL_SHOW_IMAGE with the value appended.
                if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                    container.setVisibility(View.GONE);
                    contentVideo.setVisibility(View.VISIBLE);
                    contentVideo.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("smdVideo"), "");
                    // The cover comes from diaryDetails when getVideoCoverBySmdContent finds one
                    // there. Otherwise it is the first entry of smdImgs, which is "" when smdImgs
                    // is null.
                    String videoCoverBySmdContent = ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails"));
                    if(ToolUtil.stringNotNull(videoCoverBySmdContent)){
                        loaderVideo.displayImage(videoCoverBySmdContent, contentVideo.thumbImageView);
                    }else {
                        loaderVideo.displayImage((smdImgs == null ? "" : smdImgs).split(",")[0], contentVideo.thumbImageView);
                    }
                }

                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), view);
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), view);
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), view);

                LinearLayout contentPingLun = (LinearLayout) view.findViewById(R.id.contentPingLun);
                // Comment rows come from pingList by this post's smdId. A missing or empty list
                // hides the whole comment block.
                List<Map<String, String>> mapList = pingList.get(map.get("smdId"));
                if (mapList != null && mapList.size() > 0) {
                    contentPingLun.setVisibility(View.VISIBLE);
                    // Every LinearLayout child is hidden first, then only the first mapList.size()
                    // children are filled and shown. Comments beyond the layout's child rows are
                    // not shown.
                    for (int i = 0; i < contentPingLun.getChildCount(); i++) {
                        if (contentPingLun.getChildAt(i) instanceof LinearLayout) {
                            contentPingLun.getChildAt(i).setVisibility(View.GONE);
                        }

                    }
                    for (int i = 0; i < mapList.size() && i < contentPingLun.getChildCount(); i++) {
                        View childAt = contentPingLun.getChildAt(i);
                        Map<String, String> string = mapList.get(i);
                        setTextView(R.id.txtNickName, string.get("userNickName") + "：", childAt);
                        setTextView(R.id.txtComment, string.get("comment"), childAt);
                        childAt.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentPingLun.setVisibility(View.GONE);
                }

                // contentPing and contentPing2 both open the same comment input for this post.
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
                ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);
                // "1" shows the pressed icon, and any other value shows the plain one. The like
                // handler below flips this value, and the next bind redraws the icon.
                if (map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                view.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData = new ShareData();
                        shareData.dynamic = map;
                        // Shares this post's map. When ShareView reports a refresh, the list is
                        // refreshed through loadMoreView.
                        new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String type) {
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });
                view.findViewById(R.id.contentZan).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toggle reads isPraise when the callback runs, after the request has
                        // finished, and flips it. "1" becomes "0" with the count minus one;
                        // anything else becomes "1" with the count plus one. A count that does not
                        // parse is left unchanged. The writes go to map, the item bound to this
                        // row.
                        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    if (map.get("isPraise").equals("1")) {
                                        map.put("isPraise", "0");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount"))-1));
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        map.put("isPraise", "1");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount"))+1));
                                        } catch (Exception e) {
                                        }
                                    }
                                    // Rebinding all rows makes the new icon and count appear,
                                    // since they are read from map in getView.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    // On failure nothing in map changes; only a toast is shown.
                                    showToast("操作失败");
                                }
                            }
                        });
                    }
                });
                // Tapping anywhere else on the row opens the same detail screen as the text,
                // images and video.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                return view;
            }
        };

        // loadMoreView is given this view, the list, the adapter and dataList, and is wired to the
        // same refresh layout the pull listener above uses.
        loadMoreView = new SmartLoadMoreView(GuanZhuView.this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Scroll state 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE, so autoplay is
                // checked only once scrolling stops.
                if (scrollState == 0) {
                    autoPlayVideo(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Only stored here. Acting on every scroll callback would run autoplay during a
                // fling.
                GuanZhuView.this.firstVisible = firstVisibleItem;
                GuanZhuView.this.visibleCount = visibleItemCount;
                GuanZhuView.this.totalCount = totalItemCount;
            }
        });

    }

    /**
     * The detail screen depends on smdType first and only then on smdVideo. "5" or "6" opens the
     * long graphic screen, "4" opens the diary screen, a non-empty smdVideo opens the video
     * preview dialog, and anything else opens the article screen. Screens started as activities
     * get every map entry as a string extra.
     */
    private void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            Set<String> strings = map.keySet();
            for (String str : strings) {
                intent.putExtra(str, map.get(str));
            }
            // Request code 100 is used for each activity started here. onActivityResult below
            // checks only the result code.
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
            Set<String> strings = map.keySet();
            for (String str : strings) {
                intent.putExtra(str, map.get(str));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(baseActivity, map);
        } else {
            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
            Set<String> strings = map.keySet();
            for (String str : strings) {
                intent.putExtra(str, map.get(str));
            }
            startActivityForResult(intent, 100);
        }
    }

    /**
     * The play band spans from one eighth of the screen height down to five sevenths of it. Only
     * rows whose video is visible are checked, in on-screen order.
     */
    private void autoPlayVideo(AbsListView view) {
        int screentHeight = ToolUtil.getScreentHeight(baseActivity);
        int startHeight = screentHeight / 8;
        // Integer division happens before the multiply. For example, a 1920-pixel screen gives
        // startHeight 240 and endHeight 274 * 5 = 1370.
        int endHeight = screentHeight / 7 * 5;
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.contentVideo) != null && view.getChildAt(i).findViewById(R.id.contentVideo).getVisibility() == View.VISIBLE) {
                JCView jcVideoPlayerStandard = (JCView) view.getChildAt(i).findViewById(R.id.contentVideo);
                int[] location = new int[2];
                jcVideoPlayerStandard.getLocationOnScreen(location);
                // The player's top edge must fall strictly inside the band. Index i counts the
                // ListView's children, which are the rows currently on screen.
                if (location[1] > startHeight && location[1] < endHeight) {
                    if (jcVideoPlayerStandard.state == 0 ||
                            jcVideoPlayerStandard.state == 7) {
                        jcVideoPlayerStandard.startButton.performClick();
                    }
                    // The first player found in the band stops the search whether or not it was
                    // started, so nothing is released in that case.
                    return;
                }
            }
        }
        // When no visible player sits in the band, every player is released.
        JCView.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Autoplay is rechecked on resume using the visibleCount from the last scroll callback.
        autoPlayVideo(listView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying RESULT_CODE_REFRESH_LIST refreshes the list, whichever screen
        // returned it.
        if (resultCode == ArticleInfoActivity.RESULT_CODE_REFRESH_LIST) {
            loadMoreView.refresh();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh request from outside does the same full reload as a pull on the list.
        loadMoreView.reload();
    }

    private void showPing(final Map<String, String> map) {
        new PingInputView(baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String comment, Map<String, String> data) {
                // The new comment is shown locally, under the nickname of the user cached in
                // onCreate, and added to this post's entry in pingList.
                Map<String, String> s = ToolUtil.createMap(new String[]{"userNickName", "comment"}, new String[]{user.getUserNickName(), comment});
                pingList.get(map.get("smdId")).add(s);
                try {
                    // commentsCount goes up by one. If it does not parse, it is left as it was and
                    // the comment is still added.
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    @Override
    public void notifyDataSet() {
        // The list and the contentNoResult view are swapped, so exactly one of them is visible:
        // the list when dataList has rows, the empty view otherwise.
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map map = new HashMap();
            {
                map.put("pageSize", SysConstant.PAGE_LIMIT);
                // pageIndex counts from zero and the server's pageNum from one, so page 0 is sent
                // as "1".
                map.put("pageNum", "" + (pageIndex + 1));
                map.put("type", "2");
                map.put("userId", getCurrentUserId());
            }
            ActionResult result = HttpUtil.doPost("apiMyDynamic/dynamicHome", map);
            if(pageIndex == 0){
                // The first page sets the data count on loadMoreView to a fixed value before any
                // rows are checked.
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> dynamicMap : result.getResultList()) {
                    // Each post's commentList JSON becomes its pingList entry. A post whose smdId
                    // repeats across pages replaces the earlier entry.
                    pingList.put(dynamicMap.get("smdId"), ToolUtil.jsonToList(dynamicMap.get("commentList")));
                    List<Map<String, String>> map1 = ToolUtil.jsonToList(dynamicMap.get("atUserVoList"));
                    String atUserIds = "";
                    if (map1 != null && map1.size() > 0) {
                        String atIds = "";
                        for (int i = 0; i < map1.size(); i++) {
                            // Each mentioned user's nickname goes into the shared atUserNames map,
                            // and their id is added to a comma list. For example, ids 7 and 9 give
                            // "7,9," before the trim.
                            atUserNames.put(map1.get(i).get("userId"), map1.get(i).get("userNickName"));
                            atIds += map1.get(i).get("userId") + ",";
                        }
                        // drop the trailing comma
                        atUserIds = atIds.substring(0, atIds.length() - 1);
                    }
                    // Every row gets atUserIds, set to "" when there are no mentions, so getView
                    // can test it without a null check.
                    dynamicMap.put("atUserIds", atUserIds);
                }
            }
            // The server's rows are returned after being changed in place. If anything throws,
            // including the request, the error is printed and an empty list is returned.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
