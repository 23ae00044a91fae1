/*
 * Shows the majors offered by the school whose schoolId the caller passed, and returns the tapped
 * row. DataTask posts to apiMajor/findMajorBySchoolId and gathers the rows in its own list.
 * onPostExecute then copies them into dataList and notifies the adapter, or shows a toast with the
 * error. A tap copies every field of the row into the result intent under RESULT_CODE_SELECT_OK.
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
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectMajorActivity extends BaseActivity {
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    ListView listView;

    public static final int RESULT_CODE_SELECT_OK = 112336546;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);

        setTextView(R.id.txtTitle, "选择专业类别");

        listView = (ListView) findViewById(R.id.listView);

        adapter = new SimpleAdapter(this, dataList, R.layout.public_select_base_info_list_render,
                new String[]{"majorName"}, new int[]{R.id.txtDesc}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All fields of the row map, not only majorName, become string extras.
                        Iterator it = map.keySet().iterator();
                        String key = null;
                        Intent intent = new Intent();
                        while (it.hasNext()) {
                            key = (String) it.next();
                            intent.putExtra(key, map.get(key));
                        }

                        SelectMajorActivity.this.setResult(RESULT_CODE_SELECT_OK, intent);
                        SelectMajorActivity.this.finish();
                    }
                });

                return view;
            }
        };

        listView.setAdapter(adapter);

        // Loading starts after the adapter is attached, so rows appear through
        // notifyDataSetChanged.
        new DataTask().execute();

    }

    class DataTask extends AsyncTask {
        private final List<Map<String, String>> loaded = new ArrayList<>();

        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String, String> map = new HashMap<>();
                map.put("schoolId", getIntent().getStringExtra("schoolId"));
                map.put("pageNum", "1");
                // Page 1 with a page size of 99999 asks for the whole list in one request.
                map.put("pageSize", "99999");

                ActionResult result = HttpUtil.doPost("apiMajor/findMajorBySchoolId", map);
                if (result.isSuccess()) {
                    // Rows go into loaded, not dataList, so the list the adapter reads changes
                    // only in onPostExecute.
                    loaded.addAll(result.getResultList());
                    return "success";
                }

                // On failure, the server's message is returned and later shown as a toast.
                return result.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception becomes a fixed error text for the toast.
                return "获取信息失败";
            }
        }

        @Override
        protected void onPostExecute(String msg) {
            // Only the exact text "success" marks a good load. The old rows are then replaced, not
            // appended to.
            if (msg.equals("success")) {
                dataList.clear();
                dataList.addAll(loaded);
                adapter.notifyDataSetChanged();
            } else {
                showToast(msg);
            }
        }
    }
}
