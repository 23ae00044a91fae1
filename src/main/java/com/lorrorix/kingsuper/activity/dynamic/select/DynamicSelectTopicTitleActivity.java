/*
 * Lets the user pick a topic title and hands it back to the calling screen as a result. A search
 * box drives paged server searches through SmartLoadMoreView. A hot-topic list is fetched once by
 * HotTask, and up to three recent picks are kept as a JSON string in stored data. Picking a row
 * copies every entry of its map into the result intent as string extras and finishes with
 * RESULT_OK. Hot, history and created-label picks go through submit, which also updates the
 * history; search-result rows return straight from the adapter without touching history.
 */
package com.lorrorix.kingsuper.activity.dynamic.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.DataUtil;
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

public class DynamicSelectTopicTitleActivity extends BaseActivity {
    /**
     * Key under which the recent-pick list is stored as JSON; deleteHistory clears it by writing
     * an empty string.
     */
    private String DATA_KEY_HISTORY_LIST = "dynamic.topic.title..search.history.list";

    CustListView listView;
    SimpleAdapter adapter;
    LinearLayout contentList, contentHistory;
    View contentSearchInfo, contentHot;
    EditText txtSearch;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> historyList = new ArrayList<>();
    List<Map<String, String>> hotList = new ArrayList<>();
    List<Map<String, String>> dataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dynamic_select_topic_title);

        contentSearchInfo = findViewById(R.id.contentSearchInfo);
        contentHot = findViewById(R.id.contentHot);

        contentList = (LinearLayout) findViewById(R.id.contentList);
        contentHistory = (LinearLayout) findViewById(R.id.contentHistory);
        // Drops any children the layout declares, so only rows added in code appear in the history
        // and hot sections.
        contentHistory.removeAllViews();
        contentList.removeAllViews();

        txtSearch = (EditText) findViewById(R.id.txtSearch);
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box switches back to the hot-topic view; typing text does not
                // search by itself, since searching waits for the keyboard action below.
                if (ToolUtil.stringIsNull(s.toString())) {
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                    contentSearchInfo.setVisibility(View.GONE);
                    contentHot.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // listView and loadMoreView are assigned further down in onCreate; this listener reads the
        // fields only when it fires.
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // A keyboard action, which has a null event, or the key-down of a hardware key
                    // runs the search. Otherwise false lets the default handling go on.
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
                            showToast("请输入搜索内容");
                        } else {
                            hideInput(txtSearch);
                            contentSearchInfo.setVisibility(View.VISIBLE);
                            contentHot.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            findViewById(R.id.contentNoResult).setVisibility(View.GONE);

                            // Restarts loading from the first page, so getData runs with the text
                            // now in the box.
                            loadMoreView.reload();
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        initHistory();

        // Only contentList and hotList are used when this task finishes, so it can start before
        // the list and load-more helper exist.
        new HotTask().execute();

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // The from and to arrays are empty, so super.getView only supplies the row view and binds
        // nothing; both texts are set by hand. For example, topicTitle "abc" and topicJoin "12"
        // show as "#abc#" and "12人参与".
        adapter = new SimpleAdapter(this, dataList, R.layout.dynamic_select_topic_title_item, new String[]{}, new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map map = dataList.get(position);

                setTextView(R.id.txtDesc, "#" + map.get("topicTitle") + "#", view);
                setTextView(R.id.txtTopicJoin, map.get("topicJoin") + "人参与", view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Every key of the row map becomes an extra, so the caller receives the
                        // whole server record, not just the title.
                        for (Object key : map.keySet()) {
                            intent.putExtra((String) key, (String) map.get(key));
                        }
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                return view;
            }
        };
        // The helper gets the same dataList the adapter renders, so the rows it loads are the rows
        // the adapter shows.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    public void createLabel(View view) {
        // The typed text becomes a map holding only topicTitle, so the result carries just that
        // extra and the text also enters the history.
        view.setTag(ToolUtil.createMap("topicTitle", txtSearch.getText().toString()));
        submit(view);
    }

    @Override
    public void notifyDataSet() {
        // The add-label row with the current text is shown after every update; the else branch
        // repeats the same two steps only when the text is non-empty.
        findViewById(R.id.contentAddLabel).setVisibility(View.VISIBLE);
        setTextView(R.id.txtLabel, txtSearch.getText().toString());
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            if (ToolUtil.stringNotNull(txtSearch.getText().toString())) {
                findViewById(R.id.contentAddLabel).setVisibility(View.VISIBLE);
                setTextView(R.id.txtLabel, txtSearch.getText().toString());
            }
            listView.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    public void toSearch(View view) {
        // Request code 100 is not checked later: onActivityResult forwards any OK result from the
        // search screen.
        startActivityForResult(new Intent(this, DynamicSearchTopicTitleActivity.class), 100);
        overridePendingTransition(R.anim.bottom_in, R.anim.bottom_silent);
    }

    private void initHotList() {
        contentList.removeAllViews();
        for (int i = 0; i < hotList.size(); i++) {
            final Map map = hotList.get(i);
            // Hot rows reuse the search row layout but set only the title, wrapped in "#".
            View view = getLayoutInflater().inflate(R.layout.dynamic_select_topic_title_item, null);
            setTextView(R.id.txtDesc, "#" + map.get("topicTitle") + "#", view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    submit(view);
                }
            });
            // The clicked view carries its map as a tag so submit can read it back.
            view.setTag(map);
            contentList.addView(view);
        }
    }

    public void deleteHistory(View view) {
        DataUtil.putString(this, DATA_KEY_HISTORY_LIST, "");
        initHistory();
    }

    private void initHistory() {
        // Reloads the list from storage each time, replacing the in-memory list that submit just
        // changed.
        historyList = ToolUtil.jsonToList(DataUtil.getString(this, DATA_KEY_HISTORY_LIST));
        contentHistory.removeAllViews();
        if (historyList != null && historyList.size() > 0) {
            findViewById(R.id.contentHistoryParent).setVisibility(View.VISIBLE);
            for (int i = 0; i < historyList.size(); i++) {
                final Map<String, String> map = historyList.get(i);
                View view = getLayoutInflater().inflate(R.layout.dynamic_select_topic_title_item, null);
                // History rows show the bare title, without the "#" wrapping used elsewhere.
                setTextView(R.id.txtDesc, map.get("topicTitle"), view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        submit(view);
                    }
                });
                view.setTag(map);
                contentHistory.addView(view);
            }
        } else {
            findViewById(R.id.contentHistoryParent).setVisibility(View.GONE);
        }
    }

    public void submit(View view) {
        Map map = (Map) view.getTag();
        // Removes an earlier entry with the same topicTitle so a repeated pick moves to the front
        // instead of appearing twice.
        for (int i = 0; i < historyList.size(); i++) {
            if (historyList.get(i).get("topicTitle").equals(map.get("topicTitle"))) {
                historyList.remove(i);
                break;
            }
        }
        historyList.add(0, map);
        // Keeps the three newest picks. With history [A, B, C], picking B gives [B, A, C]; picking
        // D gives [D, A, B, C], trimmed to [D, A, B].
        if (historyList.size() > 3) {
            historyList = historyList.subList(0, 3);
        }
        // A failure while saving is ignored, and the pick is still returned to the caller.
        try {
            DataUtil.putString(this, DATA_KEY_HISTORY_LIST, ToolUtil.listToJson(historyList));
            initHistory();
        } catch (Exception e) {
        }

        Iterator iterator = map.keySet().iterator();
        Intent intent = new Intent();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            intent.putExtra(key, (String) map.get(key));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Passes the search screen's result through unchanged and closes this picker as well.
            setResult(resultCode, data);
            finish();
        }
    }

    /**
     * The string returned from doInBackground is the status onPostExecute checks: "success"
     * rebuilds the hot rows, and anything else (the server message or a fixed failure text) is
     * shown as a toast.
     */
    class HotTask extends AsyncTask {
        @Override
        public String doInBackground(String[] paras) {
            try {
                Map<String, String> param = new HashMap<>();
                param.put("userId", getCurrentUser().getUserId());
                // Same endpoint as getData but with no page or search name; the hot rows come from
                // the hotTopicList key, not topicList.
                ActionResult ar = HttpUtil.doPost("apiTopic/findTopicByMore", param);
                if (ar.isSuccess()) {
                    hotList.clear();
                    hotList.addAll(ToolUtil.jsonToList(ar.getMapList().get("hotTopicList")));
                    return "success";
                } else {
                    return ar.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "获取信息失败";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if (s.equals("success")) {
                initHotList();
            } else {
                showToast(s);
            }
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map param = new HashMap();
            param.put("limit", SysConstant.PAGE_LIMIT);
            // The page argument counts from zero and the request counts from one, so page 0 is
            // sent as "1".
            param.put("page", "" + (page + 1));
            param.put("searchName", txtSearch.getText().toString());
            param.put("userId", getCurrentUserId());

            ActionResult ret = HttpUtil.doPost("apiTopic/findTopicByMore", param);
            if (page == 0) {
                // The count is set only when the first page is requested, before its rows are
                // returned.
                loadMoreView.setDataCount(999999);
            }
            // Any exception, including a missing topicList or a failed request, ends in the empty
            // list below rather than propagating.
            return ToolUtil.jsonToList(ret.getMapList().get("topicList"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }

    /**
     * Every exit path goes through this override, including submit, adapter clicks and forwarded
     * results. It pairs bottom_silent with bottom_out, mirroring the bottom_in entry used in
     * toSearch.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
    }
}
