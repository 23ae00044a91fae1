/*
 * Lists the user's hot topics, each with an icon, a "#title" heading and a content count, and
 * returns the tapped topic's fields to the caller. DataTask posts the current user's id and reads
 * hotTopicList from the response map, then loads it into dataList on completion. A search screen
 * can make the selection instead, and setNone closes the screen with the OK code but no data.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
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

public class SelectTopicTitleActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 10232247;
    ListView listView;
    SimpleAdapter adapter;

    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loader = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_topice_title_list);
        listView = (ListView) findViewById(R.id.listView);

        loader = new AsyncLoader(this, R.drawable.default_image_01, false);

        // Both binding arrays are empty, so super.getView only inflates or reuses the row layout
        // and every field is set by hand below.
        adapter = new SimpleAdapter(this, dataList, R.layout.public_select_topic_title_list_render,
                new String[]
                        {
                        }, new int[]
                {
                }
        ) {

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = super.getView(i, view, viewGroup);
                final Map map = dataList.get(i);

                // For example, topicTitle "abc" and topicJoin "12" give "#abc" and "12条内容"; a
                // missing value shows as "null".
                setTextView(R.id.txtTitle, "#" + (String) map.get("topicTitle"), view);
                setTextView(R.id.txtDesc,  (String) map.get("topicJoin")  + "条内容" , view);


                ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
                // The loader shows the default image when the icon is not loaded.
                loader.displayImage((String) map.get("icon"), imgIcon);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // All keys of the topic map become string extras on the result.
                        Iterator keyItr = map.keySet().iterator();

                        Intent intentResult = new Intent();
                        while (keyItr.hasNext()) {
                            String key = (String)keyItr.next();
                            intentResult.putExtra(key, (String)map.get(key));
                        }
                        setResult(RESULT_CODE_SELECT_OK, intentResult);
                        finish();
                    }
                });

                return view;
            }


        };
        listView.setAdapter(adapter);

        new DataTask().execute();
    }

    class DataTask extends AsyncTask {
        List<Map<String, String>> resultList = new ArrayList<>();
        @Override
        public String doInBackground(String... strings) {
            try {
                Map params = new HashMap();
                params.put("userId", getCurrentUser().getUserId());
                ActionResult result = HttpUtil.doPost("apiTopic/findTopicByMore", params);
                if (result.isSuccess()) {
                    // The topic list arrives under the hotTopicList key of the response's map list
                    // and is turned into row maps by jsonToList; any failure here is caught and
                    // reported as a toast message.
                    resultList.addAll(ToolUtil.jsonToList(result.getMapList().get("hotTopicList")));
                    return "success";
                }
                else {
                    return result.getMessage();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                return "获取信息失败";
            }
        }

        @Override
        protected void onPostExecute(String msg) {
            // Only the "success" marker loads the data; anything else is a message to show.
            if (msg.equals("success")) {
                dataList.clear();
                dataList.addAll(resultList);
                adapter.notifyDataSetChanged();
            } else {
                showToast(msg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A search result is forwarded only when it carries this screen's own code, so the search
        // screen has to finish with the same value.
        if (resultCode == RESULT_CODE_SELECT_OK) {
            setResult(RESULT_CODE_SELECT_OK, intent);
            finish();
        }

    }


    public void toSearch(View view) {
        Intent intent = new Intent(this, SearchTopicTitleActivity.class);
        startActivityForResult(intent,100);
    }


    public void setNone(View view) {
        // setResult without an Intent gives the caller null data together with the OK code, which
        // means no topic was chosen.
        setResult(RESULT_CODE_SELECT_OK);
        finish();
    }

}
