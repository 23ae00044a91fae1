/*
 * Shows the posts filed under one topic, named by the intent extras "topicTitle" and "topicId", in
 * two tabs. The first tab is a list of full post rows backed by dataList, adapter and
 * loadMoreView. The second is a grid of thumbnails backed by dataList2, adapter2 and
 * gridLoadMoreView. Each tab sits in its own SmartRefreshLayout. Two TopicPageHeadView headers
 * switch tabIndex, and getData uses tabIndex to choose which kind of post to request. getData also
 * fills the shared pingList and atUserNames maps that the list rows read. Praise, follow and
 * comment actions change a row's map in place and then redraw through
 * adapter.notifyDataSetChanged.
 */
package com.lorrorix.kingsuper.activity.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticleAddActivity;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.article.ArticleVideoPreviewDialog;
import com.lorrorix.kingsuper.activity.common.BaseVideoActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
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
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.HeaderGridView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartGridLoadMoreView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fields are shared by the two adapters, the header callbacks and the network callbacks.
 * onCreate must create the loaders, adapters and load views before the headers are initialised,
 * because init receives the load views.
 */
public class TopicPageActivity extends BaseVideoActivity {

    /**
     * Holds the list tab; gridView below holds the grid tab.
     */
    CustListView listView;
    HeaderGridView gridView;

    /**
     * One header per tab, built from different layouts. Both are refreshed with the same topic
     * record fetched in onCreate.
     */
    TopicPageHeadView topicPageHeadView1;
    TopicPageHeadView topicPageHeadView2;

    User user;
    /**
     * Each row map is shared with the click handlers created in getView, so changes such as
     * isPraise or isFocus show up on the next redraw.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    List<Map<String, String>> dataList2 = new ArrayList<>();
    UserInfo userInfo;
    /**
     * Maps smdId to the comment previews for that post. getData replaces the entry for each post
     * it loads, and showPing appends to it.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    SmartLoadMoreView loadMoreView;
    SmartGridLoadMoreView gridLoadMoreView;
    SimpleAdapter adapter;
    SimpleAdapter adapter2;
    /**
     * Three loaders, each with its own placeholder drawable: one for avatars, one for post images
     * and one for video covers.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    /**
     * Pixel size of 10dp, used for margins and for the grid cell size.
     */
    int dp10 = 0;
    int screenWidth = 0;
    private SmartRefreshLayout refreshLayout;
    private SmartRefreshLayout refreshLayout2;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_page);
        // Computed once here, because both adapters size their views from dp10 and screenWidth.
        dp10 = ToolUtil.dip2px(this, 10);
        screenWidth = ToolUtil.getScreentWidth(this);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        listView = (CustListView) this.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout);
        // Pull-to-refresh on the list tab reloads the list from its first page through
        // loadMoreView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
        // Only userNickName is bound by SimpleAdapter itself; getView binds every other view by
        // hand.
        adapter = new SimpleAdapter(this, dataList, R.layout.app_default_page_zuixin_list_render, new String[]{"userNickName",}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int index, View convertView,
                                ViewGroup parent) {
                View view = super.getView(index, convertView, parent);
                // The live element of dataList, not a copy, so handlers that write to map change
                // the row itself.
                final Map<String, String> map = dataList.get(index);

                TextView txtContent = (TextView) view.findViewById(R.id.txtContent);
               // Each mentioned user is appended to the content as an HTML anchor. The user id and
               // the name are HTML-escaped first. Names come from atUserNames; a missing name
               // becomes the text "null" through String.valueOf. With atUserIds "7,9", two anchors
               // are appended, for ids 7 and 9.
               String content=map.get("smdContent");
                if(ToolUtil.stringNotNull(map.get("atUserIds"))){
                    String[] atUserIds=map.get("atUserIds").split(",");
                    for(int i=0;i<atUserIds.length;i++){
                        content=content+"<a href='http://userInfo?userId="+TextUtils.htmlEncode(atUserIds[i])+"'>@"+TextUtils.htmlEncode(String.valueOf(atUserNames.get(atUserIds[i])))+"</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);

                // isGraduation selects a school suffix for the time text: "1" and "2" always add
                // schoolName with different labels. "3" adds it only when schoolName is non-empty.
                // Any other value, or a missing one, shows just the formatted createTime.
                String txtData = map.get("isGraduation") != null && map.get("isGraduation").equals("1") ? ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   毕业于" + map.get("schoolName") :
                        map.get("isGraduation") != null && map.get("isGraduation").equals("2") ? ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   来自于" + map.get("schoolName") :
                                (map.get("isGraduation") != null && map.get("isGraduation").equals("3")) && ToolUtil.stringNotNull(map.get("schoolName")) ? ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   想要去" + map.get("schoolName") : ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                setTextView(R.id.txtSchoolName, txtData, view);
                setTextView(R.id.txtLocation, map.get("address"), view);
                // When the location text is empty, the first two children of its parent are hidden
                // with INVISIBLE rather than GONE, so the row keeps its height. Both branches set
                // visibility because rows are recycled.
                if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation, view).getText().toString())) {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, view).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }
                setTextView(R.id.txtTopicTitle, map.get("topicTitle"), view);
                ImageView userImg = (ImageView) view.findViewById(R.id.imgHead);
                ImageView userImgMe = (ImageView) view.findViewById(R.id.imgHead2);
                loaderUserHead.displayImage(map.get("userImg"), userImg);
                // imgHead2 always shows the current user's avatar, not the poster's.
                loaderUserHead.displayImage(getCurrentUser().getUserImg(), userImgMe);

                Button btnGuanZhu = (Button) view.findViewById(R.id.btnGuanZhu);
                btnGuanZhu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // guanzhu receives the row position as it was when this row was bound.
                        guanzhu(index, map.get("userId"));
                    }
                });
                // A followed author gets a button that cannot be clicked, with grey text. Every
                // other row resets the button to clickable with blue text, which a recycled row
                // needs.
                if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
                    btnGuanZhu.setClickable(false);
                    btnGuanZhu.setText("已关注");
                    btnGuanZhu.setTextColor(TopicPageActivity.this.getResources().getColor(R.color.gray_text));
                } else {
                    btnGuanZhu.setClickable(true);
                    btnGuanZhu.setText("+关注");
                    btnGuanZhu.setTextColor(TopicPageActivity.this.getResources().getColor(R.color.blue_text));
                }
                // smdImgs is a comma-separated list of image paths; a missing value becomes the
                // empty string.
                String imgs = map.get("smdImgs") == null ? "" : map.get("smdImgs");
                final ImageContainer imageContainer = (ImageContainer) view.findViewById(R.id.imageContainer);
                // The container starts hidden on every bind so a recycled view never shows another
                // post's images.
                imageContainer.setVisibility(View.GONE);
                if (imgs != null && imgs.length() > 0) {
                    imageContainer.setVisibility(View.VISIBLE);

                }
                // For smdType "5" or "6", smdVideo is cleared in the shared map. That keeps the
                // video branch below from running, and these posts always show the image
                // container.
                if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                    map.put("smdVideo", "");
                    imageContainer.setVisibility(View.VISIBLE);
                }
                // Click and refresh are wired only when the container will be shown; any image tap
                // opens the post detail.
                if (imageContainer.getVisibility() == View.VISIBLE) {
                    imageContainer.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int index) {
                            toDetail(map);
                        }
                    });
                    // An empty imgs string splits into one empty element, so refresh always
                    // receives at least one entry.
                    imageContainer.refresh(loaderImage, imgs.split(","), map);
                }

                final JCView videoView = (JCView) view.findViewById(R.id.contentVideo);
                videoView.setDiaryTip(map);
                // The video view is a square as wide as the screen, with a 10dp bottom margin.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                layoutParams.bottomMargin = dp10;
                videoView.setLayoutParams(layoutParams);
                videoView.setVisibility(View.GONE);
                videoView.setClickable(true);
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                       toDetail(map);
                    }
                });
                // A post with a video hides the image container and shows the player instead. The
                // cover comes from diaryDetails when one can be found there; otherwise the first
                // image path is used.
                if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                    imageContainer.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // smdVideo is a server-relative path joined to the image server prefix.
                    videoView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("smdVideo"), "");
                    String videoCover = ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails"));
                    if (ToolUtil.stringNotNull(videoCover))
                        loaderVideo.displayImage(videoCover, videoView.thumbImageView);
                    else {
                        loaderVideo.displayImage(imgs.split(",")[0], videoView.thumbImageView);
                    }
                }


                // The counts are shown as the raw strings from the map; the praise and comment
                // handlers update them in place.
                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), view);
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), view);
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), view);

                LinearLayout contentPingLun = (LinearLayout) view.findViewById(R.id.contentPingLun);
                // Comment previews reuse the child views already in contentPingLun. All are hidden
                // first so a recycled row shows no stale comments, then the first n are filled.
                // Entries beyond the number of children are not shown.
                List<Map<String, String>> pingMapList = pingList.get(map.get("smdId"));
                if (pingMapList != null && pingMapList.size() > 0) {
                    contentPingLun.setVisibility(View.VISIBLE);

                    for (int i = 0; i < contentPingLun.getChildCount(); i++) {
                        contentPingLun.getChildAt(i).setVisibility(View.GONE);
                    }
                    for (int i = 0; i < pingMapList.size() && i < contentPingLun.getChildCount(); i++) {
                        View pView = contentPingLun.getChildAt(i);
                        Map<String, String> pMap = pingMapList.get(i);
                        setTextView(R.id.txtNickName, pMap.get("userNickName") + "：", pView);
                        setTextView(R.id.txtComment, pMap.get("comment"), pView);
                        pView.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentPingLun.setVisibility(View.GONE);
                }

                // Tapping either comment area opens the same comment input for this post.
                view.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });
                view.findViewById(R.id.contentPing).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });

                ImageView imgZan = (ImageView) view.findViewById(R.id.imgZan);

                // isPraise "1" shows the pressed praise icon; any other value shows the normal
                // icon.
                if (map.get("isPraise").equals("1"))
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                else
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));

                view.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData = new ShareData();
                        shareData.dynamic = map;
                        // Once sharing reports a refresh, the list is refreshed through
                        // loadMoreView.
                        new ShareView(TopicPageActivity.this, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String titleText) {
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });

                view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The current isPraise is sent, so the call toggles the praise state. On
                        // success the row is flipped locally without refetching: isPraise "0" with
                        // praiseCount "12" becomes "1" and "13". A count that is not numeric is
                        // left as it was.
                        ZanUtil.doPraise(TopicPageActivity.this, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean zan) {
                                if (zan) {
                                    if (map.get("isPraise").equals("1")) {
                                        map.put("isPraise", "0");
                                        try {
                                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) - 1) + "");
                                        } catch (Exception ex) {
                                        }
                                    } else {
                                        map.put("isPraise", "1");
                                        try {
                                            map.put("praiseCount", (Integer.parseInt(map.get("praiseCount")) + 1) + "");
                                        } catch (Exception ex) {
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast("操作失败");
                                }
                            }
                        });
                    }
                });

                // Tapping anywhere else on the row opens the detail page chosen by toDetail.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });

                return view;
            }
        };
        // loadMoreView pages dataList into listView through adapter.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        // onScroll only records positions. Autoplay is checked when scrolling stops, using the
        // last recorded visibleCount as the number of children to scan.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int firstVisible = 0;
            int visibleCount = 0;
            int totalCount = 0;

            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {//停止
                    autoPlayVideo(view);
                }
            }

            public void onScroll(AbsListView view,
                                 int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }

            // Plays the first visible video whose top lies in the middle band of the screen; otherwise stops all videos
            private void autoPlayVideo(AbsListView view) {
                // The playback band runs from 1/8 of the screen height down to 5/7 of it, using
                // integer division. On a 1600px screen, top is 200 and bottom is 1600/7*5 = 228*5
                // = 1140.
                int screentHeight = ToolUtil.getScreentHeight(TopicPageActivity.this);
                int top = screentHeight / 8;
                int bottom = screentHeight / 7 * 5;
                // Children are scanned from the top. The first visible video whose top edge lies
                // strictly inside the band ends the scan.
                for (int i = 0; i < visibleCount; i++) {
                    if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.contentVideo) != null) {
                        if (view.getChildAt(i).findViewById(R.id.contentVideo).getVisibility() == View.VISIBLE) {
                            JCView videoView = (JCView) view.getChildAt(i).findViewById(R.id.contentVideo);
                            int[] location = new int[2];
                            videoView.getLocationOnScreen(location);
                            if (location[1] > top && location[1] < bottom) {
                                // The start button is clicked only when the player state is 0 or
                                // 7. In any other state it is left alone, but the method still
                                // returns, so no other video is released.
                                if (videoView.state == 0 || videoView.state == 7)
                                    videoView.startButton.performClick();
                                return;
                            }
                        }
                    }
                }
                // Reached only when no visible video lies in the band; every video is then
                // stopped.
                JCView.releaseAllVideos();
            }
        });

        refreshLayout2 = (SmartRefreshLayout) this.findViewById(R.id.refreshLayout2);
        gridView = (HeaderGridView) this.findViewById(R.id.gridView);
        refreshLayout2.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh on the grid tab reloads the grid from its first page.
                gridLoadMoreView.reload();
            }
        });
        // With empty from/to arrays SimpleAdapter binds nothing, so this getView does all of the
        // binding.
        adapter2 = new SimpleAdapter(this, dataList2, R.layout.topic_page_image, new String[0], new int[0]) {
            @Override
            public View getView(final int index, View convertView,
                                ViewGroup parent) {
                View view = super.getView(index, convertView, parent);
                final ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                final Map<String, String> map = dataList2.get(index);
                // The first path in smdImgs becomes the thumbnail. Posts without images load an
                // empty path, which leaves the placeholder image.
                if (ToolUtil.stringNotNull(map.get("smdImgs"))) {
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0], imgIcon);
                } else
                    loaderImage.displayImage("", imgIcon);
                // Cells are a third of the screen width after three 10dp gaps. Example: width 1080
                // with dp10 = 30 gives (1080 - 90) / 3 = 330 px tall.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenWidth - dp10 * 3) / 3);
                layoutParams.rightMargin = dp10;
                layoutParams.bottomMargin = dp10;
                imgIcon.setLayoutParams(layoutParams);
                imgIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                return view;
            }
        };
        gridLoadMoreView = new SmartGridLoadMoreView(this, gridView, adapter2, dataList2);

        // The header receives both load views and both refresh layouts so it can switch tabs. Its
        // callback records tabIndex, which getData and notifyDataSet read.
        topicPageHeadView1 = new TopicPageHeadView(this, R.layout.topic_page_head_view1);
        View headView=topicPageHeadView1.init(loadMoreView,gridLoadMoreView,refreshLayout,refreshLayout2,new TopicPageHeadView.OnTabChangeListener() {
            @Override
            public void onChange(int tabIndex) {
                TopicPageActivity.this.tabIndex=tabIndex;
            }
        });
        listView.addHeaderView(headView);

        // The empty-state view is set before init, which also links loadMoreView to refreshLayout.
        loadMoreView.setNoDataView(getLayoutInflater().inflate(R.layout.public_cust_listview_no_data_empty, null));
        loadMoreView.init(refreshLayout);
        // The grid header is built the same way as the list header, from its own layout, and
        // reports tab changes through the same kind of callback.
        topicPageHeadView2 = new TopicPageHeadView(this, R.layout.topic_page_head_view2);
        View headView2=topicPageHeadView2.init(loadMoreView,gridLoadMoreView,refreshLayout,refreshLayout2,new TopicPageHeadView.OnTabChangeListener() {
            @Override
            public void onChange(int tabIndex) {
                TopicPageActivity.this.tabIndex=tabIndex;
            }
        });
        gridView.addHeaderView(headView2);

        // Looks up the topic by its title, asking for one record. The first result fills both
        // headers. Each refresh is wrapped separately, so an empty result or a failure in one
        // header leaves the headers unchanged without affecting the other.
        Map<String, String> params = new HashMap<>();
        params.put("searchName", getIntent().getStringExtra("topicTitle"));
        params.put("page", "1");
        params.put("limit", "1");
        HttpUtil.doPost("apiMyDynamic/findTopicBySearchName", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    try {
                        topicPageHeadView1.refresh(result.getResultList().get(0));
                    } catch (Exception ex) {
                    }
                    try {
                        topicPageHeadView2.refresh(result.getResultList().get(0));
                    } catch (Exception ex) {
                    }
                } else {
                    // When the request fails, the server's message is shown as a toast.
                    showToast(result.getMessage());
                }
            }
        });
    }
    /**
     * Opens a detail screen chosen from the post's fields, in this order. smdType "5" or "6" opens
     * the long-graphic page and "4" opens the diary page. Otherwise a non-empty smdVideo opens the
     * video preview dialog, and every remaining post opens the article page. Each activity
     * receives every map entry as a string extra and is started with request code 100.
     */
    private void toDetail(Map<String,String> map){
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(this, LongGraphicInfoNewActivity.class);
            for (String key : map.keySet())
                intent.putExtra(key, map.get(key));
            startActivityForResult(intent, 100);
        } else  if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
            Intent intent = new Intent(this, DiaryDetailActivity.class);
            for (String key : map.keySet())
                intent.putExtra(key, map.get(key));
            startActivityForResult(intent, 100);
        }  else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(this,map);
        } else {
            Intent intent = new Intent(this, ArticleInfoActivity.class);
            for (String key : map.keySet())
                intent.putExtra(key, map.get(key));
            startActivityForResult(intent, 100);
        }
    }

    /**
     * After a comment is posted, a preview with the current user's nickname is appended to this
     * post's pingList entry. commentsCount goes up by one when it is numeric, and the list is
     * redrawn.
     */
    private void showPing(final Map<String, String> map) {
        PingInputView pingInputView = new PingInputView(this,null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String comment, Map<String, String> resultMap) {
                pingList.get(map.get("smdId")).add(ToolUtil.createMap(new String[]{"userNickName", "comment"}, new String[]{user.getUserNickName(), comment}));
                try {
                    map.put("commentsCount", (Integer.parseInt(map.get("commentsCount")) + 1) + "");
                } catch (Exception ex) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        pingInputView.show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ArticleInfoActivity.RESULT_CODE_REFRESH_LIST reloads the list, whatever the request code.
        if (resultCode == ArticleInfoActivity.RESULT_CODE_REFRESH_LIST)
            loadMoreView.refresh();
    }

    /**
     * The row is marked followed only after the server reports success. The row is the one at
     * index when the follow was requested.
     */
    private void guanzhu(final int index, String ffUserId) {
        final Map<String, String> item = dataList.get(index);
        Map<String, String> params = new HashMap<>();
        // ffUserId is the author to follow and userId is the current user.
        params.put("ffUserId", ffUserId);
        params.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    showToast("关注成功");
                    item.put("isFocus", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Passes on the current topic title, so the add screen receives the same topic this page
     * shows.
     */
    public void toAdd(View view) {
        Intent intent=new Intent(this, ArticleAddActivity.class);
        intent.putExtra("topicTitle",getIntent().getStringExtra("topicTitle"));
        startActivity(intent);
    }
    /**
     * Maps user id to nickname for every mentioned user seen by getData. It is only added to here,
     * so names from earlier pages stay available.
     */
    Map<String,String> atUserNames=new HashMap<>();
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if(tabIndex==0) {
            if(dataList!=null&&dataList.size()>0){
                refreshLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            }
        }
        else {
            if(dataList2!=null&&dataList2.size()>0){
                refreshLayout2.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * 0 selects the list tab; any other value selects the grid tab. It is set only by the header
     * callbacks.
     */
    private int tabIndex=0;
    @Override
    public List getData(int index) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (index + 1) + "");
            if(tabIndex==0)
                params.put("type", "2");
            else
                params.put("type", "1");
            params.put("topicTitle", getIntent().getStringExtra("topicTitle"));
            params.put("topicId", getIntent().getStringExtra("topicId"));
            params.put("userId",getCurrentUserId());

            ActionResult result = HttpUtil.doPost("apiDynamic/findDynamicListByTopicId", params);

            if (index == 0) {
                loadMoreView.setDataCount(999999);
            }
            // Each returned row gets its comment previews stored in pingList under its smdId,
            // replacing any earlier entry. Its mention list is flattened into an "atUserIds"
            // string, and each id's nickname is recorded in atUserNames.
            if(result.getResultList()!=null&&result.getResultList().size()>0){
                for(Map<String,String> map:result.getResultList()){
                    pingList.put(map.get("smdId"), ToolUtil.jsonToList(map.get("commentList")));
                 List<Map<String,String>>   list=ToolUtil.jsonToList(map.get("atUserVoList"));
                   String atUserIds="";
                   if(list!=null&&list.size()>0){
                       for(int i=0;i<list.size();i++){
                           atUserNames.put(list.get(i).get("userId"),list.get(i).get("userNickName"));
                           atUserIds=atUserIds+list.get(i).get("userId")+",";
                       }
                       // The trailing comma is cut off: users 7 and 9 give "7,9," and then "7,9".
                       // With no mentions the value stays "", which getView treats as no mentions.
                       atUserIds=atUserIds.substring(0,atUserIds.length()-1);
                   }
                    map.put("atUserIds",atUserIds);
                }
            }
            // Returns the server list as it is, which may be null when the result carries no list.
            return result.getResultList();
        } catch (Exception ex) {
            // Any failure, including a parse error in the row loop, is printed, and an empty list
            // is returned instead.
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
