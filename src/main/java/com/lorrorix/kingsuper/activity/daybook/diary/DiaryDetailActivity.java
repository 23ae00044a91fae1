/*
 * Shows one diary entry, its daybook's owner header, and a paged comment list with nested replies.
 * onCreate first renders from the launching intent's extras, then requests the full entry by
 * smdId. When that returns it re-renders the content and header and starts paging, which calls
 * getData for each page. The shared data map is the single source for counts and flags; it is
 * changed in place by praise, collect and comment actions and re-rendered through initView.
 * Comment rows read pingList for replies and atUserNames for mention nicknames; getData and the
 * reply callback fill both before the adapter is notified.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.model.DiaryItemModel;
import com.lorrorix.kingsuper.activity.dynamic.model.ImgTag;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.Dynamic;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.OnReceiveListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.PingUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.JCView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.PingMoreView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.pictag.ImageTagView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiaryDetailActivity extends BaseActivity {

    /**
     * Built from data; getData takes the smdId for comment paging from it, and initHeadView takes
     * the create time from it.
     */
    Dynamic dynamic;
    User user;
    UserInfo userInfo;

    /**
     * Four image loaders, each created in onCreate with its own placeholder drawable. The
     * user-head loader is the only one built with true as its last argument.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderVideo;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderSportUser;
    View headView = null;
    /**
     * Top-level comments shown by the adapter. getData pages fill it through loadMoreView, and
     * addPingLunItem appends to it directly.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    public SimpleAdapter adapter;
    /**
     * Replies grouped by the smdcId of their top-level comment. Both getData and addPingLunItem
     * key replies this way, so getView can look up a comment's replies by its own smdcId.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();

    CustListView listView;
    /**
     * The entry's fields as strings. It first holds the intent extras, and is then replaced by the
     * server detail. Praise, collect and comment actions change it in place.
     */
    Map<String, String> data;
    /**
     * Set when the launch intent carried the isAutoShowPingLun extra. notifyDataSet clears it
     * after one automatic scroll to the comments.
     */
    boolean isAutoShowPingLun = false;
    String daybookId;
    SmartLoadMoreView loadMoreView;
    /**
     * When true, the diary-back panel closes this screen instead of opening the daybook.
     */
    boolean isBack = false;
    int screenWidth = 0;
    int dp15 = 0;
    /**
     * Image URL mapped to that image's tags. initView rebuilds it each time it runs.
     */
    Map<String, List<ImgTag>> tagList = new HashMap<>();
    PingInputView pingInputView = null;
    /**
     * Mentioned user id mapped to nickname. getView reads it to turn each comma-separated id in
     * atUserIds into a link label.
     */
    Map<String, String> atUserNames = new HashMap<>();
    /**
     * Distance in pixels that the diary-back panel slides off the right edge when hidden.
     */
    int dp90 = 0;
    /**
     * Header data of the daybook. It is null until loadHead's request succeeds.
     */
    Map<String, String> daybookVo;

    /**
     * Copies every entry of the map into the intent as a string extra, so onCreate can rebuild the
     * same map with getIntentData. Starts with request code 100.
     */
    public static void start(Activity activity, Map<String, String> data) {
        Intent intent = new Intent(activity, DiaryDetailActivity.class);
        for (String key : data.keySet()) {
            intent.putExtra(key, data.get(key));
        }
        activity.startActivityForResult(intent, 100);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any view work, because showDiaryBack decides between finishing and opening
        // the daybook from this flag.
        isBack = getIntent().getBooleanExtra("isBack", false);
        dp90 = ToolUtil.dip2px(this, 90);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        loaderSportUser = new AsyncLoader(this, R.drawable.default_image_sport_user, false);
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
        setContentView(R.layout.day_book_diary_detail);
        // The diary-back panel must be found before the list's touch listener can fire, since
        // hideDiaryBack reads its layout params.
        contentDiaryBack = findViewById(R.id.contentDiaryBack);
        data = getIntentData();
        dynamic = new Dynamic(data);
        headView = getLayoutInflater().inflate(R.layout.day_book_diary_detail_head_view, null);
        contentList = headView.findViewById(R.id.contentList);
        listView = findViewById(R.id.listView);
        // Any touch on the list slides the diary-back panel away. Returning false lets the list
        // keep handling scrolling and clicks.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideDiaryBack();
                return false;
            }
        });
        // The head view carries the diary content and must be added before any adapter is set, so
        // it scrolls above the comments.
        listView.addHeaderView(headView);
        refreshLayout = findViewById(R.id.refreshLayout);
        adapter = new SimpleAdapter(this, dataList, R.layout.article_info_ping_list_render,
                new String[]{
                        "userNickName", "createTimeStr", "praiseCount"
                }, new int[]{
                R.id.txtNickName, R.id.txtCreateTime, R.id.txtZanCount
        }) {
            // Builds one top-level comment row. The SimpleAdapter binds nickname, time and praise
            // count, and the code below adds the avatar, the comment text with mention links, the
            // praise state, images, up to three replies, and the delete button.
            @Override
            public View getView(final int index, View convertView, ViewGroup parent) {
                View view = super.getView(index, convertView, parent);
                // Rows are recycled, so the delete button is hidden first and shown again further
                // down only for the comment's author or the entry's owner.
                view.findViewById(R.id.btnDelete).setVisibility(View.GONE);
                final Map<String, String> map = dataList.get(index);
                final ImageView imgHead = view.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(DiaryDetailActivity.this, map.get("userId"));
                    }
                });
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                String comment = map.get("comment");
                if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    String[] atUserIds = map.get("atUserIds").split(",");
                    for (int i = 0; i < atUserIds.length; i++) {
                        comment = comment + "<a href='http://userInfo?userId=" + htmlText(atUserIds[i]) + "'>@" + htmlText(atUserNames.get(atUserIds[i])) + "</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage((TextView) view.findViewById(R.id.txtComment), comment);
                ImageView imgZan = view.findViewById(R.id.imgZan);
                if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }
                view.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doZanPingLun(index, map);
                    }
                });
                ArticlePingImageListView imgList = view.findViewById(R.id.articlePingImageListView);
                imgList.refresh(map.get("imgs"));
                // Replies are keyed by the comment's smdcId, which getData also stored as
                // parentId.
                final List<Map<String, String>> chList = pingList.get(map.get("smdcId"));
                LinearLayout contentList = view.findViewById(R.id.contentList);
                if (chList != null && chList.size() > 0) {
                    contentList.setVisibility(View.VISIBLE);
                    // The row layout holds a fixed set of reply child views. Every one except the
                    // view-more button is hidden along with its delete button, so leftovers from a
                    // recycled row never show. The loop below shows child i for reply i, which
                    // requires at least three reply children in the layout.
                    for (int i = 0; i < contentList.getChildCount(); i++) {
                        if (contentList.getChildAt(i).getId() != R.id.btnViewHuiFu) {
                            contentList.getChildAt(i).setVisibility(View.GONE);
                            contentList.getChildAt(i).findViewById(R.id.btnDelete).setVisibility(View.GONE);
                        }
                    }
                    view.findViewById(R.id.btnViewHuiFu).setVisibility(View.GONE);
                    for (int i = 0; i < chList.size(); i++) {
                        final Map<String, String> ch = chList.get(i);
                        final View chView = contentList.getChildAt(i);
                        ArticlePingImageListView chImgList = chView.findViewById(R.id.articlePingImageListViewChild);
                        chImgList.refresh(ch.get("imgs"));
                        chView.setVisibility(View.VISIBLE);
                        TextView txtComment = chView.findViewById(R.id.txtComment);
                        // Reply text begins with a reply label and the escaped target nickname in
                        // blue, followed by the raw comment, then the same mention links as
                        // top-level comments.
                        String chComment = "回复  <font color='#33ACFD'>" + htmlText(ch.get("toUserNickName")) + "</font>  " + ch.get("comment");
                        if (ToolUtil.stringNotNull(ch.get("atUserIds"))) {
                            String[] atUserIds = ch.get("atUserIds").split(",");
                            for (int k = 0; k < atUserIds.length; k++) {
                                chComment = chComment + "<a href='http://userInfo?userId=" + htmlText(atUserIds[k]) + "'>@" + htmlText(atUserNames.get(atUserIds[k])) + "</a>";
                            }
                        }
                        ToolUtil.setTextViewLinkAndImage(txtComment, chComment);
                        setTextView(R.id.txtNickName, ch.get("userNickName"), chView);
                        setTextView(R.id.txtCreateTime, ch.get("createTimeStr"), chView);
                        setTextView(R.id.txtZanCount, ch.get("praiseCount"), chView);
                        ImageView imgHeadkChild = chView.findViewById(R.id.imgHead);
                        imgHeadkChild.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserDefaultPageActivity.start(DiaryDetailActivity.this, ch.get("userId"));
                            }
                        });
                        loaderUserHead.displayImage(ch.get("userImg"), imgHeadkChild);
                        ImageView imgChildZan = chView.findViewById(R.id.imgZan);
                        if (ch.get("isPraise") != null && ch.get("isPraise").equals("1")) {
                            imgChildZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                        } else {
                            imgChildZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                        }
                        // Copied into a final local because the click listener captures it.
                        final int index2 = i;
                        chView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                doZanPingLun(index2, ch);
                            }
                        });
                        // The reply map is stored as the tag so that showPing, wired to this view
                        // from the layout, can reply to this reply.
                        chView.findViewById(R.id.contentToDo).setTag(ch);
                        // Deletion is offered to the reply's author and to the entry's owner. In
                        // that case the button's visibility is set again after the loop above hid
                        // it.
                        if (getCurrentUserId().equals(ch.get("userId"))
                                || getCurrentUserId().equals(data.get("userId"))) {
                            chView.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                            chView.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deletePing(ch);
                                }
                            });
                        }
                        // Only the first three replies are drawn. After the third one (i is 2),
                        // the view-more button appears if there are more, and the loop stops. With
                        // five replies, replies 0 to 2 are shown and the button text counts 5. Its
                        // tap opens PingMoreView with the full list.
                        if (i == 2) {
                            if (chList.size() > 3) {
                                view.findViewById(R.id.btnViewHuiFu).setVisibility(View.VISIBLE);
                                setTextView(R.id.btnViewHuiFu, "查看" + chList.size() + "条回复 >", view);
                                view.findViewById(R.id.btnViewHuiFu).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PingMoreView ping = new PingMoreView(DiaryDetailActivity.this,
                                                map, data.get("smdId"), chList);
                                        ping.show(findViewById(R.id.rootView));
                                    }
                                });
                            }
                            break;
                        }
                    }
                } else {
                    contentList.setVisibility(View.GONE);
                }

                // The top-level comment map is the tag that showPing uses as the reply target.
                view.findViewById(R.id.contentToDo).setTag(map);
                if (getCurrentUserId().equals(map.get("userId"))
                        || getCurrentUserId().equals(data.get("userId"))) {
                    view.findViewById(R.id.btnDelete).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.btnDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deletePing(map);
                        }
                    });
                }
                return view;
            }
        };
        // Attaches paging to the list. The no-data view is set before init, and init runs only
        // after the detail request below returns.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        View noDataView = getLayoutInflater().inflate(R.layout.public_article_listview_no_data, null);
        loadMoreView.setNoDataView(noDataView);
        Map<String, String> post0 = new HashMap<>();
        post0.put("smdId", getIntent().getStringExtra("smdId"));
        post0.put("userId", getCurrentUserId());
        // Requests the full entry. On success the server map replaces data, and the content and
        // header are rebuilt from it. The daybookId also comes from the server here.
        HttpUtil.doPost("apiMyDynamic/findNewDynamicDetailBySmdId", post0, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    data = result.getMapList();
                    dynamic = new Dynamic(data);
                    daybookId = data.get("daybookId");
                    initView();
                    loadHead();
                } else {
                    showToast(result.getMessage());
                    // A failure whose message contains the checked phrase closes the screen.
                    // Returning skips the paging setup.
                    if (result.getMessage().contains("不存在")) {
                        finish();
                        return;
                    }
                }
                // Reached on success and on other failures, so the comment list loads even when
                // the detail request fails for another reason.
                loadMoreView.init(refreshLayout);
            }
        });
        // First render from the intent extras, so content shows before the request returns. Any
        // exception from missing fields is swallowed, and the server result renders again later.
        try {
            initView();
        } catch (Exception e) {
        }
        // Any value at all, even an empty string, turns auto-scroll on. Only a missing extra
        // leaves it off.
        isAutoShowPingLun = getIntent().getStringExtra("isAutoShowPingLun") == null ? false : true;
        daybookId = getIntent().getStringExtra("daybookId");
        loadHead();
    }

    /**
     * String.valueOf turns null into the text null before escaping, so a missing nickname or id
     * shows as that word rather than throwing.
     */
    private static String htmlText(String s) {
        return TextUtils.htmlEncode(String.valueOf(s));
    }

    /**
     * Fetches the daybook header for the current daybookId. On success it parses daybookVo from
     * its JSON and draws the header; on failure it only shows the message. It may run twice, once
     * with the intent's daybookId and once with the server's.
     */
    private void loadHead() {
        Map<String, String> post = new HashMap<>();
        post.put("daybookId", daybookId);
        post.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiDaybook/selectDaybookByDaybookId", post, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    daybookVo = ToolUtil.jsonToMap(result.getMapList().get("daybookVo"));
                    initHeadView(daybookVo);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    public void showShare(View v) {
        ShareData shareData = new ShareData();
        // The whole entry map is handed to the share view as diary data.
        shareData.diary = data;
        ShareView share = new ShareView(this, shareData);
        share.show();
    }

    private void initHeadView(Map<String, String> daybookVo) {
        int dayCount = 0;
        try {
            dayCount = Integer.parseInt(daybookVo.get("diaryCount"));
        } catch (Exception e) {
        }
        // All header fields are written into headView, except the two follow buttons, which are
        // looked up in the activity layout.
        setTextView(R.id.txtUserNickName, daybookVo.get("userNickName"), headView);
        ImageView imgHead = headView.findViewById(R.id.imgHead);
        loaderUserHead.displayImage(daybookVo.get("userImg"), imgHead);
        // Both dates come from the entry's create time, not from daybookVo. One shows the date
        // only, the other the date and time.
        setTextView(R.id.txtDesc, ToolUtil.getTime("yyyy-MM-dd", dynamic.getCreateTime()) + "创建", headView);
        setTextView(R.id.txtCreateTime, ToolUtil.getTime("yyyy-MM-dd HH:mm", dynamic.getCreateTime()) + " 编辑", headView);
        // Both follow buttons are hidden and then exactly one is shown. isFocus of "1" shows the
        // followed state, and anything else, including null, shows the follow button.
        findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
        findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
        if (ToolUtil.stringNotNull(daybookVo.get("isFocus")) && daybookVo.get("isFocus").equals("1")) {
            findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Click handler for the follow buttons. It reads daybookVo, so it relies on loadHead having
     * succeeded first.
     */
    public void guanzhu(View v) {
        guanzhu(daybookVo.get("userId"));
    }

    /**
     * Toggles the follow state. When isFocus is not "1" it posts the save request, otherwise the
     * cancel request. Each success writes the new flag into daybookVo and redraws the header. On
     * failure the flag is left unchanged.
     */
    private void guanzhu(String userId) {
        if (daybookVo.get("isFocus") == null || !daybookVo.get("isFocus").equals("1")) {
            Map<String, String> post = new HashMap<>();
            post.put("ffUserId", userId);
            post.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", post, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        daybookVo.put("isFocus", "1");
                        initHeadView(daybookVo);
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> post = new HashMap<>();
            post.put("ffUserId", userId);
            post.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", post, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("已取消关注");
                        daybookVo.put("isFocus", "0");
                        initHeadView(daybookVo);
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    LinearLayout contentList;
    LinearLayout contentDiaryBack;

    /**
     * Redraws everything that depends on data: the image tag index, the content blocks, the praise
     * and collect icons and counts, owner-only visibility, and the product card. The content list
     * is cleared first, so calling it again replaces the blocks instead of adding to them.
     */
    private void initView() {
        tagList.clear();
        // Builds tagList from dynamicImgRelations. Each relation's tagRelationList becomes ImgTag
        // objects stored under that relation's imgUrl.
        List<Map<String, String>> tagLists = ToolUtil.jsonToList(data.get("dynamicImgRelations"));
        for (int i = 0; i < tagLists.size(); i++) {
            Map<String, String> m = tagLists.get(i);
            List<ImgTag> list = new ArrayList<>();
            List<Map<String, String>> tags = ToolUtil.jsonToList(m.get("tagRelationList"));
            for (Map<String, String> m2 : tags) {
                ImgTag tag = new ImgTag(m2);
                list.add(tag);
            }
            tagList.put(m.get("imgUrl"), list);
        }
        dp15 = ToolUtil.dip2px(this, 15);
        // Content width is the screen width minus a 15dp margin on each side. If dp15 is 45 px on
        // a 1080 px screen, screenWidth is 990.
        screenWidth = ToolUtil.getScreentWidth(this) - dp15 * 2;
        List<DiaryItemModel> itemList = new ArrayList<>();
        // A local list that shadows the adapter's dataList. It holds the content blocks parsed
        // from diaryDetails.
        List<Map<String, String>> dataList = ToolUtil.jsonToList(data.get("diaryDetails"));
        if (dataList != null && dataList.size() > 0) {
            for (Map<String, String> map : dataList) {
                DiaryItemModel item = new DiaryItemModel(map);
                itemList.add(item);
            }
        }
        contentList.removeAllViews();
        // Each block is preceded by a 10dp spacer. Types are matched exactly against video, image,
        // text and line. Any other type adds only its spacer.
        for (int i = 0; i < itemList.size(); i++) {
            View line = new View(this);
            line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(this, 10)));
            contentList.addView(line);
            final DiaryItemModel model = itemList.get(i);
            if (model.getType().equals("video")) {
                JCView videoView = new JCView(this);
                // Videos are drawn as squares one content width wide, with 15dp side margins.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth);
                params.leftMargin = dp15;
                params.rightMargin = dp15;
                videoView.setLayoutParams(params);
                // The video URL is the server image base joined with the block's server path. The
                // cover loads into the player's thumbnail.
                videoView.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + model.getServerPath(), "");
                loaderVideo.displayImage(model.getCover(), videoView.thumbImageView);
                contentList.addView(videoView);
            } else if (model.getType().equals("image")) {
                // Images start as a content-width square and are resized once the bitmap arrives.
                // isTouch is set to false on the tag view before it is shown.
                final ImageTagView img = (ImageTagView) getLayoutInflater().inflate(R.layout.diary_image_tag_view, null);
                img.initView();
                img.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, screenWidth));
                img.setPadding(dp15, 0, dp15, 0);
                img.isTouch = false;
                ToolUtil.getIntentImage(SysConstant.SERVER_URL_SHOW_IMAGE + model.getServerPath(), new ToolUtil.OnLoadCompleteListener() {
                    @Override
                    public void onResult(Bitmap bitmap) {
                        // The height keeps the bitmap's aspect ratio at screenWidth. Multiplying
                        // before dividing keeps integer precision: 990 × 600 / 800 gives 742. The
                        // tags are looked up by server path, so they appear only when a relation's
                        // imgUrl equals this path.
                        int height = screenWidth * bitmap.getHeight() / bitmap.getWidth();
                        img.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                        img.initServerTag(bitmap, tagList.get(model.getServerPath()));
                    }
                });
                contentList.addView(img);
            } else if (model.getType().equals("text")) {
                TextView txtContent = new TextView(this);
                txtContent.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                txtContent.setTextColor(this.getResources().getColor(R.color.black_text));
                txtContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimensionPixelSize(R.dimen.normal_text_size));
                txtContent.setText(model.getText());
                txtContent.setLineSpacing(0, 1.5f);
                txtContent.setPadding(dp15, 0, dp15, 0);
                contentList.addView(txtContent);
            } else if (model.getType().equals("line")) {
                View l = new View(this);
                l.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(this, 20)));
                contentList.addView(l);
            }
        }
        // A last 10dp spacer follows the final block.
        View line = new View(this);
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ToolUtil.dip2px(this, 10)));
        contentList.addView(line);

        // The praise and collect icons show the active drawable only when the flag is exactly "1".
        ImageView imgZan = findViewById(R.id.imgZan2);
        if (ToolUtil.stringNotNull(data.get("isPraise")) && data.get("isPraise").equals("1")) {
            imgZan.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
        } else {
            imgZan.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu));
        }
        ImageView imgFav = findViewById(R.id.imgFav);
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")) {
            imgFav.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
        } else {
            imgFav.setImageDrawable(this.getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
        }
        setTextView(R.id.txtPraiseCount, data.get("praiseCount"));
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        setTextView(R.id.txtCollectCount, data.get("collectCount"));
        // The owner of the entry never sees the diary-back panel.
        if (data.get("userId").equals(getCurrentUserId())) {
            contentDiaryBack.setVisibility(View.GONE);
        }
        // The product card is hidden first, so it shows only when productVo parses to a non-empty
        // map. Its map is stored as the tag on both the card and the inquiry button, for
        // toProductInfo and toZiXun.
        headView.findViewById(R.id.contentProduct).setVisibility(View.GONE);
        Map<String, String> productVo = ToolUtil.jsonToMap(data.get("productVo"));
        if (productVo != null && productVo.size() > 0) {
            headView.findViewById(R.id.contentZiXun).setTag(productVo);
            headView.findViewById(R.id.contentProduct).setTag(productVo);
            headView.findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
            setTextView(R.id.txtProductTitle, productVo.get("title"), headView);
            setTextView(R.id.txtOrgName, productVo.get("askUserName") + " | " + productVo.get("organName"), headView);
            setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(productVo.get("price")), headView);
            ImageView logo = headView.findViewById(R.id.imgLogo);
            loaderSportUser.displayImage(productVo.get("logo"), logo);
            // For a sport-user product, the organisation line is replaced by the service time per
            // session, and the user's name gets its own field.
            if (ToolUtil.stringNotNull(productVo.get("sportUserId"))) {
                setTextView(R.id.txtOrgName, ToolUtil.getTimeNameByS(productVo.get("serviceTime")) + "/次", headView);
                setTextView(R.id.txtSportUserName, productVo.get("askUserName"), headView);
            }
        }
    }

    /**
     * Opens the product from the card's tag. A sport-user id goes to that user's shop, productType
     * 2 goes to the activity page, and anything else goes to the goods page.
     */
    public void toProductInfo(View v) {
        final Map<String, String> map = (Map<String, String>) v.getTag();
        final Product product = new Product(map);
        if (ToolUtil.stringNotNull(product.getSportUserId())) {
            OrgSportUserShopInfoActivity.start(this, product.getSportUserId());
        } else {
            if (product.getProductType() == 2) {
                ProductActivityInfoActivity.start(this, product.getProductId(), map);
            } else {
                OrgGoodsInfoActivity.start(this, product.getProductId(), product.toMap());
            }
        }
    }

    /**
     * Starts a private chat for the card's product. With a sport-user id it first fetches that
     * user, then chats with its user id and real name. Otherwise it fetches the counselor, then
     * chats with the counselor id and the returned name. Each success records the contact through
     * ZiXunUtil with a type code.
     */
    public void toZiXun(View v) {
        final Map<String, String> map = (Map<String, String>) v.getTag();
        final Product product = new Product(map);
        if (ToolUtil.stringNotNull(product.getSportUserId())) {//转运动达人
            Map<String, String> post = new HashMap<>();
            post.put("sportUserId", product.getSportUserId());
            post.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiSportUser/selectSportUserInfo", post, new OnHttpResultListener("正在获取达人信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        SportUser sportUser = new SportUser(result.getMapList());
                        RongIM.getInstance().startPrivateChat(DiaryDetailActivity.this,
                                sportUser.getUserId(), sportUser.getRealName());
                        ZiXunUtil.insert(sportUser.getSportUserId(), "3");
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> post = new HashMap<>();
            post.put("counselorId", product.getCounselorId());
            post.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiCounselor/getCounselorDetails", post, new OnHttpResultListener("正在获取顾问信息...") {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        RongIM.getInstance().startPrivateChat(DiaryDetailActivity.this,
                                product.getCounselorId(), result.getMapList().get("counselorName"));
                        ZiXunUtil.insert(product.getCounselorId(), "2");
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Toggles praise on a comment or reply. The endpoint is chosen from the current isPraise ("1"
     * cancels, anything else praises), and the map is changed only after the server succeeds.
     */
    private void doZanPingLun(final int index, final Map<String, String> map) {
        Map<String, String> post = new HashMap<>();
        post.put("userId", getCurrentUserId());
        post.put("smdcId", map.get("smdcId"));
        String url = map.get("isPraise") != null && map.get("isPraise").equals("1") ? "apiMyDynamicCommentsPraise/cancelDynamicCommentsPraise"
                : "apiMyDynamicCommentsPraise/dynamicCommentsPraise";
        HttpUtil.doPost(url, post, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // Flips the flag and moves praiseCount by one. A count that fails to parse,
                    // such as null, is left as it was while the flag still flips. The list is then
                    // redrawn from the changed map.
                    if (map.get("isPraise") != null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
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
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * After confirmation, PingUtil deletes the comment. On success the map is removed from the
     * top-level list and from the reply list under its parentId. A missing reply list is ignored
     * by the catch. Both the adapter and the no-result view are then refreshed.
     */
    public void deletePing(final Map<String, String> map) {
        showDialog("提示", "确定删除此条评论？", new onDialogClick() {
            @Override
            public void onClick() {
                PingUtil.delete(DiaryDetailActivity.this, map, new PingUtil.OnResultListener() {
                    @Override
                    public void onResult(boolean isSuccess) {
                        if (isSuccess) {
                            dataList.remove(map);
                            try {
                                pingList.get(map.get("parentId")).remove(map);
                            } catch (Exception e) {
                            }
                            adapter.notifyDataSetChanged();
                            notifyDataSet();
                        }
                    }
                });
            }
        });
    }

    /**
     * The view's tag is the comment or reply to answer. It is set on contentToDo in getView and on
     * the product views in initView. The input view posts under the entry's smdId and reports the
     * new comment back.
     */
    public void showPing(View v) {
        final Map<String, String> map = (Map<String, String>) v.getTag();
        pingInputView = new PingInputView(this, map, data.get("smdId"),
                new PingInputView.OnPingListener() {
                    @Override
                    public void onResult(String id, Map<String, String> data) {
                        // Mention ids and nicknames come as two comma lists aligned by position.
                        // Each pair is saved so getView can label the links.
                        if (data.get("atUserIds") != null && data.get("atUserIds").length() > 0) {
                            String[] ids = data.get("atUserIds").split(",");
                            String[] names = data.get("atUserNames").split(",");
                            for (int i = 0; i < ids.length; i++) {
                                atUserNames.put(ids[i], names[i]);
                            }
                        }
                        addPingLunItem(map, data);
                    }
                });
        pingInputView.setToUser(map);
        pingInputView.show(true);
    }

    /**
     * An empty or null target means a new top-level comment. Otherwise the new reply is filed
     * under the target's parentId. That is a top-level comment's own smdcId, or a reply's parent
     * smdcId, so replies to replies join the same thread. The comment count then goes up by one,
     * is broadcast, and the list is redrawn.
     */
    public void addPingLunItem(Map<String, String> map, Map<String, String> newMap) {
        if (map == null || map.size() <= 0) {
            dataList.add(newMap);
        } else {
            if (pingList.get(map.get("parentId")) == null) {
                List<Map<String, String>> list = new ArrayList<>();
                pingList.put(map.get("parentId"), list);
            }
            pingList.get(map.get("parentId")).add(newMap);
        }
        // If commentsCount does not parse, it stays unchanged, but the text and broadcast still
        // use the stored value.
        try {
            data.put("commentsCount", "" + (Integer.parseInt(data.get("commentsCount")) + 1));
        } catch (Exception e) {

        }
        setTextView(R.id.txtCommentsCount, data.get("commentsCount"));
        sendSysBroadcast("commentsCount", data.get("commentsCount"));
        adapter.notifyDataSetChanged();
        notifyDataSet();
    }

    /**
     * ZanUtil sends the praise or cancel based on the current isPraise. On success the flag flips
     * and praiseCount moves by one. Both values are broadcast and initView redraws the counts and
     * icons.
     */
    public void doZan(View v) {
        ZanUtil.doPraise(this, data.get("smdId"), data.get("isPraise"), new ZanUtil.OnResultListener() {
            @Override
            public void onResult(boolean isSuccess) {
                if (isSuccess) {
                    // This reads isPraise without a null check, so it needs data to hold that key
                    // when the result arrives.
                    if (data.get("isPraise").equals("1")) {
                        data.put("isPraise", "0");
                        try {
                            data.put("praiseCount", "" + (Integer.parseInt(data.get("praiseCount")) - 1));
                        } catch (Exception e) {
                        }
                    } else {
                        data.put("isPraise", "1");
                        try {
                            data.put("praiseCount", "" + (Integer.parseInt(data.get("praiseCount")) + 1));
                        } catch (Exception e) {
                        }
                    }
                    sendSysBroadcast(new String[]{
                            "isPraise", "praiseCount"
                    }, new String[]{
                            data.get("isPraise"), data.get("praiseCount")
                    });
                    initView();
                } else {
                    showToast("操作失败");
                }
            }
        });
    }

    /**
     * FavUtil sends the collect toggle with the entry's id, current flag and type. Only the exact
     * message "success" flips isCollect and moves collectCount. Any other message is shown as a
     * toast.
     */
    public void doFav(View v) {
        FavUtil.doFav(this, data.get("smdId"), data.get("isCollect"),
                data.get("smdType"), new FavUtil.OnResultListener() {
                    @Override
                    public void onResult(String msg) {
                        if (msg.equals("success")) {
                            if (data.get("isCollect").equals("1")) {
                                data.put("isCollect", "0");
                                try {
                                    data.put("collectCount", "" + (Integer.parseInt(data.get("collectCount")) - 1));
                                } catch (Exception e) {
                                }
                            } else {
                                data.put("isCollect", "1");
                                try {
                                    data.put("collectCount", "" + (Integer.parseInt(data.get("collectCount")) + 1));
                                } catch (Exception e) {
                                }
                            }
                            sendSysBroadcast(new String[]{
                                    "isCollect", "collectCount"
                            }, new String[]{
                                    data.get("isCollect"), data.get("collectCount")
                            });
                            initView();
                        } else {
                            showToast(msg);
                        }
                    }
                });
    }

    /**
     * Called after list changes. It shows the head's no-result view when there are no top-level
     * comments.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if (dataList.size() > 0) {
            headView.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            // On the first non-empty refresh with auto-show set, a delayed handler waits 500 ms
            // for layout. It then scrolls over 1000 ms by the bottom of the first visible child
            // minus 50dp, bringing the comments near the top. The flag is cleared so this happens
            // once.
            if (isAutoShowPingLun) {
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        try {
                            listView.smoothScrollBy(listView.getChildAt(0).getBottom()
                                    - ToolUtil.dip2px(DiaryDetailActivity.this, 50), 1000);
                        } catch (Exception e) {
                        }
                    }
                };
                handler.sendEmptyMessageDelayed(0, 500);
                isAutoShowPingLun = false;
            }
        } else {
            headView.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> post = new HashMap<>();
            post.put("pageSize", SysConstant.PAGE_LIMIT);
            post.put("pageNum", (pageIndex + 1) + "");
            post.put("smdId", dynamic.getSmdId());
            post.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiMyDynamic/findDynamicCommentsBySmdId", post);
            // On the first page, the load-more view's data count is set before the results are
            // read.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> m : result.getResultList()) {
                    List<Map<String, String>> chList = ToolUtil.jsonToList(m.get("list"));
                    if (chList != null && chList.size() > 0) {
                        for (Map<String, String> ping2 : chList) {
                            ping2.put("createTimeStr", ToolUtil.timeToStr(ping2.get("createTime")));
                            // Every reply's parentId is its top-level comment's smdcId, which
                            // addPingLunItem and deletePing use as the pingList key.
                            ping2.put("parentId", m.get("smdcId"));
                            List<Map<String, String>> atUsers = ToolUtil.jsonToList(ping2.get("atUserVoList"));
                            String atUserIds = "";
                            if (atUsers != null && atUsers.size() > 0) {
                                String tmpIds = "";
                                for (int i = 0; i < atUsers.size(); i++) {
                                    atUserNames.put(atUsers.get(i).get("userId"), atUsers.get(i).get("userNickName"));
                                    tmpIds += atUsers.get(i).get("userId") + ",";
                                }
                                // The ids are joined with trailing commas, and the last one is cut
                                // off. Users 7 and 9 give "7,9," and then "7,9". With no mentions
                                // the value stays empty, which getView skips.
                                atUserIds = tmpIds.substring(0, tmpIds.length() - 1);
                            }
                            ping2.put("atUserIds", atUserIds);
                        }
                    }
                    // The reply list, possibly null, is stored under the comment's smdcId,
                    // replacing any earlier list for that comment.
                    pingList.put(m.get("smdcId"), chList);
                    // A top-level comment's parentId is its own smdcId. That way replying to it in
                    // addPingLunItem files the reply under its own key.
                    m.put("parentId", m.get("smdcId"));
                    m.put("createTimeStr", ToolUtil.timeToStr(m.get("createTime")));
                    List<Map<String, String>> atUsers = ToolUtil.jsonToList(m.get("atUserVoList"));
                    String atUserIds = "";
                    if (atUsers != null && atUsers.size() > 0) {
                        String tmpIds = "";
                        for (int i = 0; i < atUsers.size(); i++) {
                            atUserNames.put(atUsers.get(i).get("userId"), atUsers.get(i).get("userNickName"));
                            tmpIds += atUsers.get(i).get("userId") + ",";
                        }
                        atUserIds = tmpIds.substring(0, tmpIds.length() - 1);
                    }
                    m.put("atUserIds", atUserIds);
                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Click handler for the diary-back panel. A fully shown panel (right margin of zero or more)
     * acts as a button. Otherwise the tap slides it in from minus dp90 to 0 over 500 ms.
     */
    public void showDiaryBack(final View v) {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
        if (params.rightMargin >= 0) { // 打开日记本
            // When this screen was opened from the daybook, closing it returns there instead of
            // stacking a new daybook screen.
            if (isBack) {
                finish();
                return;
            } else {
                // Opens the daybook with every field of data as extras. It registers a broadcast
                // listener that copies changed keys back into data and redraws, then slides the
                // panel out.
                Intent intent = new Intent(this, DayBookInfoActivity.class);
                for (String key : data.keySet()) {
                    intent.putExtra(key, data.get(key));
                }
                startActivity(intent);
                putSysBroadcast(intent, new OnReceiveListener(data) {
                    @Override
                    public void onChange(String[] keyList, String[] valueLists) {
                        super.onChange(keyList, valueLists);
                        for (int i = 0; i < keyList.length; i++) {
                            data.put(keyList[i], valueLists[i]);
                        }
                        initView();
                    }
                });
                hideDiaryBack();
                return;
            }
        }
        ValueAnimator animator = ValueAnimator.ofInt(-dp90, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                params.rightMargin = value;
                v.setLayoutParams(params);
            }
        });
        animator.setDuration(500);
        animator.start();
    }

    /**
     * Slides the panel out from 0 to minus dp90 over 500 ms. It acts only when the margin is
     * exactly 0, so a panel already hidden or still moving is left alone.
     */
    private void hideDiaryBack() {
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) contentDiaryBack.getLayoutParams();
        if (params.rightMargin == 0) { // 隐藏
            ValueAnimator animator = ValueAnimator.ofInt(0, -dp90);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int value = (int) valueAnimator.getAnimatedValue();
                    params.rightMargin = value;
                    contentDiaryBack.setLayoutParams(params);
                }
            });
            animator.setDuration(500);
            animator.start();
        }
    }

    /**
     * Given to loadMoreView.init once the detail request returns.
     */
    private SmartRefreshLayout refreshLayout;

}
