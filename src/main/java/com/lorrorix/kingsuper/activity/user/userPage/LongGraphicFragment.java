/*
 * Shows a scrollable feed of one user's posts, fetched page by page from the personalHomepage
 * endpoint and rendered from plain string maps. SmartLoadMoreView drives paging: it calls getData
 * with a zero-based page index, and the rows it returns end up in dataList, which the adapter
 * reads. getData also fills two shared lookups: pingList holds preview comments keyed by smdId,
 * and atUserNames holds nicknames by user id. It also stamps each row with an atUserIds string
 * that getView later expands. Row actions such as collect, praise and comment edit the row map in
 * place, then call notifyDataSetChanged so getView redraws from the updated values.
 */
package com.lorrorix.kingsuper.activity.user.userPage;

import android.content.Intent;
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
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.common.ImageLoaderListener;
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
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZanUtil;
import com.lorrorix.kingsuper.view.CoordListView;
import com.lorrorix.kingsuper.view.PingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every field below except the collections is assigned in onCreate, so the adapter, loaders and
 * loadMoreView are null until it has run.
 */
public class LongGraphicFragment extends BaseFragment {
    SimpleAdapter adapter;
    CoordListView listView;
    /**
     * Sent unchanged as the type parameter of every page request built in getData.
     */
    String type = "3";
    List<Map<String, String>> dataList = new ArrayList<>();  //数据
    /**
     * The user whose homepage is listed; it is sent as toUserId and set only through newInstance.
     */
    String dataUserId;

    BaseActivity baseActivity;
    User user;
    UserInfo userInfo;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Screen width and 10dp in pixels, both set in onCreate and used only to size each row's main
     * image.
     */
    int screenWidth = 0;
    int dp10 = 0;
    /**
     * Preview comments per post, keyed by smdId; an entry is replaced for each row getData loads
     * and is appended to by showPing.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<String, List<Map<String, String>>>();
    /**
     * Nickname for each mentioned user id, merged across all loaded pages so getView can build
     * mention markup from a row's atUserIds.
     */
    Map<String, String> atUserNames = new HashMap<>();

    public static LongGraphicFragment newInstance(String dataUserId) {
        LongGraphicFragment fragment = new LongGraphicFragment();
        // Assigned directly rather than through fragment arguments, so the value lives only on
        // this instance.
        fragment.dataUserId = dataUserId;
        return fragment;
    }

    /**
     * Builds the list and its adapter; SmartLoadMoreView is created last because it needs the
     * adapter and dataList, and init ties it to refreshLayout.
     */
    protected void onCreate() {
        baseActivity = (BaseActivity) getActivity();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        setContentView(R.layout.user_default_page_long_grahphic_list);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        listView = (CoordListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off, and the listener below also closes the header as soon as a drag
        // moves it.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // If a refresh still fires, the list reloads from the first page.
                loadMoreView.reload();
            }
        });

        // Each loader has its own placeholder: a default head for avatars, a generic image for
        // post pictures and a video background.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        adapter = new SimpleAdapter(baseActivity
                , dataList
                , R.layout.user_default_page_long_graphic_list_render
                , new String[]{"userNickName"}
                , new int[]{R.id.txtNickName}) {

            public View getView(final int index, View convertView, ViewGroup parent) {
                // The base adapter binds only userNickName into txtNickName; everything else is
                // set by hand here, including visibility, because list rows are recycled and must
                // not keep another row's state.
                View renderView = super.getView(index, convertView, parent);

                final Map<String, String> map = dataList.get(index);

                ImageView imgHead = renderView.findViewById(R.id.imgHead);

                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });

                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                Button btnGuanZhuNo = renderView.findViewById(R.id.btnGuanZhuNo);
                Button btnGuanZhuYes = renderView.findViewById(R.id.btnGuanZhuYes);
                // Follow buttons are hidden on every row of this list.
                btnGuanZhuYes.setVisibility(View.GONE);
                btnGuanZhuNo.setVisibility(View.GONE);

                ImageView imgLongGraphic = renderView.findViewById(R.id.imgLongGraphic);
                // The image keeps a 4:3 shape across the screen width minus 10dp on each side,
                // with integer division first: width 1080 and dp10 30 give 1020 / 4 = 255, times 3
                // = 765 pixels.
                imgLongGraphic.getLayoutParams().height = (screenWidth - dp10 * 2) / 4 * 3;
                loaderImage.displayImage(map.get("smdMainImg"), imgLongGraphic, new ImageLoaderListener((screenWidth - dp10 * 2), (screenWidth - dp10 * 2) / 4 * 3, (View) imgLongGraphic.getParent()));

                String text = "";
                // createTime must parse as a long; if it is missing or malformed the time part is
                // dropped and only the spaces and userJointData are shown.
                try {
                    text = text + ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                } catch (Exception ex) {
                }
                text = text + "   " + map.get("userJointData");
                setTextView(R.id.txtSchoolName, text, renderView);

                TextView txtContent = renderView.findViewById(R.id.txtContent);

                String content = map.get("jointTitle");
                // atUserIds is the comma-separated id list built in getData; each id is turned
                // into mention markup inside jointTitle using the name stored in atUserNames.
                if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    String[] aryStr = map.get("atUserIds").split(",");
                    for (int i = 0; i < aryStr.length; i++) {
                        content = ToolUtil.getAtUserHtml(content, aryStr[i], atUserNames.get(aryStr[i]));
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);
                txtContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                // The topic container is shown only when topicTitle is non-empty and hidden
                // otherwise, so a recycled row does not keep an old topic.
                if (ToolUtil.stringNotNull(map.get("topicTitle"))) {
                    ((View) renderView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTopicTitle, "#" + map.get("topicTitle") + "#", renderView);
                    renderView.findViewById(R.id.txtTopicTitle).setClickable(true);
                    renderView.findViewById(R.id.txtTopicTitle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                            intent.putExtra("topicTitle", map.get("topicTitle"));
                            startActivity(intent);
                        }
                    });

                } else {
                    ((View) renderView.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }

                // The final true argument is passed for all four counters, which come straight
                // from the row map and change after collect, praise or comment actions.
                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), renderView, true);
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), renderView, true);
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), renderView, true);
                setTextView(R.id.txtCollectCount, map.get("collectCount"), renderView, true);

                LinearLayout contentPingLun = (LinearLayout) renderView.findViewById(R.id.contentPingLun);

                List<Map<String, String>> pList = pingList.get(map.get("smdId"));
                // All LinearLayout children are hidden first, then child i is filled with comment
                // i and shown, so the layout must hold at least as many child rows as comments
                // returned for the post.
                if (pList != null && pList.size() > 0) {
                    contentPingLun.setVisibility(View.VISIBLE);
                    for (int i = 0; i < contentPingLun.getChildCount(); i++) {
                        if (contentPingLun.getChildAt(i) instanceof LinearLayout)
                            contentPingLun.getChildAt(i).setVisibility(View.GONE);
                    }
                    for (int i = 0; i < pList.size(); i++) {
                        View v = contentPingLun.getChildAt(i);
                        Map<String, String> pingMap = pList.get(i);
                        setTextView(R.id.txtNickName, pingMap.get("userNickName") + "：", v);
                        setTextView(R.id.txtComment, pingMap.get("comment"), v);
                        v.setVisibility(View.VISIBLE);

                    }
                } else {
                    contentPingLun.setVisibility(View.GONE);
                }

                // Tapping the comment area opens the input dialog for this row's post.
                renderView.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPing(map);
                    }
                });

                ImageView imgCollect = (ImageView) renderView.findViewById(R.id.imgCollect);
                // Assumes every row carries isCollect; only the value "1" counts as collected.
                if (map.get("isCollect").equals("1")) {
                    imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.icon_shoucang_100_pressed2));
                } else {
                    imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.icon_shoucang_100));
                }

                ImageView imgZan = (ImageView) renderView.findViewById(R.id.imgZan);
                // Assumes every row carries isPraise; only the value "1" counts as praised.
                if (map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_zan_100));
                }

                renderView.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareData shareData = new ShareData();
                        // The whole row map is handed to the share view.
                        shareData.longGraphic = map;

                        new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String type) {
                                // When the share view reports a refresh, the list reloads through
                                // loadMoreView.
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });

                renderView.findViewById(R.id.contentCollect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The current isCollect value is passed so FavUtil can tell whether this
                        // is a collect or an uncollect.
                        FavUtil.doFav(baseActivity, map.get("smdId")
                                , map.get("isCollect")
                                , map.get("smdType")
                                , new FavUtil.OnResultListener() {
                            @Override
                            public void onResult(String status) {
                                // Only the literal status "success" updates the row; any other
                                // status string is shown to the user as the toast text.
                                if (status.equals("success")) {
                                    if (map.get("isCollect").equals("1")) {
                                        map.put("isCollect", "0");
                                        try {
                                            // An uncollect lowers the count, for example "5"
                                            // becomes "4"; an unparsable count becomes empty here
                                            // but becomes "1" on a collect.
                                            map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) - 1));
                                        } catch (Exception ex) {
                                            map.put("collectCount", "");
                                        }
                                    } else {
                                        map.put("isCollect", "1");
                                        try {
                                            map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) + 1));
                                        } catch (Exception ex) {
                                            map.put("collectCount", "1");
                                        }
                                    }

                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast(status);
                                }
                            }
                        });
                    }
                });

                renderView.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    // A praise flip mirrors collect, except that an unparsable
                                    // count is left unchanged when unpraising and set to "1" when
                                    // praising.
                                    if (map.get("isPraise").equals("1")) {
                                        map.put("isPraise", "0");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                                        } catch (Exception ex) {
                                        }
                                    } else {
                                        map.put("isPraise", "1");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                                        } catch (Exception ex) {
                                            map.put("praiseCount", "1");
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

                // Tapping elsewhere on the row opens the same detail screen as tapping the content
                // text.
                renderView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        toDetail(map);
                    }
                });

                return renderView;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    //关注
    private void guanzhu(final int index, final Map<String, String> map) {
        // An isFocus of "1" means already followed, so the cancel endpoint is called; any other
        // value, including a missing one, calls the save endpoint. Both send the row owner as
        // ffUserId and the current user as userId. Only a successful result flips isFocus and
        // redraws.
        if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {//取消关注
            Map<String, String> postData = new HashMap<>();
            postData.put("ffUserId", map.get("userId"));
            postData.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiFocusFan/cancelFocusFan", postData, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("取消关注成功");
                        map.put("isFocus", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        } else {  //关注
            Map<String, String> postData = new HashMap<>();
            postData.put("ffUserId", map.get("userId"));
            postData.put("userId", getCurrentUserId());

            HttpUtil.doPost("apiFocusFan/saveFocusFan", postData, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        showToast("关注成功");
                        map.put("isFocus", "1");
                        adapter.notifyDataSetChanged();

                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opens a comment input for the row's smdId; on result the text is appended locally under the
     * current user's nickname and commentsCount is bumped, with no reload. The pingList entry for
     * smdId comes from getData.
     */
    private void showPing(final Map<String, String> map) {
        new PingInputView(baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String ping, Map<String, String> extra) {
                pingList.get(map.get("smdId")).add(ToolUtil.createMap(
                        new String[]{"userNickName", "comment"}
                        , new String[]{user.getUserNickName(), ping}));

                try {
                    // If commentsCount does not parse, it is left as it was while the comment
                    // still appears in the preview.
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception ex) {
                }
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * Routes by smdType: "5" or "6" open long-graphic detail and "4" opens diary detail. Other
     * types open a video preview when smdVideo is non-empty, otherwise article detail. Each
     * activity route copies every row key as a string extra and uses request code 100.
     */
    public void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            for (String filed : map.keySet()) {
                intent.putExtra(filed, map.get(filed));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
            for (String filed : map.keySet()) {
                intent.putExtra(filed, map.get(filed));
            }
            startActivityForResult(intent, 100);
        } else if (ToolUtil.stringNotNull(map.get("smdVideo"))) {

            ArticleVideoPreviewDialog.start(baseActivity, map);
        } else {
            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
            for (String filed : map.keySet()) {
                intent.putExtra(filed, map.get(filed));
            }
            startActivityForResult(intent, 100);
        }

    }

    /**
     * Forwards the change to the host activity, then shows either the list or the no-result view
     * depending on whether dataList is empty. Any exception, such as when getActivity returns
     * null, is swallowed.
     */
    public void notifyDataSet() {
        super.notifyDataSet();

        try {
            BaseActivity baseActivity = (BaseActivity) getActivity();
            baseActivity.notifyDataSet();

            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {

        }
    }

    @Override
    public void onRefresh() {
        // loadMoreView is null until onCreate has run, so a refresh before that does nothing.
        if (loadMoreView != null) loadMoreView.reload();
    }

    @Override
    public List getData(int currentPageIndex) {
        try {
            Map<String, String> postData = new HashMap<String, String>();
            postData.put("pageSize", SysConstant.PAGE_LIMIT);
            // Server pages count from 1, so page index 0 requests pageNum 1.
            postData.put("pageNum", "" + (currentPageIndex + 1));
            postData.put("toUserId", dataUserId);
            postData.put("userId", getCurrentUserId());
            postData.put("type", type);

            // This call waits for and returns the result directly, unlike the callback form used
            // for follow actions.
            ActionResult actionResult = HttpUtil.doPost("apiMyDynamic/personalHomepage", postData);

            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                    // Each row's commentList JSON is parsed into pingList under its smdId,
                    // replacing any earlier entry for that post.
                    pingList.put(map.get("smdId"), ToolUtil.jsonToList(map.get("commentList")));

                    List<Map<String, String>> atUser = ToolUtil.jsonToList(map.get("atUserVoList"));
                    String atUserIds = "";
                    if (atUser != null && atUser.size() > 0) {
                        for (int i = 0; i < atUser.size(); i++) {
                            atUserNames.put(atUser.get(i).get("userId"), atUser.get(i).get("userNickName"));
                            atUserIds += atUser.get(i).get("userId") + ",";
                        }
                        // Drops the trailing comma: ids 7 and 9 give "7,9," and then "7,9". Rows
                        // without mentions get an empty string.
                        atUserIds = atUserIds.substring(0, atUserIds.length() - 1);
                    }
                    map.put("atUserIds", atUserIds);
                }
            }

            // Only the first page sets the total: a non-empty first page sets a very large count
            // so paging keeps going, and an empty one sets 0.
            if (currentPageIndex == 0) {
                if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                    loadMoreView.setDataCount(999999);
                } else {
                    loadMoreView.setDataCount(0);
                }
            }

            return actionResult.getResultList();
        } catch (Exception ex) {
            // Any exception during the request or parsing is printed, and an empty page is
            // returned in its place.
            ex.printStackTrace();
            return new ArrayList<Map<String, String>>();
        }
    }
}
