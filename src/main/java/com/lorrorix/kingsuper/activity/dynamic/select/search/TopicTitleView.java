/*
 * Lists topics matching the host SelectLabelActivity's search box in pages, with pull-to-refresh
 * and load-more, and returns the tapped topic as that activity's result. Paging is handed to
 * SmartLoadMoreView, which gets this view, the list, the adapter and the shared dataList. getData
 * fetches one page and notifyDataSet updates the panels from dataList. Pull-to-refresh and
 * onRefresh both call loadMoreView.reload. A tap copies every field of the row into the result
 * Intent and finishes the activity.
 */
package com.lorrorix.kingsuper.activity.dynamic.select.search;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.select.SelectLabelActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.SysConstant;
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

public class TopicTitleView extends BaseView implements IData, ISearchTextChange {
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    /**
     * Row list shared with both the adapter and loadMoreView; notifyDataSet reads it to choose
     * which panel to show.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView listView;
    String text = "";
    SelectLabelActivity baseActivity;
    private SmartRefreshLayout refreshLayout;

    public TopicTitleView(Context context) {
        super(context);
        baseActivity = (SelectLabelActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_label_topic_title_view, this);

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Refresh restarts paging through loadMoreView rather than fetching here.
                loadMoreView.reload();
            }
        });
        // Empty from/to arrays mean nothing is auto-bound; getView writes each widget from the row
        // map.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.dynamic_select_topic_title_item, new String[]{
        }, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map map = dataList.get(position);
                // The title is shown wrapped in '#', e.g. topicTitle "music" shows as "#music#";
                // topicJoin "12" shows as "12人参与".
                setTextView(R.id.txtDesc, "#" + map.get("topicTitle") + "#", view);
                setTextView(R.id.txtTopicJoin, map.get("topicJoin") + "人参与", view);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // All fields of the row go back as String extras;
                        // DealImagePagerView.onActivityResult looks for topicTitle first and takes
                        // topicId as the tag's id.
                        for (Object key : map.keySet()) {
                            intent.putExtra((String) key, (String) map.get(key));
                        }
                        baseActivity.setResult(baseActivity.RESULT_OK, intent);
                        baseActivity.finish();
                    }
                });
                return view;
            }
        };

        // Must come after the adapter is built, since the load-more helper gets the adapter and
        // dataList.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        setTextView(R.id.txtLabel, text);
    }

    @Override
    public void onChange(String text) {
        this.text = text;
        if (isCreate)
            setTextView(R.id.txtLabel, text);
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // loadMoreView is only built in onCreate, so a refresh before creation does nothing.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        // Hidden first so it only shows in the empty case below.
        findViewById(R.id.contentAddLabel).setVisibility(View.GONE);
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            // With no rows and a non-empty search, the add-label panel is shown with the typed
            // text in txtLabel; with an empty search only the no-result panel shows.
            if (ToolUtil.stringNotNull(baseActivity.txtSearch.getText().toString())) {
                findViewById(R.id.contentAddLabel).setVisibility(View.VISIBLE);
                setTextView(R.id.txtLabel, baseActivity.txtSearch.getText().toString());
            }
            listView.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * page is zero-based here and sent one-based: page 0 is requested as "1", page 2 as "3".
     */
    @Override
    public List getData(int page) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("limit", SysConstant.PAGE_LIMIT);
            data.put("page", (page + 1) + "");
            data.put("searchName", baseActivity.txtSearch.getText().toString());
            data.put("userId", getCurrentUserId());
            ActionResult res = HttpUtil.doPost("apiTopic/findTopicByMore", data);

            // The data count is set only when the first page loads, after the request returns.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }
            // Rows are parsed from the topicList entry of the response map list; any exception,
            // including a missing entry, yields an empty page.
            return ToolUtil.jsonToList(res.getMapList().get("topicList"));
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }
}
