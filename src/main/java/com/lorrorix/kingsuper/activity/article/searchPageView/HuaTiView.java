/*
 * Shows a paged, pull-to-refresh list of topics that match the search text of the hosting
 * ArticleSearchActivity. onCreate inflates the layout and builds a SimpleAdapter over dataList. It
 * then hands that same dataList and adapter to a SmartLoadMoreView. getData supplies one page of
 * rows per call by posting the search text, page and user id to the topic search endpoint. Each
 * row is a string map: getView turns it into a title, a count and a first image, and a tap copies
 * it into the extras of a TopicPageActivity intent.
 */
package com.lorrorix.kingsuper.activity.article.searchPageView;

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
import com.lorrorix.kingsuper.activity.article.ArticleSearchActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
import com.lorrorix.kingsuper.activity.topic.TopicPageActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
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

    CustListView listView;
    SimpleAdapter adapter;
    User user;
    UserInfo userInfo;
    SmartLoadMoreView loadMoreView;
    /**
     * The adapter and loadMoreView are given this same list object, and getView reads rows from it
     * by position, so its order is the display order.
     */
    List<Map<String, String>> dataList = new ArrayList();
    /**
     * Only the one-argument constructor sets this, and both onCreate and getData read it.
     */
    ArticleSearchActivity baseActivity;

    AsyncLoader loaderImage = null;

    private SmartRefreshLayout refreshLayout;

    public HuaTiView(Context context) {
        super(context);
        // The cast needs the context to be an ArticleSearchActivity; any other context throws
        // ClassCastException here.
        baseActivity = (ArticleSearchActivity) context;
    }

    public HuaTiView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HuaTiView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        // Inflating into this view has to come before the findViewById calls below, because they
        // search the inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.article_search_huati_list, this);

        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is read when a refresh fires, not when the listener is set, which
                // is why it can be assigned further down in onCreate.
                loadMoreView.reload();
            }
        });
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // SimpleAdapter first binds topicTitle to txtTitle, and getView then overwrites that text
        // with a # prefix, so topicTitle "abc" shows as "#abc".
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.article_search_huati_list_render, new String[]{"topicTitle"}, new int[]{R.id.txtTitle}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View convertView2 = super.getView(position, convertView, parent);
                // The map is captured as final so the click listener below acts on the row bound
                // at this position; a recycled view gets a fresh listener on each getView.
                final Map map = dataList.get(position);

                ImageView imgIcon = convertView2.findViewById(R.id.imgIcon);
                // A missing topicCount is concatenated as the text "null" in front of the suffix.
                setTextView(R.id.txtCount, map.get("topicCount") + "条内容", convertView2);
                setTextView(R.id.txtTitle, "#" + map.get("topicTitle"), convertView2);

                // smdImgs holds comma-separated image URLs and only the first is shown, so
                // "a.jpg,b.jpg" loads "a.jpg".
                if (ToolUtil.stringNotNull((String) map.get("smdImgs"))) {
                    loaderImage.displayImage(((String) map.get("smdImgs")).split(",")[0], imgIcon);
                } else {
                    loaderImage.displayImage("", imgIcon);
                }

                convertView2.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every map entry is copied as a String extra, so each value must be a
                        // String or the cast throws.
                        Iterator donceIterator = map.keySet().iterator();
                        Intent intent = new Intent(baseActivity, TopicPageActivity.class);
                        while (donceIterator.hasNext()) {
                            String key = (String) donceIterator.next();
                            intent.putExtra(key, (String) map.get(key));
                        }
                        // This is added after the copy, so the topic page gets the full smdImgs
                        // string under a second key.
                        intent.putExtra("topicImg", (String) map.get("smdImgs"));
                        startActivity(intent);
                    }
                });

                return convertView2;
            }
        };

        // This is built after the adapter because it takes the adapter and the same dataList.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

    }


    @Override
    public void onRefresh() {
        // The null check turns a refresh that arrives before onCreate into a no-op.
        if (loadMoreView != null) {
            this.loadMoreView.reload();
        }
    }

    @Override
    public List getData(int pageIndex) {

        try {
            Map params = new HashMap();
            params.put("limit", SysConstant.PAGE_LIMIT);
            // pageIndex counts from 0 and the server page counts from 1, so pageIndex 0 requests
            // page "1".
            params.put("page", (pageIndex + 1) + "");
            params.put("searchName", this.baseActivity.txtSearch.getText().toString());
            params.put("userId", getCurrentUserId());
            ActionResult actionResult = HttpUtil.doPost("apiMyDynamic/findTopicBySearchName", params);
            if (pageIndex == 0) {
                // The data count on loadMoreView is set only when the first page is fetched.
                this.loadMoreView.setDataCount(999999);
            }
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                }
            }

            // The result list is returned as the server sent it, null included; any exception,
            // including a failed request, yields an empty list instead.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }

    }
}
