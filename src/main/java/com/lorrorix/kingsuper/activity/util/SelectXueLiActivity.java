/*
 * Offers a fixed list of seven education levels and returns the chosen one to the caller under the
 * "data" extra. DataTask builds the list locally, with no network call, and onPostExecute adds it
 * to the adapter's list.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectXueLiActivity extends BaseActivity {
    /**
     * Sent with the result Intent whose "data" extra holds the chosen level.
     */
    public static final int RESULT_CODE_SELECT_OK = 112336541;
    ListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);
        setTextView(R.id.txtTitle, "选择学历");

        listView = (ListView) findViewById(R.id.listView);
        adapter = new SimpleAdapter(this, dataList, R.layout.public_select_base_info_list_render,

                new String[]{"data"},
                new int[]{R.id.txtDesc}) {


            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = super.getView(i, view, viewGroup);
                final Map map = dataList.get(i);


                //点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Each row map has the single key "data", so the result carries just that
                        // one extra.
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
        /**
         * The levels are collected here and reach dataList only in onPostExecute, together with
         * the adapter refresh.
         */
        List<Map<String, String>> loaded = new ArrayList<>();

        @Override
        public String doInBackground(String... strings) {
            try {
                // The order of these calls is the order shown on screen, from primary school up to
                // doctorate.
                loaded.add(ToolUtil.createMap("data", "小学"));
                loaded.add(ToolUtil.createMap("data", "初中"));
                loaded.add(ToolUtil.createMap("data", "高中"));
                loaded.add(ToolUtil.createMap("data", "大专"));
                loaded.add(ToolUtil.createMap("data", "本科"));
                loaded.add(ToolUtil.createMap("data", "硕士"));
                loaded.add(ToolUtil.createMap("data", "博士"));

                return "success";
            }
            catch (Exception e) {
                e.printStackTrace();
                return "获取信息失败";
            }
        }

        @Override
        protected void onPostExecute(String msg) {
            if (msg.equals("success")) {
                // The entries are appended without clearing the list first, so running the task a
                // second time would list every level twice; onCreate starts it only once.
                dataList.addAll(loaded);
                adapter.notifyDataSetChanged();
            } else {
                showToast(msg);
            }
        }
    }


}
