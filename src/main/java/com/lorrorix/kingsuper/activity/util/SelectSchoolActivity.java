/*
 * Shows a list of schools for the area passed in the schoolArea extra and returns the chosen
 * school's fields to the caller. DataTask posts the area, collects the result into its own list
 * and swaps it into dataList in onPostExecute. A search screen can also make the selection: its
 * result is forwarded under this screen's result code. setNone returns an empty selection.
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
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectSchoolActivity extends BaseActivity {
    /**
     * Callers compare against this code, which also covers selections made through the search
     * screen.
     */
    public static final int RESULT_CODE_SELECT_OK = 10232246;
    ListView listView;
    User user ;
    UserInfo userInfo;
    SimpleAdapter adapter;

    List<Map<String, String>> dataList = new ArrayList<>();

    boolean isShowRightButton = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_school_list);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        // The optional right-hand button appears only when the caller sets this extra to true; it
        // defaults to hidden.
        isShowRightButton = getIntent().getBooleanExtra("isShowRightButton", false);
        if (isShowRightButton) {
            findViewById(R.id.btnMeiXiangHao).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.btnMeiXiangHao).setVisibility(View.GONE);
        }

        listView = (ListView) findViewById(R.id.listView);
        adapter = new SimpleAdapter(this, dataList, R.layout.public_select_base_info_list_render,

                new String[]{"schoolName"},
                new int[]{R.id.txtDesc}) {


            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = super.getView(i, view, viewGroup);
                // The row's map is captured as final so the click handler returns the row that was
                // bound here, even though the view is recycled later.
                final Map map = dataList.get(i);


                //点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Iterator keyItr = map.keySet().iterator();

                        // Every key of the school map becomes a string extra, so the caller reads
                        // the same field names the server returned.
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
         * Results go into this task-local list and reach dataList only in onPostExecute, next to
         * notifyDataSetChanged, so the adapter never sees a partly filled list.
         */
        List<Map<String, String>> resultList = new ArrayList<>();
        @Override
        public String doInBackground(String... strings) {
            try {
                Map params = new HashMap();
                params.put("schoolArea", getIntent().getStringExtra("schoolArea"));

                ActionResult result = HttpUtil.doPost("apiSchool/findSchool", params);
                if (result.isSuccess()) {
                    resultList.addAll(result.getResultList());
                    // "success" is the marker onPostExecute checks; any other string is treated as
                    // an error message and shown as a toast.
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
            if (msg.equals("success")) {
                // Clearing first replaces the list instead of appending to it.
                dataList.clear();
                dataList.addAll(resultList);
                adapter.notifyDataSetChanged();
            } else {
                showToast(msg);
            }
        }
    }


    public void toSearch(View view) {
        Intent intent = new Intent(this, SearchSchoolActivity.class);
        // The search screen gets a copy of this list through a static field, since it clears it.
        SearchSchoolActivity.tempList = new ArrayList<>(dataList);
        startActivityForResult(intent,100);
    }


    public void setNone(View view) {
        // An Intent with no extras tells the caller that the selection was cleared rather than
        // cancelled.
        setResult(RESULT_CODE_SELECT_OK, new Intent());
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Only a search result carrying the search screen's own OK code is passed on; that Intent
        // is returned unchanged under this screen's code.
        if (resultCode == SearchSchoolActivity.RESULT_CODE_SELECT_OK) {
            setResult(RESULT_CODE_SELECT_OK, intent);
            finish();
        }

    }
}
