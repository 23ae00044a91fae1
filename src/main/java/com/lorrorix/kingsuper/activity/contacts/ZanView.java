/*
 * Lists like-message rows fetched page by page from "apiMsgZan/findMsgZanByUserId", each showing
 * an unread dot based on isRead. Tapping a row's content opens a detail activity chosen by smdType
 * and then posts a read mark through setReadAsy. On success setReadAsy flips that row's isRead
 * locally and refreshes the unread count. selectIndex is the state shared between the click
 * handler and setReadAsy. A detail activity that returns RESULT_CODE_REFRESH_LIST causes every
 * page to reload.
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

public class ZanView extends BaseView {

    SmartLoadMoreView loadMoreView;
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared by instance with the adapter and SmartLoadMoreView; setReadAsy updates maps inside it
     * in place.
     */
    public List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    User user;
    UserInfo userInfo;
    ContactsActivity baseActivity = null;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    public ZanView(Context context) {
        super(context);
        // The cast requires a ContactsActivity. The other two constructors leave baseActivity
        // null, and the adapter, loaders and callbacks all use it.
        this.baseActivity = (ContactsActivity) context;
    }

    public ZanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    public ZanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        this.userInfo = getCurrentUserInfo();
        this.user = getCurrentUser();
        LayoutInflater.from(getContext()).inflate(R.layout.contact_liaotian, this);
        this.listView = (CustListView) this.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // createTimeStr is added by getData; the other three keys come from the server rows.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.contact_zan_list_render,
                new String[]{"createTimeStr", "zanUserNickName", "dynamicUserNickName","smdContent"},
                new int[]{R.id.txtCreateTime, R.id.txtNickName, R.id.txtNickName2,R.id.txtContent}) {

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);
                // The dot is reset on every bind because views are recycled, and it is shown only
                // when isRead is exactly "0".
                view.findViewById(R.id.circle).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(map.get("isRead"))) {
                    if (map.get("isRead").equals("0")) {
                        view.findViewById(R.id.circle).setVisibility(View.VISIBLE);
                    }
                }

                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                // The avatar shows userImg, but tapping it opens the user page for userId2.
                imgHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UserDefaultPageActivity.start(baseActivity, map.get("userId2"));
                    }
                });

                ImageView imgHead2 = (ImageView) view.findViewById(R.id.imgHead2);

                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                try {
                    // Only the first comma-separated entry of smdImgs is shown. A missing smdImgs
                    // throws here and imgHead2 falls back to the default image.
                    loaderImage.displayImage(map.get("smdImgs").split(",")[0], imgHead2);
                } catch (Exception ex) {
                    imgHead2.setImageResource(R.drawable.default_image_01);
                }

                view.findViewById(R.id.content).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // smdType "5" or "6" opens the long graphic screen, "4" opens the diary
                        // screen, and anything else, including a missing value, opens the article
                        // screen. Every field of the row is copied across as a String extra, and
                        // every branch uses request code 100.
                        if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
                            for (String key : map.keySet()) {
                                intent.putExtra(key, map.get(key));
                            }
                            startActivityForResult(intent, 100);
                            // selectIndex must be set before the read request, because the
                            // request captures dataList.get(selectIndex) as the row to mark.
                            selectIndex = position;
                            setReadAsy("apiMsgZan/setRead", ToolUtil.createMap("msgZanIds", map.get("msgZanId")));
                            // Returning here skips the shared tail below, which would otherwise
                            // post a second read request for the same row.
                            return;
                        } else if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("4"))) {
                            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
                            for (String key : map.keySet()) {
                                intent.putExtra(key, map.get(key));
                            }
                            startActivityForResult(intent, 100);
                        } else {

                            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
                            for (String key : map.keySet()) {
                                intent.putExtra(key, map.get(key));
                            }
                            startActivityForResult(intent, 100);
                        }
                        // This is the shared tail for the diary and article branches.
                        selectIndex = position;
                        setReadAsy("apiMsgZan/setRead", ToolUtil.createMap("msgZanIds", map.get("msgZanId")));
                    }
                });


                // The label is chosen by smdType first. Only when smdType matches none of the
                // listed values does the presence of smdcId decide between the last two labels.
                if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("5") || map.get("smdType").equals("6"))) {
                    setTextView(R.id.txtTemp, "赞了您的长图文", view);
                }
                else if (ToolUtil.stringNotNull(map.get("smdType")) && (map.get("smdType").equals("4"))) {
                    setTextView(R.id.txtTemp, "赞了您的日记", view);
                }
                 else if (ToolUtil.stringIsNull(map.get("smdcId"))) {
                    setTextView(R.id.txtTemp, "赞了您的帖子", view);
                } else {
                    setTextView(R.id.txtTemp, "赞了您的评论", view);
                }
                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Adds userId to the given map, changing it in place. Only a success marks the row held at
     * selectIndex when called read and updates the unread count; a failure is ignored.
     */
    private void setReadAsy(String url, Map<String, String> map) {
        map.put("userId", getCurrentUserId());
        // The row is captured at call time, so a later change to selectIndex cannot send this
        // reply's update to a different row.
        final Map<String, String> row = dataList.get(selectIndex);
        HttpUtil.doPost(url, map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {

                    row.put("isRead", "1");
                    // Redrawing rebinds the row, and getView then hides its dot because isRead is
                    // no longer "0".
                    adapter.notifyDataSetChanged();
                    baseActivity.refreshUnReadCount();
                }
            }
        });
    }

    /**
     * Position of the last opened row, read by setReadAsy when it is called.
     */
    int selectIndex = 0;

    @Override
    public void onRefresh() {
        // Skipped when onCreate has not yet created loadMoreView.
        if (loadMoreView != null) {
            loadMoreView.refresh();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any started activity that returns this result code
        // reloads the list.
        if (resultCode == ArticleInfoActivity.RESULT_CODE_REFRESH_LIST) {
            loadMoreView.refresh();
        }
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> map = new HashMap<>();
            // This endpoint takes the keys "limit" and "page". pageIndex 0 sends page "1".
            map.put("limit", SysConstant.PAGE_LIMIT);
            map.put("page", "" + (pageIndex + 1));
            map.put("userId", getCurrentUserId());
            ActionResult actionResult = HttpUtil.doPost("apiMsgZan/findMsgZanByUserId", map);
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (actionResult.getResultList() != null) {
                if (actionResult.getResultList().size() > 0) {
                    for (Map<String, String> map1 : actionResult.getResultList()) {
                        // The server's createTime is formatted into createTimeStr, which the
                        // adapter binds to txtCreateTime.
                        map1.put("createTimeStr", ToolUtil.timeToStr(map1.get("createTime")));
                    }
                }
            }
            return actionResult.getResultList();
        } catch (Exception ex) {
            // Any failure yields an empty page, so the caller never sees the exception.
            ex.printStackTrace();
            return new ArrayList<>();
        }
    }

}
