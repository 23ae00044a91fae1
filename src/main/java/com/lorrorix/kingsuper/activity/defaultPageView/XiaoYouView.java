/*
 * Shows a feed of schoolmates' posts in a pull-to-refresh list, with a header of recommended users
 * above it. Paging is handed to SmartLoadMoreView, which calls getData for each page and fills
 * dataList. onCreate must run first: it inflates the layouts, builds the adapter whose getView
 * renders each post map, and sends the recommendation request whose result feeds initXiaoYou.
 * getData also fills pingList and atUserNames, which getView reads to draw comment previews and
 * @-mention links, while click handlers change row maps in place and call notifyDataSetChanged to
 * redraw.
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
import com.lorrorix.kingsuper.activity.contacts.friend.SchoolFriendListActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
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

/**
 * List page view built on BaseVideoView; each row map holds a post's fields as strings keyed by
 * the server's field names, such as smdId, smdType, smdImgs, smdVideo, isPraise and praiseCount.
 */
public class XiaoYouView extends BaseVideoView {

    /**
     * Only this constructor sets baseActivity, by casting the context, so the context passed here
     * must be a BaseActivity or the cast throws ClassCastException.
     */
    public XiaoYouView(Context context) {
        super(context);
        this.baseActivity = (BaseActivity) context;
    }

    public XiaoYouView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public XiaoYouView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Setup order matters: the list layout is inflated into this view before findViewById can find
     * listView and refreshLayout, and the loaders must exist before the adapter's getView runs.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        // Screen width and a 10dp pixel size are cached once here, because getView uses them to
        // size every video row.
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_zuixin_list, this);
        // The header is inflated with no parent and is attached only later, through
        // listView.addHeaderView.
        headView = LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_xiaoyou_list_head_view, null);
        headView.findViewById(R.id.contentSchoolFriendList).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toSchoolFriendList(v);
            }
        });
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // A pull-down gesture reloads the feed from its first page through loadMoreView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        // Three loaders with different placeholder drawables: avatars with the third argument
        // true, post images and video covers with false.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // SimpleAdapter binds only userNickName to txtNickName by itself; every other field is set
        // by hand in the overridden getView below.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_zuixin_list_render, new String[]{"userNickName"},
                new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // The row's map is captured as final, so the click handlers made here act on this
                // same object, and their changes show after notifyDataSetChanged.
                final Map<String, String> map = dataList.get(position);

                TextView txtContent = (TextView)v.findViewById(R.id.txtContent);
                String content = map.get("smdContent");
                // atUserIds is the comma-joined id list built in getData; for ids "7,9" two
                // anchors are appended after the post text, each showing @ and the nickname looked
                // up in atUserNames, with both the id and the name HTML-escaped.
                if(ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    String[] atUserIds = map.get("atUserIds").split(",");
                    for(int i = 0; i < atUserIds.length; i++) {
                        content = content + "<a href='http://userInfo?userId=" + TextUtils.htmlEncode(atUserIds[i]) + "'>@" + TextUtils.htmlEncode(String.valueOf(atUserNames.get(atUserIds[i]))) + "</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);
                txtContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                // createTime is parsed as a long number and formatted by ToolUtil; a suffix naming
                // schoolName is then added depending on isGraduation being "1", "2" or "3".
                String date = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));

                if(map.get("isGraduation") != null && map.get("isGraduation").equals("1")) {
                    date = date + "   毕业于" + map.get("schoolName");
                } else if(map.get("isGraduation") != null && map.get("isGraduation").equals("2")){
                    date = date + "   来自于" + map.get("schoolName");
                } else if(map.get("isGraduation") != null && map.get("isGraduation").equals("3") && ToolUtil.stringNotNull(map.get("schoolName"))){
                    date = date + "   想要去" + map.get("schoolName");
                }

                setTextView(R.id.txtSchoolName, date, v);
                setTextView(R.id.txtLocation, map.get("address"), v);
                // With no address, the first two children of the location row's parent are set
                // INVISIBLE rather than GONE, so the row keeps its space; they are shown again
                // when a recycled row gets an address.
                if(ToolUtil.stringIsNull(getTextView(R.id.txtLocation, v).getText().toString())) {
                    ((ViewGroup) (getTextView(R.id.txtLocation, v).getParent())).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup) (getTextView(R.id.txtLocation, v).getParent())).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) (getTextView(R.id.txtLocation, v).getParent())).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup) (getTextView(R.id.txtLocation, v).getParent())).getChildAt(1).setVisibility(View.VISIBLE);
                }

                // The topic is shown wrapped in # signs, and its whole parent row is removed from
                // layout with GONE when there is no topicTitle.
                if(ToolUtil.stringNotNull(map.get("topicTitle"))) {
                    ((View) (v.findViewById(R.id.txtTopicTitle)).getParent()).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTopicTitle, "#" + map.get("topicTitle") + "#", v);
                } else {
                    ((View) (v.findViewById(R.id.txtTopicTitle)).getParent()).setVisibility(View.GONE);
                }

                ImageView imgHead = (ImageView) v.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });

                final ImageView imgHead2 = (ImageView) v.findViewById(R.id.imgHead2);

                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                // imgHead2 always shows the signed-in user's avatar, not the post author's avatar.
                loaderUserHead.displayImage(getCurrentUser().getUserImg(), imgHead2);

                Button btnGuanZhu = (Button) v.findViewById(R.id.btnGuanZhu);
                btnGuanZhu.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        guanzhu(position, map.get("userId"));
                    }
                });
                // When isFocus is "1" the button stops taking clicks and shows followed text in
                // gray; otherwise it is re-enabled, which matters because convertView rows are
                // reused.
                if(ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
                    btnGuanZhu.setClickable(false);
                    btnGuanZhu.setText("已关注");
                    btnGuanZhu.setTextColor(getResources().getColor(R.color.gray_text));
                } else {
                    btnGuanZhu.setClickable(true);
                    btnGuanZhu.setText("+关注");
                    btnGuanZhu.setTextColor(getResources().getColor(R.color.blue_text));
                }

                String smdImgs = map.get("smdImgs");
                ImageContainer imageContainer = (ImageContainer) v.findViewById(R.id.imageContainer);
                // Visibility is reset first because rows are recycled; the image grid then appears
                // only when smdImgs is non-empty.
                imageContainer.setVisibility(View.GONE);
                if (smdImgs != null && smdImgs.length() > 0) {
                    imageContainer.setVisibility(View.VISIBLE);
                }

                // Types "5" and "6" always show the image grid, and smdVideo is blanked in the
                // shared map, so the video branch below never runs for them; toDetail still routes
                // them by smdType, which it checks first.
                if(ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                    map.put("smdVideo", "");//长图视频跟短视频处理一样
                    imageContainer.setVisibility(View.VISIBLE);//长图视频有图片
                }

                if (imageContainer.getVisibility() == View.VISIBLE) {
                    imageContainer.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int position) {
                            toDetail(map);
                        }
                    });
                    // A null smdImgs is split as an empty string, so refresh gets a one-element
                    // array holding "".
                    imageContainer.refresh(loaderImage, (smdImgs == null ? "" : smdImgs).split(","), map);
                }

                JCView contentVideo = (JCView) v.findViewById(R.id.contentVideo);
                contentVideo.setDiaryTip(map);//日记提示
                // The player is sized as a square as wide as the screen, with a 10dp bottom
                // margin, and stays hidden unless the post has a video.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                params.bottomMargin = dp10;
                contentVideo.setLayoutParams(params);
                contentVideo.setVisibility(View.GONE);
                contentVideo.setClickable(true);
                contentVideo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                // A video replaces the image grid; the playback URL is SERVER_URL_SHOW_IMAGE
                // followed by the smdVideo path.
                if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                    imageContainer.setVisibility(View.GONE);
                    contentVideo.setVisibility(View.VISIBLE);
                    contentVideo.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("smdVideo"), "");

                    // The cover comes from diaryDetails when ToolUtil finds one there; otherwise
                    // the first smdImgs entry is used, for example "a.jpg" from "a.jpg,b.jpg".
                    String videoCover = ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails"));
                    if (ToolUtil.stringNotNull(videoCover)) {
                        loaderVideo.displayImage(videoCover, contentVideo.thumbImageView);
                    } else {
                        loaderVideo.displayImage((smdImgs == null ? "" : smdImgs).split(",")[0], contentVideo.thumbImageView);
                    }
                }

                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), v);
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), v);
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), v);

                LinearLayout contentPingLun = (LinearLayout) v.findViewById(R.id.contentPingLun);
                // pingList is keyed by smdId and filled in getData. All LinearLayout children are
                // hidden first. Then comment i is written into child i and shown; comments beyond
                // the last child are not shown.
                List<Map<String, String>> pingMaps = pingList.get(map.get("smdId"));
                if (pingMaps != null && pingMaps.size() > 0) {
                    contentPingLun.setVisibility(View.VISIBLE);
                    for (int i = 0; i < contentPingLun.getChildCount(); i++) {
                        if (contentPingLun.getChildAt(i) instanceof LinearLayout) {
                            contentPingLun.getChildAt(i).setVisibility(View.GONE);
                        }
                    }

                    for (int i = 0; i < pingMaps.size(); i++) {
                        View vPing = contentPingLun.getChildAt(i);
                        if (vPing == null) {
                            break;
                        }
                        Map<String, String> pingLunMap = pingMaps.get(i);

                        setTextView(R.id.txtNickName, pingLunMap.get("userNickName") + "：", vPing);
                        setTextView(R.id.txtComment, pingLunMap.get("comment"), vPing);
                        vPing.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentPingLun.setVisibility(View.GONE);
                }

                v.findViewById(R.id.contentPing2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPing(map);
                    }
                });
                v.findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPing(map);
                    }
                });

                ImageView imgZan = ((ImageView) v.findViewById(R.id.imgZan));
                // isPraise is read without a null check, so every row map must carry it; "1"
                // selects the pressed icon.
                if (map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }

                v.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData = new ShareData();
                        shareData.dynamic = map;
                        // Once sharing reports back, the list is refreshed through loadMoreView so
                        // the updated counts are reloaded.
                        new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String str) {
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });

                v.findViewById(R.id.contentZan).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current isPraise is passed in, and on success the flag is flipped
                        // locally; for example, "0" with praiseCount "4" becomes "1" with "5".
                        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean ret) {
                                if (ret) {
                                    if (map.get("isPraise").equals("1")) {
                                        map.put("isPraise", "0");
                                        // A praiseCount that does not parse as an int is left
                                        // unchanged, while the flag is still flipped.
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        map.put("isPraise", "1");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                                        } catch (Exception e) {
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

                // A tap anywhere else on the row opens the same detail screen as a tap on the
                // text, images or video.
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });

                return v;
            }
        };

        // The header is added before loadMoreView is built with the adapter and list, so it sits
        // above the first feed row.
        listView.addHeaderView(headView);
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The play check runs only once scrolling stops, not on every scroll frame.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    autoPlayVideo(view);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // These counts are stored for autoPlayVideo, which loops over visibleCount child
                // views.
                firstVisible = firstVisibleItem;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
            }
        });

        // The recommendation list asks for page 1 with at most 6 users.
        Map<String, String> param = new HashMap<String, String>();
        param.put("userId", getCurrentUserId());
        param.put("pageNum", "1");
        param.put("pageSize", "6");
        HttpUtil.doPost("apiFriend/recommendFriend", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult ret) {
                if(ret.isSuccess()) {
                    xiaoYouList = ret.getResultList();
                } else {
                    showToast(ret.getMessage());
                }
                // initXiaoYou runs on failure too, so the header falls back to its no-result panel
                // when xiaoYouList is empty or null.
                initXiaoYou();
            }
        });
    }

    /**
     * Routing order: smdType "5" or "6", then "4", then a non-empty smdVideo, then the article
     * screen; every map entry is copied as a String extra, and activities start with request code
     * 100.
     */
    private void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
            ArticleVideoPreviewDialog.start(baseActivity, map);
        } else {
            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        }
    }

    /**
     * The band is the screen height from one eighth down to five sevenths, using integer division:
     * for a height of 1920, top is 240 and bottom is 1920/7*5 = 274*5 = 1370.
     */
    private void autoPlayVideo(AbsListView view) {
        int screentHeight = ToolUtil.getScreentHeight(baseActivity);
        int top = screentHeight / 8;
        int bottom = screentHeight / 7 * 5;

        // The first visible row whose player is shown and whose top edge lies strictly inside the
        // band decides the outcome; the method returns there even if that player is already
        // running.
        for (int i = 0; i < visibleCount; i++) {
            if (view != null && view.getChildAt(i) != null && view.getChildAt(i).findViewById(R.id.contentVideo) != null && view.getChildAt(i).findViewById(R.id.contentVideo).getVisibility() == View.VISIBLE) {
                JCView jcView = (JCView) view.getChildAt(i).findViewById(R.id.contentVideo);

                int[] location = new int[2];
                jcView.getLocationOnScreen(location);

                if (location[1] > top && location[1] < bottom) {
                    // only start a player that is idle (0) or in error (7)
                    if (jcView.state == 0 || jcView.state == 7) {
                        jcView.startButton.performClick();
                    }
                    return;
                }
            }
        }
        // Reached only when no visible player is inside the band, so every player is released.
        JCView.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The play check is repeated on resume, because no scroll event follows a return to this
        // page.
        autoPlayVideo(listView);
    }

    @Override
    public void onRefresh() {
        loadMoreView.reload();
    }

    public void toSchoolFriendList(View v) {
        startActivity(new Intent(baseActivity, SchoolFriendListActivity.class));
    }

    /**
     * A sent comment is appended to this post's pingList entry under the signed-in user's
     * nickname, and commentsCount goes up by one unless it fails to parse; the redraw then shows
     * the comment in the preview block.
     */
    private void showPing(final Map<String, String> map) {
        new PingInputView(baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String msg, Map<String, String> userMap) {
                pingList.get(map.get("smdId")).add(ToolUtil.createMap(
                        new String[]{"userNickName", "comment"},
                        new String[]{user.getUserNickName(), msg}));
                try {
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    private void initXiaoYou() {
        LinearLayout contentList = (LinearLayout) headView.findViewById(R.id.contentList);
        // Old rows are removed first, so running this again does not duplicate the recommended
        // users.
        contentList.removeAllViews();
        if (xiaoYouList != null && xiaoYouList.size() > 0) {
            headView.findViewById(R.id.content).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.contentNoResult).setVisibility(View.GONE);

            // One item view is inflated per recommended user, showing name, school and avatar;
            // tapping the avatar opens that user's page.
            for (int i = 0; i  < xiaoYouList.size(); i++) {
                final Map<String, String> map = xiaoYouList.get(i);

                View vi =LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_xiaoyou_list_head_view_item, null);
                setTextView(R.id.txtNickName, map.get("userNickName"), vi);
                setTextView(R.id.txtSchoolName, map.get("schoolName"), vi);

                ImageView imgHead = (ImageView) vi.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });

                contentList.addView(vi);
            }
        } else {
            headView.findViewById(R.id.content).setVisibility(View.GONE);
            // In the empty case the recommendation content is hidden and the no-result panel shows
            // a fixed description text.
            setTextView(R.id.txtDesc, "暂无校友推荐", headView);
            headView.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The row map is taken from dataList by position when the button is tapped, and it is marked
     * isFocus "1" only after the server reports success.
     */
    private void guanzhu(final int position, String userId) {
        final Map<String, String> item = dataList.get(position);
        Map<String, String> param = new HashMap<String, String>();
        param.put("ffUserId", userId);
        param.put("userId", getCurrentUserId());

        HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult ret) {
                if (ret.isSuccess()) {
                    showToast("关注成功");
                    item.put("isFocus", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(ret.getMessage());
                }
            }
        });
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", "" + (pageIndex + 1));
            param.put("userId", getCurrentUserId());

            ActionResult ret = HttpUtil.doPost("apiDynamic/schoolfellowDynamicRecommend", param);

            // On the first page the data count given to loadMoreView is set to the fixed value
            // 999999.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            if(ret.getResultList() != null && ret.getResultList().size() > 0) {
                for (Map<String, String> map : ret.getResultList()) {
                    // Each post's commentList JSON becomes its pingList entry keyed by smdId,
                    // replacing any earlier entry for that post.
                    pingList.put(map.get("smdId"), ToolUtil.jsonToList(map.get("commentList")));

                    // Mentioned users are kept in atUserNames by userId, across pages, and their
                    // ids are joined: ids 7 and 9 build "7,9," and the trailing comma is cut to
                    // give "7,9"; with no mentions atUserIds stays "".
                    List<Map<String, String>> atUserVoList = ToolUtil.jsonToList(map.get("atUserVoList"));
                    String atUserIds = "";
                    if(atUserVoList != null && atUserVoList.size() > 0) {
                        for(int i = 0; i < atUserVoList.size(); i++) {
                            atUserNames.put(atUserVoList.get(i).get("userId"), atUserVoList.get(i).get("userNickName"));
                            atUserIds =atUserIds + atUserVoList.get(i).get("userId") + ",";
                        }
                        atUserIds = atUserIds.substring(0, atUserIds.length()-1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }

            return ret.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    BaseActivity baseActivity;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    SimpleAdapter adapter;
    /**
     * The same list object is shared by the adapter and loadMoreView, so it must be changed in
     * place and never replaced.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Maps smdId to the comment maps shown under that post, each holding userNickName and comment;
     * it is filled by getData and added to by showPing.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    View headView = null;
    /**
     * Replaced by the recommendation response; it may become null when that response has no list.
     */
    List<Map<String, String>> xiaoYouList = new ArrayList<>();

    UserInfo userInfo;
    User user;

    int screenWidth = 0;
    int dp10 = 0;
    /**
     * Last values reported by onScroll; only visibleCount is read, by autoPlayVideo.
     */
    int firstVisible = 0;
    int visibleCount = 0;
    int totalCount = 0;

    /**
     * Maps a mentioned userId to its nickname for building the mention links in getView; entries
     * from earlier pages are kept.
     */
    Map<String, String> atUserNames = new HashMap<>();
}
