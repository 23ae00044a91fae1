/*
 * Lists the current user's records from apiMsgAt/findMsgAtByUserId in a pull-to-refresh list, with
 * paging handed to SmartLoadMoreView, which calls getData for each page. Each row shows an unread
 * dot, the poster's head and the first attached image; tapping it opens a detail screen chosen by
 * smdType and posts apiMsgAt/setRead. When that post succeeds the row is flagged read in place,
 * the list redraws and the hosting ContactsActivity refreshes its unread count. onCreate builds
 * the adapter and loadMoreView, so it must run before onRefresh or getData are used.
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

public class AiTaWoView extends BaseView {
    public AiTaWoView(Context context) {
        super(context);
        // The context is cast to ContactsActivity, so any other context throws ClassCastException;
        // the activity is used for the loaders, the intents and the unread-count callback.
        baseActivity = (ContactsActivity) context;
    }

    public AiTaWoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public AiTaWoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    SimpleAdapter adapter;
    public List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null, loaderImage = null;
    ContactsActivity baseActivity;
    SmartLoadMoreView loadMoreView;
    UserInfo userInfo;
    User user;
    @Override
    public void onCreate() {
        super.onCreate();
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        LayoutInflater.from(getContext()).inflate(R.layout.contact_liaotian, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pulling down restarts loading from the first page through loadMoreView.
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // createTimeStr is not a server field; getData adds it to each row before the adapter sees
        // it.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.contact_zan_list_render,
                new String[]{"createTimeStr", "dynamicUserNickName", "dynamicUserNickName", "smdContent"},
                new int[]{R.id.txtCreateTime, R.id.txtNickName, R.id.txtNickName2, R.id.txtContent}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                ImageView imgHead2 = (ImageView) view.findViewById(R.id.imgHead2);
                final Map map = dataList.get(position);
                // The dot is reset first because convertView may be recycled from an unread row;
                // it shows only when isRead is exactly "0".
                view.findViewById(R.id.circle).setVisibility(View.GONE);
                if (ToolUtil.stringNotNull((String) map.get("isRead")) && ((String) map.get("isRead")).equals("0")) {
                    view.findViewById(R.id.circle).setVisibility(View.VISIBLE);
                }
                loaderUserHead.displayImage((String) map.get("dynamicUserImg"), imgHead);
                try {
                    // smdImgs is a comma-separated list and only its first entry is shown, so
                    // "a.jpg,b.jpg" loads a.jpg; a missing value throws inside the try and the
                    // default image is used instead.
                    loaderImage.displayImage(((String) map.get("smdImgs")).split(",")[0], imgHead2);
                } catch (Exception ex) {
                    imgHead2.setImageResource(R.drawable.default_image_01);
                }
                view.findViewById(R.id.content).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // smdType "5" or "6" opens LongGraphicInfoNewActivity, "4" opens
                        // DiaryDetailActivity, both with request code 100; anything else,
                        // including a missing type, opens ArticleInfoActivity without asking for a
                        // result.
                        if (ToolUtil.stringNotNull((String) map.get("smdType")) &&
                                (((String) map.get("smdType")).equals("5") || ((String) map.get("smdType")).equals("6"))) {
                            Intent intent = new Intent(baseActivity, LongGraphicInfoNewActivity.class);
                            // Every row entry is passed as a String extra under its own key, so
                            // the detail screen reads the same field names as this row.
                            for (String key : (String[]) map.keySet().toArray(new String[0])) {
                                intent.putExtra(key, (String) map.get(key));
                            }
                            startActivityForResult(intent, 100);
                            // Returning here skips the setRead call below, so these two types are
                            // not marked read by this click.
                            return;
                        } else if (ToolUtil.stringNotNull((String) map.get("smdType")) &&
                                ((String) map.get("smdType")).equals("4")) {
                            Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
                            for (String key : (String[]) map.keySet().toArray(new String[0])) {
                                intent.putExtra(key, (String) map.get(key));
                            }
                            startActivityForResult(intent, 100);
                        } else {
                            Intent intent = new Intent(baseActivity, ArticleInfoActivity.class);
                            for (String key : (String[]) map.keySet().toArray(new String[0])) {
                                intent.putExtra(key, (String) map.get(key));
                            }
                            startActivity(intent);
                        }
                        // Recorded so the setRead callback knows which row to flag. The row is
                        // captured when the request is sent, so the callback flags the row that
                        // was clicked for that request.
                        selectIndex = position;
                        selectRow = map;
                        // The server takes the row's msgAtId under the msgAtIds key.
                        setReadAsy("apiMsgAt/setRead", ToolUtil.createMap("msgAtIds", (String) map.get("msgAtId")));
                    }
                });
                view.findViewById(R.id.imgHead).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap on the head opens the user page for userId1.
                        UserDefaultPageActivity.start(baseActivity, (String) map.get("userId1"));
                    }
                });
                setTextView(R.id.txtTemp, "帖子中@你", view);
                return view;
            }
        };
        // SmartLoadMoreView shares dataList and the adapter with this view and gets its pages by
        // calling getData.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    int selectIndex = 0;
    /**
     * Set by the row click just before setReadAsy, which reads it when building its callback.
     */
    Map<String, String> selectRow = null;

    private void setReadAsy(String url, Map<String, String> map) {
        // The caller's map gets the current user's id added before posting.
        map.put("userId", getCurrentUserId());
        final Map<String, String> row = selectRow;
        HttpUtil.doPost(url, map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                // A failed post leaves the row unread and its dot visible.
                if (result.isSuccess()) {
                    row.put("isRead", "1");
                    adapter.notifyDataSetChanged();
                    baseActivity.refreshUnReadCount();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Guards against a refresh arriving before onCreate has built loadMoreView.
        if (loadMoreView != null)
            loadMoreView.refresh();
    }


    @Override
    public List getData(int pageIndex) {
        try {
            Map map = new HashMap();
            map.put("limit", SysConstant.PAGE_LIMIT);
            // Pages are one-based on the server, so pageIndex 0 requests page "1".
            map.put("page", (pageIndex + 1) + "");
            map.put("userId", getCurrentUserId());
            ActionResult actionResult = HttpUtil.doPost("apiMsgAt/findMsgAtByUserId", map);
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }
            // The null and size checks let an empty or missing result list skip the time
            // formatting.
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map1 : actionResult.getResultList()) {
                    map1.put("createTimeStr", ToolUtil.timeToStr(map1.get("createTime")));
                }
            }
            // This may be null when the server sends no list; only a thrown exception returns the
            // empty list below.
            return actionResult.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
