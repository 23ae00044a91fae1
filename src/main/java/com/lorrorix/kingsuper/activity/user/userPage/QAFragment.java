/*
 * Shows a scrollable feed of one user's posts, where each row has follow, like, collect, comment,
 * share and open-detail actions. SmartLoadMoreView and the SimpleAdapter share dataList, so rows
 * the loader adds appear through the adapter's getView. Each action changes the row's own map
 * (isFocus, isPraise, isCollect and the counts) after the server or helper reports success, then
 * calls notifyDataSetChanged to redraw. Comments posted from this screen are kept in pingList by
 * post id and drawn under the post. Pull-to-refresh is switched off, so reloading comes through
 * onRefresh or the share callback.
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
 * Feed fragment for one user's page; onCreate must run before the list, adapter or loader are
 * used.
 */
public class QAFragment extends BaseFragment {

    BaseActivity baseActivity;
    String type = "3";
    CoordListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    SmartLoadMoreView loadMoreView;
    UserInfo userInfo;
    User user;
    private SmartRefreshLayout refreshLayout;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    /**
     * Set only through newInstance; nothing else in this class reads it.
     */
    String dataUserId;   //个人动态的主人id
    /**
     * Screen width in pixels and 10dp converted to pixels, both read once in onCreate and used to
     * size each row's main image.
     */
    int screenWidth = 0;
    int dp10 = 0;
    /**
     * Post id (smdId) to comments added on this screen; each list is created the first time a
     * comment is posted to that post.
     */
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    /**
     * User id to display name, looked up when turning the @ ids in a row's atUserIds into links;
     * an id with no entry passes a null name.
     */
    Map<String, String> atUserNames = new HashMap<>();


    /**
     * Stores the page owner's id straight on the new instance and returns it.
     */
    public static QAFragment newInstance(String userId) {
        QAFragment fragment = new QAFragment();
        fragment.dataUserId = userId;
        return fragment;
    }

    /**
     * Looks up views after setContentView, because findViewById needs the inflated layout. The
     * loaders and adapter are built before SmartLoadMoreView, which takes the adapter and dataList
     * as arguments.
     */
    @Override
    protected void onCreate() {
        baseActivity = (BaseActivity) getActivity();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        setContentView(R.layout.user_default_page_qa_list);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        listView = (CoordListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-to-refresh is off; the listener below also closes the header as soon as it is
        // dragged, so a manual pull never stays open.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is assigned at the end of onCreate, but this callback only runs
                // later, after that assignment.
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        // Only userNickName is bound by SimpleAdapter itself; every other field of the row is
        // filled in by hand in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.user_default_page_long_graphic_list_render, new String[]{"userNickName"}, new int[]{R.id.txtNickName}) {
            @Override
            public View getView(int index, View v, ViewGroup parent) {
                // super.getView reuses a recycled row when it can, so every listener, visibility
                // and image below is set again for each call. Otherwise a row would keep values
                // from the post it showed before.
                v = super.getView(index, v, parent);
                final Map<String, String> map = dataList.get(index);
                final ImageView headImage = (ImageView) v.findViewById(R.id.imgHead);
                headImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId"));
                    }
                });
                loaderUserHead.displayImage(map.get("userImg"), headImage);
                Button btn1 = (Button) v.findViewById(R.id.btnGuanZhuNo);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both follow buttons call guanzhu, which checks isFocus itself to choose
                        // between following and unfollowing.
                        guanzhu(index, map);
                    }
                });
                Button btn2 = (Button) v.findViewById(R.id.btnGuanZhuYes);
                btn2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        guanzhu(index, map);
                    }
                });
                // Both buttons are hidden first, and then only the one that matches isFocus is
                // shown, so a recycled row never shows both.
                btn2.setVisibility(View.GONE);
                btn1.setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {  //1：是，0：否
                    btn2.setVisibility(View.VISIBLE);
                } else {
                    btn1.setVisibility(View.VISIBLE);
                }
                ImageView imageView = (ImageView) v.findViewById(R.id.imgLongGraphic);
                // Height is three quarters of the width left after 10dp margins on each side, with
                // integer division done before the multiply. For example, with a 1080px screen and
                // dp10 = 30: (1080 - 60) / 4 * 3 = 255 * 3 = 765.
                imageView.getLayoutParams().height = (screenWidth - dp10 * 2) / 4 * 3;
                loaderImage.displayImage(map.get("smdMainImg"), imageView, new ImageLoaderListener(screenWidth - dp10 * 2, (screenWidth - dp10 * 2) / 4 * 3, (View) imageView.getParent()));
                String time = "";
                // If createTime is missing or not a number, time stays empty and the line starts
                // with the three spaces.
                try{
                    time = time + ToolUtil.timeToStr(Long.parseLong(map.get("createTime")));
                }catch (Exception e){
                }
                String userSchoolAndAge = time + "   " + map.get("userJointData");
                setTextView(R.id.txtSchoolName, userSchoolAndAge, v);
                TextView txtContent = (TextView) v.findViewById(R.id.txtContent);
                String content = map.get("jointTitle");
                // Each comma-separated id is replaced in turn, and each pass works on the result
                // of the one before. For example, "12,34" runs getAtUserHtml twice.
                if (ToolUtil.stringNotNull(map.get("atUserIds"))) {
                    String[] atUserIds = map.get("atUserIds").split(",");
                    for (int i = 0; i < atUserIds.length; i++) {
                        content = ToolUtil.getAtUserHtml(content, atUserIds[i], atUserNames.get(atUserIds[i]));
                    }
                }
                ToolUtil.setTextViewLinkAndImage(txtContent, content);
                txtContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                // The whole parent of the topic title is shown or hidden, not just the text view.
                if (ToolUtil.stringNotNull(map.get("topicTitle"))) {
                    ((View) v.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtTopicTitle, "#" + map.get("topicTitle") + "#", v);
                    v.findViewById(R.id.txtTopicTitle).setClickable(true);
                    v.findViewById(R.id.txtTopicTitle).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent(baseActivity, TopicPageActivity.class);
                            it.putExtra("topicTitle", map.get("topicTitle"));
                            startActivity(it);
                        }
                    });
                } else {
                    ((View) v.findViewById(R.id.txtTopicTitle).getParent()).setVisibility(View.GONE);
                }
                setTextView(R.id.txtPraiseCount, map.get("praiseCount"), v, true);
                setTextView(R.id.txtCommentsCount, map.get("commentsCount"), v, true);
                setTextView(R.id.txtForwardCount, map.get("forwardCount"), v, true);
                setTextView(R.id.txtCollectCount, map.get("collectCount"), v, true);

                LinearLayout contentPingLun = (LinearLayout) v.findViewById(R.id.contentPingLun);
                List<Map<String, String>> plist = pingList.get(map.get("smdId"));
                if (plist != null && plist.size() > 0) {
                    contentPingLun.setVisibility(View.VISIBLE);
                    // Hides every LinearLayout child first, because a recycled row may still show
                    // comments from another post.
                    for (int i = 0; i < contentPingLun.getChildCount(); i++) {
                        if (contentPingLun.getChildAt(i) instanceof LinearLayout) {
                            ((LinearLayout)contentPingLun.getChildAt(i)).setVisibility(View.GONE);
                        }
                    }
                    // The i-th comment is written into the i-th child of contentPingLun, so the
                    // layout must have at least as many children as this list has entries.
                    for (int i = 0; i < plist.size(); i++) {
                        View childView = contentPingLun.getChildAt(i);
                        Map<String, String> ping = plist.get(i);
                        setTextView(R.id.txtNickName, ping.get("userNickName") + "：", childView);
                        setTextView(R.id.txtComment, ping.get("comment"), childView);
                        childView.setVisibility(View.VISIBLE);
                    }
                } else {
                    contentPingLun.setVisibility(View.GONE);
                }
                v.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPing(map);
                    }
                });
                ImageView imgCollect = (ImageView) v.findViewById(R.id.imgCollect);
                if (map.get("isCollect").equals("1")) {
                    imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.icon_shoucang_100_pressed2));
                } else {
                    imgCollect.setImageDrawable(getResources().getDrawable(R.drawable.icon_shoucang_100));
                }
                ImageView imgZan = (ImageView) v.findViewById(R.id.imgZan);
                if (map.get("isPraise").equals("1")) {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
                } else {
                    imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_zan_100));
                }
                v.findViewById(R.id.contentShare).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ShareData shareData = new ShareData();
                        shareData.dynamic = map;
                        new ShareView(baseActivity, shareData, new OnRefreshListListener() {
                            @Override
                            public void onRefresh(String type) {
                                // The share view's callback reloads the loaded list through
                                // loadMoreView rather than changing this row's map.
                                loadMoreView.refresh();
                            }
                        }).show();
                    }
                });
                v.findViewById(R.id.contentCollect).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the current isCollect value, and the map is only changed once the
                        // result is known.
                        FavUtil.doFav(baseActivity, map.get("smdId"), map.get("isCollect"), map.get("smdType"), new FavUtil.OnResultListener() {
                            @Override
                            public void onResult(String error) {
                                // FavUtil reports success as the string "success"; any other
                                // string is shown to the user as the error text.
                                if (error.equals("success")) {
                                    if (map.get("isCollect").equals("1")) {
                                        map.put("isCollect", "0");
                                        try {
                                            // Flips the flag and moves the count by one, for
                                            // example "12" becomes "11". If the count cannot be
                                            // parsed it becomes "" when uncollecting and "1" when
                                            // collecting.
                                            map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) - 1));
                                        } catch (Exception e) {
                                            map.put("collectCount", "");
                                        }
                                    } else {
                                        map.put("isCollect", "1");
                                        try {
                                            map.put("collectCount", "" + (Integer.parseInt(map.get("collectCount")) + 1));
                                        } catch (Exception e) {
                                            map.put("collectCount", "1");
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast(error);
                                }
                            }
                        });
                    }
                });
                v.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZanUtil.doPraise(baseActivity, map.get("smdId"), map.get("isPraise"), new ZanUtil.OnResultListener() {
                            @Override
                            public void onResult(boolean ok) {
                                if (ok) {
                                    if (map.get("isPraise").equals("1")) {
                                        map.put("isPraise", "0");
                                        try {
                                            // If the count cannot be parsed it is left unchanged
                                            // when unliking, but set to "1" when liking.
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        map.put("isPraise", "1");
                                        try {
                                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                                        } catch (Exception e) {
                                            map.put("praiseCount", "1");
                                        }
                                    }
                                    // map is the same object held in dataList, so redrawing shows
                                    // the new flag and count without reloading.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    showToast("操作失败");
                                }
                            }
                        });
                    }
                });
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toDetail(map);
                    }
                });
                return v;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
    }

    /**
     * Unfollows when isFocus is "1" and follows otherwise, sending the row's author as ffUserId
     * and the signed-in user as userId. The flag only flips after the server reports success, so a
     * failed call leaves the button as it was; the failure shows the server's message.
     */
    private void guanzhu(final int index, final Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("isFocus")) && map.get("isFocus").equals("1")) {
            Map<String, String> param = new HashMap<>();
            param.put("ffUserId", map.get("userId"));
            param.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/cancelFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("取消关注成功");
                        map.put("isFocus", "0");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        } else {
            Map<String, String> param = new HashMap<>();
            param.put("ffUserId", map.get("userId"));
            param.put("userId", getCurrentUserId());
            HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        showToast("关注成功");
                        map.put("isFocus", "1");
                        adapter.notifyDataSetChanged();
                    } else {
                        showToast(result.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Opens the comment input for this post. On a result it adds an entry under the post's smdId
     * with the signed-in user's nickname and the pingId value in the comment field, then adds one
     * to commentsCount, or leaves it unchanged if it cannot be parsed.
     */
    private void showPing(final Map<String, String> map) {
        new PingInputView(baseActivity, null, map.get("smdId"), new PingInputView.OnPingListener() {
            @Override
            public void onResult(String pingId, Map<String, String> pingMap) {
                List<Map<String, String>> plist = pingList.get(map.get("smdId"));
                if (plist == null) {
                    plist = new ArrayList<>();
                    pingList.put(map.get("smdId"), plist);
                }
                plist.add(ToolUtil.createMap(new String[]{"userNickName", "comment"}, new String[]{user.getUserNickName(), pingId}));
                try {
                    map.put("commentsCount", "" + (Integer.parseInt(map.get("commentsCount")) + 1));
                } catch (Exception e) {
                }
                adapter.notifyDataSetChanged();
            }
        }).show();
    }

    /**
     * Picks the screen by checking smdType before smdVideo. "5" or "6" opens the long graphic view
     * and "4" opens the diary. Any other type opens the video preview when smdVideo is set, and
     * the article page when it is not. For example, a type "4" post that has a video still opens
     * as a diary. Every map entry is copied into the intent as a string extra, and request code
     * 100 is used.
     */
    public void toDetail(Map<String, String> map) {
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            for (String key : map.keySet()) {
                intent.putExtra(key, map.get(key));
            }
            startActivityForResult(intent, 100);
        }else if(ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")){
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
     * After the base class runs, the same call is passed to the host activity. If the activity is
     * null or not a BaseActivity, the exception is caught and ignored.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            ((BaseActivity) getActivity()).notifyDataSet();
        } catch (Exception e) {
        }
    }

    /**
     * Returns a new empty list for any index.
     */
    @Override
    public List getData(int index) {
        List<Map<String, String>> list = new ArrayList<>();
        return list;
    }

    /**
     * onRefresh can arrive before onCreate has built loadMoreView, so it checks for null first and
     * does nothing in that case.
     */
    @Override
    public void onRefresh() {
        if(loadMoreView!=null){
            loadMoreView.reload();
        }
    }
}
