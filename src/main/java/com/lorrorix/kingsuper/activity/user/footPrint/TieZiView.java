/*
 * Shows the current user's footprint posts as a paged, pull-to-refresh list of feed cards,
 * filtered by footprintType. getData fetches each page with HttpUtil.doPost and, on the way, fills
 * shared caches that getView reads later: pingList holds comments per smdId, atUserNames holds
 * mention nicknames, and each row gets an atUserIds string. onCreate builds the layout, the
 * loaders, the adapter and loadMoreView, so it has to run before the list is drawn or refreshed.
 * Click handlers change the row map inside dataList (isPraise, praiseCount, isFocus,
 * commentsCount) and then call notifyDataSetChanged, so getView redraws from those values.
 * toDetail chooses the detail screen from smdType and smdVideo.
 */
package com.lorrorix.kingsuper.activity.user.footPrint;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
import com.lorrorix.kingsuper.activity.defaultPageView.ImageContainer;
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

public class TieZiView extends BaseVideoView {

    /**
     * Sent as the footprintType parameter on every page request in getData. It is public, so a
     * caller can change the category before data loads. The default is "1".
     */
    public String footprintType ="1";

    CustListView listView;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    /**
     * The adapter and SmartLoadMoreView both receive this same list instance. Replacing the field
     * with a new list would disconnect them, so only its contents should change.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    /**
     * Maps each smdId to its comment list. getData fills it from the row's commentList JSON,
     * showPing appends to it, and getView reads it for the comment preview.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();

    /**
     * Three loaders share one pattern and differ in placeholder drawable and flag: one for
     * avatars, one for post images, one for video covers.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    private SmartRefreshLayout refreshLayout;

    BaseActivity baseActivity;
    int screenWidth = 0;
    int dp10 = 0;

    List<String> videoPathList = new ArrayList<>();

    /**
     * Maps user id to nickname across every page loaded so far. Entries are never removed, and a
     * later page overwrites the name for an id it repeats.
     */
    Map<String, String> atUserNames = new HashMap<>();

    UserInfo userInfo;
    User user;

    /**
     * The context must be a BaseActivity, otherwise the cast throws ClassCastException.
     * baseActivity is used for screen metrics, the loaders, the adapter and every screen launch.
     */
    public TieZiView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public TieZiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TieZiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // screenWidth sets the size of the square video view in getView, and dp10 is its bottom
        // margin.
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        // Inflating with this view as root attaches the layout, so the findViewById calls below
        // can find its children.
        LayoutInflater.from(getContext()).inflate(R.layout.article_search_huati_list, this);

        // Captured once at creation. user's nickname is the author name on comments added through
        // showPing.
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // Pull-to-refresh goes through loadMoreView.reload. loadMoreView is assigned at the end of
        // onCreate, before any user gesture can fire this listener.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // SimpleAdapter binds only userNickName to txtNickName on its own; the getView override
        // below fills in every other part of the card.
        adapter = new SimpleAdapter(baseActivity,
                dataList,
                R.layout.app_default_page_zuixin_list_render,
                new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int index, View convertView, ViewGroup parent) {

                // super.getView inflates or recycles the row and binds the nickname. Rows are
                // recycled, so each branch below sets both the shown and hidden states; otherwise
                // a reused view would keep the last row's state.
                View vv = super.getView(index, convertView, parent);

                // This is the live row object from dataList, not a copy. The click handlers below
                // write to it, and the next redraw picks up those changes.
                final Map<String, String> map = dataList.get(index);

                TextView txtContent = (TextView) vv.findViewById(R.id.txtContent);
                String content = map.get("smdContent");
                // Append a link for each mentioned user
                if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    // atUserIds is the comma-joined list built in getData. For "12,34", two anchor
                    // tags are appended, each with @ and the nickname from atUserNames. An id with
                    // no cached name concatenates as "null".
                    String[] userIds = map.get("atUserIds").split(",");
                    for (int i = 0; i < userIds.length; i++) {
                        content += "<a href='http://userInfo?userId=" + userIds[i] + "'>@" +
                                atUserNames.get(userIds[i]) + "</a>";
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);
                txtContent.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });

                // isGraduation chooses the text after the formatted createTime: "1" graduated
                // from, "2" from, and "3" wants to go, the last only when schoolName is non-empty.
                // For example, "3" with an empty schoolName falls through to the time alone.
                // createTime must parse as a long.
                String nameSchool;
                if (map.get("isGraduation") != null && map.get("isGraduation").equals("1")) {
                    nameSchool = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   毕业于" + map.get("schoolName");
                } else if (map.get("isGraduation") != null && map.get("isGraduation").equals("2")) {
                    nameSchool = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   来自于" + map.get("schoolName");
                } else if (map.get("isGraduation") != null && map.get("isGraduation").equals("3") && ToolUtil.stringNotNull(map.get("schoolName"))) {
                    nameSchool = ToolUtil.timeToStr(Long.parseLong(map.get("createTime"))) + "   想要去" + map.get("schoolName");
                } else {
                    nameSchool = ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                }
                setTextView(R.id.txtSchoolName, nameSchool, vv);
                setTextView(R.id.txtLocation, map.get("address"), vv);
                // An empty address makes the first two children of the location text's parent
                // INVISIBLE, so they still keep their space. A non-empty address makes them
                // VISIBLE again for recycled rows.
                if (ToolUtil.stringIsNull(getTextView(R.id.txtLocation, vv).getText().toString())) {
                    ((ViewGroup) getTextView(R.id.txtLocation, vv).getParent()).getChildAt(0).setVisibility(View.INVISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, vv).getParent()).getChildAt(1).setVisibility(View.INVISIBLE);
                } else {
                    ((ViewGroup) getTextView(R.id.txtLocation, vv).getParent()).getChildAt(0).setVisibility(View.VISIBLE);
                    ((ViewGroup) getTextView(R.id.txtLocation, vv).getParent()).getChildAt(1).setVisibility(View.VISIBLE);
                }

                // With a topic, its parent row is shown as #title#, and a click opens
                // TopicPageActivity with topicTitle. Without one, the whole parent is GONE.
                if (ToolUtil.stringNotNull(map.get("topicTitle"))) {
                    ((View) vv.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTopicTitle, "#" + map.get("topicTitle") + "#", vv);

                    vv.findViewById(R.id.txtTopicTitle).setClickable(true);
                    vv.findViewById(R.id.txtTopicTitle).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                            intent.putExtra("topicTitle", map.get("topicTitle"));
                            startActivity(intent);
                        }
                    });
                } else {
                    ((View) vv.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }

                ImageView imgHead = (ImageView) vv.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });
                ImageView imgHead2 = (ImageView) vv.findViewById(R.id.imgHead2);
                // imgHead shows the poster's avatar. imgHead2 shows the signed-in user's avatar,
                // looked up again on every bind.
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                loaderUserHead.displayImage(getCurrentUser().getUserImg(), imgHead2);

                // The click passes this row's adapter position and the poster's id to guanzhu.
                Button button = (Button) vv.findViewById(R.id.btnGuanZhu);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(index, map.get("userId"));
                    }
                });

                // isFocus "1" makes the button unclickable with gray followed text. Any other
                // value makes it clickable in blue. Both branches set clickability because views
                // are reused.
                if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
                    button.setClickable(false);
                    button.setText("已关注");
                    button.setTextColor(getResources().getColor(R.color.gray_text));
                } else {
                    button.setClickable(true);
                    button.setText("+关注");
                    button.setTextColor(getResources().getColor(R.color.blue_text));
                }

                // smdImgs is a comma-separated list of image paths and may be missing.
                String smdImgStr = map.get("smdImgs");

                ImageContainer container = (ImageContainer) vv.findViewById(R.id.imageContainer);
                // Hidden by default and shown only when there are images, or when smdType is 5 or
                // 6.
                container.setVisibility(View.GONE);

                if (smdImgStr != null && smdImgStr.length() > 0) {
                    container.setVisibility(View.VISIBLE);
                }

                // For smdType 5 or 6, smdVideo is cleared in the live row map itself. The video
                // block below then stays hidden for these types, both now and on later binds.
                if (ToolUtil.stringNotNull(map.get("smdType")) &&
                        (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                    map.put("smdVideo", "");
                    container.setVisibility(View.VISIBLE);
                }

                if (container.getVisibility() == View.VISIBLE) {
                    container.setOnImageClickListener(new ImageContainer.OnImageClickListener() {
                        @Override
                        public void onImgageClick(int index) {
                            toDetail(map);
                        }
                    });
                    // When smdImgs is missing, "".split(",") gives a one-element array holding an
                    // empty string, so refresh always gets at least one entry.
                    container.refresh(loaderImage, (smdImgStr != null ? smdImgStr : "").split(","), map);
                }

                JCView contentVideo = (JCView) vv.findViewById(R.id.contentVideo);
                contentVideo.setDiaryTip(map);

                // The video view is a square the width of the screen, with a bottom margin of
                // dp10.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, screenWidth);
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

                // When there is a video, the image grid is hidden. The full URL is
                // SERVER_URL_SHOW_IMAGE plus smdVideo. The cover comes from diaryDetails, or else
                // from the first smdImgs entry, which is an empty string when there are no images.
                if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                    container.setVisibility(View.GONE);
                    contentVideo.setVisibility(View.VISIBLE);
                    contentVideo.setUp(SysConstant.SERVER_URL_SHOW_IMAGE + map.get("smdVideo"), "");
                    String coverUrl = ToolUtil.getVideoCoverBySmdContent(map.get("diaryDetails"));
                    if (ToolUtil.stringNotNull(coverUrl)) {
                        loaderVideo.displayImage(coverUrl, contentVideo.thumbImageView);
                    } else {
                        loaderVideo.displayImage((smdImgStr != null ? smdImgStr : "").split(",")[0], contentVideo.thumbImageView);
                    }
                }

                // Counters are shown as the raw strings from the row map. The praise and comment
                // handlers update them in place.
                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), vv);
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), vv);
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), vv);

                LinearLayout pinglun = (LinearLayout) vv.findViewById(R.id.contentPingLun);

                // Comments come from the cache filled in getData and showPing, looked up by the
                // row's smdId.
                List<Map<String, String>> list = pingList.get(map.get("smdId"));
                // All LinearLayout children are hidden first, then the first list.size() children
                // are filled in order. Cached comments beyond pinglun's children are not shown.
                if (list != null && list.size() > 0) {
                    pinglun.setVisibility(View.VISIBLE);
                    for (int i = 0; i < pinglun.getChildCount(); i++) {
                        if (pinglun.getChildAt(i) instanceof LinearLayout) {
                            pinglun.getChildAt(i).setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < list.size() && i < pinglun.getChildCount(); i++) {
                        View ll = pinglun.getChildAt(i);
                        Map<String, String> ping = list.get(i);
                        setTextView(R.id.txtNickName, ping.get("userNickName") + "：", ll);
                        setTextView(R.id.txtComment, ping.get("comment"), ll);
                        ll.setVisibility(View.VISIBLE);
                    }
                } else {
                    pinglun.setVisibility(View.GONE);
                }

                // Both comment areas open the same comment input for this row.
                vv.findViewById(R.id.contentPing2).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });
                vv.findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });
                // isPraise "1" shows the pressed icon, and any other value shows the normal one.
                ImageView imgZan = (ImageView) vv.findViewById(R.id.imgZan);
                if (map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
                }

                // Opens a ShareView holding this row. When it reports a refresh, the list reloads
                // through loadMoreView.refresh.
                vv.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData = new ShareData();
                        shareData.dynamic = map;
                        new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String value) {
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });

                vv.findViewById(R.id.contentZan).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ZanUtil receives the current isPraise so it can toggle the like. On
                        // success, the row is toggled locally with no reload. For example,
                        // isPraise "0" with praiseCount "7" becomes "1" and "8". If praiseCount
                        // does not parse, the count stays the same but isPraise still flips.
                        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    if (map.get("isPraise").equals("1")) {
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
                                    showToast("操作失败");
                                }
                            }
                        });
                    }
                });

                // A tap anywhere on the card that no child handles also opens the detail.
                vv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });

                return vv;
            }
        };

        // Created last because it needs listView, the finished adapter and dataList. init connects
        // it to refreshLayout.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * smdType 5 or 6 opens LongGraphicInfoNewActivity, 4 opens DiaryDetailActivity, a non-empty
     * smdVideo opens the video preview dialog, and anything else opens ArticleInfoActivity. The
     * activities receive every row entry as a string extra, with request code 100.
     */
    private void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) &&
                (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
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
     * Opens comment input for the row's smdId. On a result, it appends a comment under the current
     * user's nickname to the cached list, raises commentsCount by one when it parses, and redraws.
     * The card shows no more comments than contentPingLun has children.
     */
    private void showPing(final Map<String, String> map) {
        PingInputView pingInputView = new PingInputView(baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String value, Map<String, String> map2) {
                pingList.get(map.get("smdId")).add(ToolUtil.createMap(new String[]{"userNickName", "comment"},
                        new String[]{user.getUserNickName(), value}));
                try {
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        });
        pingInputView.show();
    }

    /**
     * Guarded because onRefresh can be called before onCreate has created loadMoreView.
     */
    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * The row is captured before the request, so the result updates the map seen at click time.
     * The request sends ffUserId as the poster and userId as the current user. On success only
     * this row becomes isFocus "1"; other rows by the same poster keep their flag until the next
     * reload.
     */
    private void guanzhu(final int index, String userId) {
        final Map<String, String> row = dataList.get(index);
        Map<String, String> map = new HashMap<>();
        map.put("ffUserId", userId);
        map.put("userId", getCurrentUserId());
        HttpUtil.doPost("apiFocusFan/saveFocusFan", map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    showToast("关注成功");
                    row.put("isFocus", "1");
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    /**
     * After the base update, shows the list when dataList has rows, or the no-result view when it
     * is empty.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * dataIndex is zero-based and pageNum is one-based; for example, dataIndex 0 requests pageNum
     * "1" with PAGE_LIMIT rows. The request runs synchronously and returns its ActionResult
     * directly.
     */
    @Override
    public List getData(int dataIndex) {

        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", "" + (dataIndex + 1));
            params.put("userId", getCurrentUserId());
            params.put("footprintType", footprintType);
            ActionResult result = HttpUtil.doPost("apiFootprint/selectFootprintByType", params);
            // Only the first page resets the data count in loadMoreView.
            if (dataIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> map : result.getResultList()) {
                    // Each returned row is prepared before it reaches the adapter: its video path
                    // is recorded, its comments are cached, and its mentions are flattened.
                    if (ToolUtil.stringNotNull(map.get("smdVideo"))) {
                        videoPathList.add(map.get("smdVideo"));
                    }

                    // Replaces any cached comments for this smdId with the server's list from this
                    // page.
                    pingList.put(map.get("smdId"), ToolUtil.jsonToList(map.get("commentList")));

                    // For mentions [{userId 12, B}, {userId 34, C}], the names are cached and
                    // atUserIds becomes "12,34" once the trailing comma is cut. A null or empty
                    // list leaves "".
                    List<Map<String, String>> users = ToolUtil.jsonToList(map.get("atUserVoList"));
                    String atUserIds = "";
                    if (users != null && users.size() > 0) {
                        for (int i = 0; i < users.size(); i++) {
                            atUserNames.put(users.get(i).get("userId"), users.get(i).get("userNickName"));
                            atUserIds += (users.get(i).get("userId") + ",");
                        }
                        atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }

            // Returns the same maps that were just changed above. This is null when the result has
            // no list. Any exception yields an empty list instead.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<Map<String, String>>();
    }
}
