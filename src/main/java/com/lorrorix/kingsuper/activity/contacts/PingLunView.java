/*
 * Shows the current user's comment messages as a paged, pull-to-refresh list. onCreate builds a
 * SimpleAdapter over dataList and hands the list view, adapter and dataList to SmartLoadMoreView,
 * which asks getData for pages. The adapter also draws an unread dot, an avatar and a thumbnail,
 * and sends taps to toArticleInfo. toArticleInfo opens a detail screen chosen by smdType, records
 * the row in selectIndex and calls setReadAsy. setReadAsy posts a read mark and, on success, sets
 * that row's isRead to 1, redraws the list and has ContactsActivity recount unread items.
 */
package com.lorrorix.kingsuper.activity.contacts;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.ContactsActivity;
import com.lorrorix.kingsuper.activity.article.ArticleInfoActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.longGraphic.LongGraphicInfoNewActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PingLunView extends BaseView {
    /**
     * 列表
     */
    CustListView listView;
    /**
     * 适配器
     */
    SimpleAdapter adapter;
    /**
     * 数据
     */
    public List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * 加载更多数据的view
     */
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    User user;
    UserInfo userInfo;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    /**
     * Row last opened. setReadAsy marks the row held at this index when it is called.
     */
    int selectIndex = 0;
    /**
     * Set only by the one-argument constructor, yet the image loaders, adapter, intents and unread
     * recount all use it.
     */
    ContactsActivity baseActivity;

    public PingLunView(Context context) {
        super(context);
        // The cast throws ClassCastException unless the view is built from a ContactsActivity.
        baseActivity = (ContactsActivity) context;
    }

    public PingLunView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PingLunView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        // The layout is attached to this view here, so it must run before the findViewById calls
        // below.
        LayoutInflater.from(getContext()).inflate(R.layout.contact_liaotian, this);
        listView = (CustListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is assigned at the end of onCreate, and this listener only reads it
                // when a pull happens.
                loadMoreView.reload();
            }
        });

        //显示头像的
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // Keys and view ids pair up by position: createTime1Str to txtCreateTime,
        // commentsUserNickName1 to txtNickName, dynamicUserNickName to txtNickName2, smdContent to
        // txtContent and comments1 to txtComment. Both arrays must keep the same length and order.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.contact_pinglun_list_render, new String[]{
                "createTime1Str", "commentsUserNickName1", "dynamicUserNickName", "smdContent", "comments1"
        }, new int[]{
                R.id.txtCreateTime, R.id.txtNickName,
                R.id.txtNickName2, R.id.txtContent, R.id.txtComment

        }) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View result = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                // The dot is hidden first because convertView may be a recycled row that showed
                // it. It is shown only when isRead is exactly "0", so a missing value or "1"
                // leaves it hidden.
                result.findViewById(R.id.circle).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("isRead")) && map.get("isRead").equals("0")) {
                    result.findViewById(R.id.circle).setVisibility(View.VISIBLE);
                }
                try {
                    // Rebinds the content with surrounding whitespace trimmed. A null smdContent
                    // makes trim throw, and the empty catch keeps the text SimpleAdapter already
                    // bound.
                    setTextView(R.id.txtContent, map.get("smdContent").trim(), result);
                } catch (Exception e) {
                }
                ImageView imgHead = (ImageView) result.findViewById(R.id.imgHead);
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The avatar tap opens the profile of userId2, the same row whose userImg2
                        // fills the image.
                        UserDefaultPageActivity.start(baseActivity, map.get("userId2"));
                    }
                });
                ImageView imgHead2 = (ImageView) result.findViewById(R.id.imgHead2);
                loaderUserHead.displayImage(map.get("userImg2"), imgHead);
                try {
                    // Only the first entry of the comma-separated smdImgs is shown. A missing
                    // value clears the image.
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0], imgHead2);
                } catch (Exception e) {
                    imgHead2.setImageDrawable(null);
                }
                // The content area and the reply button below both go to the same detail screen
                // and read mark.
                result.findViewById(R.id.content).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toArticleInfo(position, map);

                    }
                });
                result.findViewById(R.id.btnHuiFu).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toArticleInfo(position, map);

                    }
                });


                return result;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // The null check covers a refresh that comes before onCreate has built loadMoreView.
        if (loadMoreView != null) {
            loadMoreView.refresh();
        }
    }

    private void toArticleInfo(int position, Map<String, String> map) {
        // smdType "5" or "6" opens LongGraphicInfoNewActivity and "4" opens DiaryDetailActivity,
        // both with request code 100. Any other value, including a missing one, opens
        // ArticleInfoActivity with plain startActivity. For example, smdType "4" leads to the
        // diary screen.
        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
            Intent it = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
            // Each row entry becomes a String extra under the same key, so the target screen gets
            // msgDynamicId and every other field.
            for (String key : map.keySet()) {
                it.putExtra(key, map.get(key));
            }
            startActivityForResult(it, 100);
            selectIndex = position;
            setReadAsy("apiMsgDynamic/setRead", ToolUtil.createMap("msgDynamicIds", map.get("msgDynamicId")));
        } else
            if (ToolUtil.stringNotNull(map.get("smdType")) && map.get("smdType").equals("4")) {
                Intent it = new Intent(baseActivity, DiaryDetailActivity.class);
                for (String key : map.keySet()) {
                    it.putExtra(key, map.get(key));
                }
                startActivityForResult(it, 100);
            } else {

                Intent it = new Intent(baseActivity, ArticleInfoActivity.class);
                for (String key : map.keySet()) {
                    it.putExtra(key, map.get(key));
                }
                startActivity(it);
            }
        // Must precede setReadAsy, which picks its row from selectIndex at call time.
        selectIndex = position;
        setReadAsy("apiMsgDynamic/setRead", ToolUtil.createMap("msgDynamicIds", map.get("msgDynamicId")));

    }

    /**
     * Adds userId to the given params. On success it marks the row held at selectIndex when called
     * read, redraws the list
     * and has the activity recount unread items.
     */
    private void setReadAsy(String interfaceName,
                            Map<String, String> params) {
        params.put("userId", getCurrentUserId());
        // The row is captured before the asynchronous post, so a later tap that changes
        // selectIndex cannot redirect this mark.
        final Map<String, String> row = dataList.get(selectIndex);

        HttpUtil.doPost(interfaceName, params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult response) {
                if (response.isSuccess()) {
                    row.put("isRead", "1");
                    adapter.notifyDataSetChanged();
                    baseActivity.refreshUnReadCount();

                }
            }
        });
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("limit", SysConstant.PAGE_LIMIT);
            // Pages are zero-based here but one-based on the server, so page 0 sends "1".
            params.put("page", page + 1 + "");
            params.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiMsgDynamic/findMsgDynamicByUserId", params);
            if (page == 0) {
                // Only the first page resets the count held by SmartLoadMoreView.
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> map : result.getResultList()) {
                    // The formatted time is stored under the key the adapter binds to
                    // txtCreateTime.
                    map.put("createTime1Str", ToolUtil.timeToStr(map.get("createTime1")));

                }
            }
            // The server list is returned as it is, so this is null when the response carries no
            // list.
            return result.getResultList();
        } catch (Exception e) {
            // Any failure, such as a null response, is printed, and an empty list is returned in
            // its place.
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
