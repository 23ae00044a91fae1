/*
 * Shows a fixed list of enrolment years and returns the one the user taps to the calling activity.
 * onCreate binds a SimpleAdapter to the activity's dataList, which starts empty, then runs
 * DataTask. DataTask builds 40 year rows (2019 down to 1980) in its own list and copies them into
 * the shared list in onPostExecute, where the adapter is refreshed. Tapping a row copies every key
 * of that row's map into an Intent, sets it as the result with RESULT_CODE_SELECT_OK and closes
 * the activity.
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

/**
 * 描述：选择一个年份
 */
public class SelectYearActivity extends BaseActivity {
    /**
     * Result code given to setResult when a year is chosen; callers compare against this constant
     * rather than RESULT_OK.
     */
    public static final int RESULT_CODE_SELECT_OK = 112336542;

    /**
     * Backing list of the adapter; it stays empty until DataTask's onPostExecute adds the rows, so
     * the list first appears blank.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();//数据List
    ListView listView;//ListView
    SimpleAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);
        setTextView(R.id.txtTitle,"选择入学年份");

        listView = (ListView) findViewById(R.id.listView);
        //BIND DATA:
        adapter = new SimpleAdapter(this, dataList,
                R.layout.public_select_base_info_list_render, new String[]{"data"},
                new int[]{R.id.txtDesc}) {
            // getView is overridden only to attach a click listener to each row view, including
            // recycled ones, so the listener always matches the current position.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                // Captured as final so the listener reads the row that was bound at this position,
                // not whatever position is clicked later.
                final Map<String, String> map = dataList.get(position);
                v.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Every key of the row map becomes an Intent extra; rows hold only "data",
                        // so picking "1995年" returns data = "1995年".
                        Iterator<String> key = map.keySet().iterator();
                        Intent data = new Intent();
                        while (key.hasNext()) {
                            String mKey = key.next();
                            data.putExtra(mKey, map.get(mKey));
                        }
                        // The result is set before finish so the caller's onActivityResult
                        // receives this code and Intent.
                        setResult(RESULT_CODE_SELECT_OK, data);
                        finish();
                    }
                });
                return v;
            }
        };
        // The adapter is attached while dataList is still empty; the rows appear after
        // notifyDataSetChanged.
        listView.setAdapter(adapter);
        //异步加载数据源:
        new DataTask().execute();
    }
    //load data :
    class DataTask extends AsyncTask {
        /**
         * Shadows the activity's dataList: rows are built in this separate list and merged into
         * the adapter's list only in onPostExecute.
         */
        List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();//后台填充的数据
        //后台处理数据：
        @Override
        public String doInBackground(String... params) {
            try {
                // Rows are added newest first, and the list shows them in that order; each map has
                // the single key "data".
                dataList.add(ToolUtil.createMap("data","2019"));
                dataList.add(ToolUtil.createMap("data","2018"));
                dataList.add(ToolUtil.createMap("data","2017"));
                dataList.add(ToolUtil.createMap("data","2016"));
                dataList.add(ToolUtil.createMap("data","2015"));
                dataList.add(ToolUtil.createMap("data","2014"));
                dataList.add(ToolUtil.createMap("data","2013"));
                dataList.add(ToolUtil.createMap("data","2012"));
                dataList.add(ToolUtil.createMap("data","2011"));
                dataList.add(ToolUtil.createMap("data","2010"));
                dataList.add(ToolUtil.createMap("data","2009"));
                dataList.add(ToolUtil.createMap("data","2008"));
                dataList.add(ToolUtil.createMap("data","2007"));
                dataList.add(ToolUtil.createMap("data","2006"));
                dataList.add(ToolUtil.createMap("data","2005"));
                dataList.add(ToolUtil.createMap("data","2004"));
                dataList.add(ToolUtil.createMap("data","2003"));
                dataList.add(ToolUtil.createMap("data","2002"));
                dataList.add(ToolUtil.createMap("data","2001"));
                dataList.add(ToolUtil.createMap("data","2000"));
                dataList.add(ToolUtil.createMap("data","1999"));
                dataList.add(ToolUtil.createMap("data","1998"));
                dataList.add(ToolUtil.createMap("data","1997"));
                dataList.add(ToolUtil.createMap("data","1996"));
                dataList.add(ToolUtil.createMap("data","1995"));
                dataList.add(ToolUtil.createMap("data","1994"));
                dataList.add(ToolUtil.createMap("data","1993"));
                dataList.add(ToolUtil.createMap("data","1992"));
                dataList.add(ToolUtil.createMap("data","1991"));
                dataList.add(ToolUtil.createMap("data","1990"));
                dataList.add(ToolUtil.createMap("data","1989"));
                dataList.add(ToolUtil.createMap("data","1988"));
                dataList.add(ToolUtil.createMap("data","1987"));
                dataList.add(ToolUtil.createMap("data","1986"));
                dataList.add(ToolUtil.createMap("data","1985"));
                dataList.add(ToolUtil.createMap("data","1984"));
                dataList.add(ToolUtil.createMap("data","1983"));
                dataList.add(ToolUtil.createMap("data","1982"));
                dataList.add(ToolUtil.createMap("data","1981"));
                dataList.add(ToolUtil.createMap("data","1980"));
                // Appends the year suffix in place, so "2019" becomes "2019年"; the text shown and
                // the value returned both carry the suffix.
                for(Map<String,String> map:dataList){
                    map.put("data",map.get("data")+"年");
                }
                return "success";
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // On any exception the message text is returned instead of "success", and
                // onPostExecute shows it as a toast.
                return "获取信息失败";
            }
        }

        //处理请求结果：
        @Override
        protected void onPostExecute(String result) {
            // Only the exact string "success" counts as success; any other result is treated as an
            // error message.
            if (result.equals("success")) {
                // The qualified name is needed because the task's own dataList shadows the
                // activity field; the rows are copied into the adapter's list.
                SelectYearActivity.this.dataList.addAll(dataList);
                // Without this call the ListView would not redraw with the newly added rows.
                adapter.notifyDataSetChanged();
            }
            else {
                //失败处理：
                showToast(result);
            }
        }
    }
}
