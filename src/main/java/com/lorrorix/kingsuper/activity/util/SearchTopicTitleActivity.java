/*
 * Searches topics on the server as the user types and returns the picked topic's fields as intent
 * extras. Each text change starts a DataTask that posts the current text to
 * "apiTopic/findTopicByMore". latestTask makes sure only the newest task's results reach dataList.
 * Rows show "#" plus the topic title and the first listed image, and a tap returns all of the
 * row's map entries with RESULT_CODE_SELECT_OK.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchTopicTitleActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 10232247;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_search_topice_title_list);
        txtSeachTxt = (EditText) findViewById(R.id.txtSeachTxt);
        txtSeachTxt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change starts a new request. Older tasks still running are not cancelled;
                // their results are only ignored.
                DataTask task = new DataTask();
                latestTask = task;
                task.execute();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        listView = (ListView) findViewById(R.id.listView);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        // The from and to arrays are empty, so SimpleAdapter binds no fields itself and getView
        // fills each row by hand.
        adapter = new SimpleAdapter(this,
                dataList,
                R.layout.public_select_topic_title_list_render,
                new String[]{},
                new int[]{}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View currentView = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                setTextView(R.id.txtTitle, "#" + map.get("topicTitle"), currentView);
                currentView.findViewById(R.id.txtDesc).setVisibility(View.GONE);
                ImageView imgIcon = (ImageView) currentView.findViewById(R.id.imgIcon);
                // topicImg may hold several comma-separated URLs, and only the first is shown. For
                // example, "a.jpg,b.jpg" shows "a.jpg".
                if (ToolUtil.stringNotNull(map.get("topicImg"))) {
                    loader.displayImage(map.get("topicImg").split(",")[0], imgIcon);
                } else {
                    loader.displayImage("", imgIcon);
                }
                currentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies every key of the row's map into the result intent as a string
                        // extra.
                        Iterator<String> keys = map.keySet().iterator();
                        Intent intent = new Intent();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            intent.putExtra(key, map.get(key));
                        }
                        setResult(RESULT_CODE_SELECT_OK, intent);
                        finish();
                    }
                });
                return currentView;
            }
        };
        listView.setAdapter(adapter);
    }

    List<Map<String, String>> dataList = new ArrayList<>();
    EditText txtSeachTxt;
    ListView listView;
    SimpleAdapter adapter;
    AsyncLoader loader = null;
    DataTask latestTask;

    class DataTask extends AsyncTask {
        List<Map<String, String>> resultList = new ArrayList<>();

        @Override
        public String doInBackground(String[] params) {
            try {
                // Results are gathered in this task's own list and applied to the shown list on the
                // UI thread, only by the most recent task.
                resultList.clear();
                Map<String, String> queryMap = new HashMap<>();
                queryMap.put("userId", getCurrentUser().getUserId());
                // Page 1 with a page size of 99999 fetches the matches in a single request,
                // effectively without paging.
                queryMap.put("type", "2");
                queryMap.put("searchName", txtSeachTxt.getText().toString());
                queryMap.put("pageNum", "1");
                queryMap.put("pageSize", "99999");
                ActionResult result = HttpUtil.doPost("apiTopic/findTopicByMore", queryMap);
                if (result.isSuccess()) {
                    // On success the "topicList" JSON is converted to a list of string maps. A
                    // server failure returns the server's message, which is shown as a toast.
                    resultList.addAll(ToolUtil.jsonToList(result.getMapList().get("topicList")));
                    return "success";
                } else {
                    return result.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "\u83b7\u53d6\u4fe1\u606f\u5931\u8d25";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Results of superseded tasks are discarded. For example, when "a" and then "ab" are
            // typed, a reply for "a" arriving after the "ab" task started is ignored.
            if (this != latestTask) {
                return;
            }
            // Earlier results are dropped, so a failed request leaves the list empty.
            dataList.clear();
            if (result.equals("success")) {
                dataList.addAll(resultList);
                if (dataList.size() > 0) {
                    findViewById(R.id.contentNoResult).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
            } else {
                // The adapter is refreshed on failure too, because the list was already cleared
                // above.
                adapter.notifyDataSetChanged();
                showToast(result);
            }
        }
    }
}
