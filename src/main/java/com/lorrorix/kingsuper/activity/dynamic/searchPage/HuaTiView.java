/*
 * Lists topics that match the search text of the hosting activity. A SmartLoadMoreView is built
 * from this view, a SimpleAdapter and dataList, and getData returns one page of topics from
 * apiTopic/findTopicByMore. Each row shows the title, the content count, the icon and one of two
 * focus buttons chosen by isFocus. Tapping a row opens TopicPageActivity with every field of that
 * row as an extra. Either focus button calls guanzhu, which posts a focus or cancel request and,
 * on success, flips isFocus in the row's own map and refreshes the adapter.
 */
package com.lorrorix.kingsuper.activity.dynamic.searchPage;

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
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HuaTiView extends BaseVideoView {

    /**
     * Only the one-argument constructor sets this field, yet onCreate and getData both use it.
     */
    DynamicSearchActivity baseActivity;
    CustListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderImage = null;
    SmartLoadMoreView loadMoreView;
    UserInfo userInfo;
    User user;
    private SmartRefreshLayout refreshLayout;

    public HuaTiView(Context context) {
        super(context);
        baseActivity = (DynamicSearchActivity) context;
    }

    public HuaTiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HuaTiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate() {
        super.onCreate();

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        LayoutInflater.from(getContext()).inflate(R.layout.article_search_huati_list, this);

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 5);

        // SimpleAdapter binds topicTitle into txtTitle, and getView then overwrites that text with
        // a "#" prefix. For example, a title "travel" shows as "#travel", and a topicJoin of "12"
        // shows as "12条内容".
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.article_search_huati_list_render
                , new String[]{"topicTitle"}
                , new int[]{R.id.txtTitle}) {

            @Override
            public View getView(final int i, View convertView, ViewGroup parent) {
                final View view = super.getView(i, convertView, parent);
                final Map map = dataList.get(i);
                final ImageView icon = (ImageView) view.findViewById(R.id.imgIcon);
                setTextView(R.id.txtCount, (String) map.get("topicJoin") + "条内容", view);
                setTextView(R.id.txtTitle, "#" + (String) map.get("topicTitle"), view);

                loaderImage.displayImage((String) map.get("icon"), icon);

                // Both buttons are hidden first and then exactly one is shown, because a recycled
                // convertView could still carry the visibility left over from another row.
                view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
                view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
                // Both buttons call guanzhu with the same position, and guanzhu decides the
                // direction from the row's current isFocus rather than from which button was
                // pressed.
                view.findViewById(R.id.btnGuanZhuYes).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        guanzhu(i);
                    }
                });

                view.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        guanzhu(i);
                    }
                });

                if (ToolUtil.stringNotNull((String) map.get("isFocus")) && ((String) map.get("isFocus")).equals("1")) {
                    view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.VISIBLE);
                }
                // Every key of the row is passed as an extra with its value cast to String, and
                // topicImg is added as a copy of icon.
                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Iterator it = map.keySet().iterator();
                        Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = (String) map.get(key);
                            intent.putExtra(key, value);
                        }
                        intent.putExtra("topicImg", (String) map.get("icon"));
                        startActivity(intent);
                    }
                });

                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Picks the endpoint from isFocus: "1" leads to cancelFocusTopic, and anything else, including
     * a missing value, leads to focusTopic. The row map itself is posted after userId is put into
     * it, so all of the row's fields are sent and userId stays in the row afterwards.
     */
    public void guanzhu(int position) {
        final int index = position;
        final Map map = dataList.get(position);
        String restfulUrl = "";
        if (ToolUtil.stringNotNull((String) map.get("isFocus")) && ((String) map.get("isFocus")).equals("1")) {
            restfulUrl = "apiDynamic/cancelFocusTopic";
        } else {
            restfulUrl = "apiDynamic/focusTopic";
        }
        map.put("userId", getCurrentUserId());
        HttpUtil.doPost(restfulUrl, map, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult ar) {
                // The flip happens only inside the result callback, and only on success. For
                // example, "1" becomes "0" and the row then shows btnGuanZhuNo. On failure the
                // message is toasted and the row stays as it was.
                if (ar.isSuccess()) {
                    if (ToolUtil.stringNotNull((String) map.get("isFocus")) && ((String) map.get("isFocus")).equals("1")) {
                        map.put("isFocus", "0");
                    } else {
                        map.put("isFocus", "1");
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showToast(ar.getMessage());

                }
            }
        });
    }

    /**
     * Reloads without touching isInit, unlike AllDynamicView.onRefresh, and does nothing before
     * onCreate has run.
     */
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * This request uses limit and page rather than pageSize and pageNum, with page set to
     * dataCount + 1. Rows come from the topicList field of the response. Any exception is printed
     * and returns an empty list.
     */
    @Override
    public List getData(int dataCount) {
        try {
            Map param = new HashMap();
            param.put("limit", SysConstant.PAGE_LIMIT);
            param.put("page", (dataCount + 1) + "");
            param.put("searchName", baseActivity.txtSearch.getText().toString());
            param.put("userId", getCurrentUserId());

            ActionResult ar = HttpUtil.doPost("apiTopic/findTopicByMore", param);
            if (dataCount == 0) {//初始化
                loadMoreView.setDataCount(999999);
            }
            return ToolUtil.jsonToList(ar.getMapList().get("topicList"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }
}
