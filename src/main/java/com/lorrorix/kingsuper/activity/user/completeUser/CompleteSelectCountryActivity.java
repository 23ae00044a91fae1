/*
 * Shows a server-loaded list of countries and sends the tapped country on to the school picker.
 * The list comes from apiArea/findCountry through DataTask. When a row is tapped, every field of
 * that row is copied into the intent, together with isGraduation, countryId, schoolArea and
 * isShowRightButton, and CompleteSelectSchoolActivity is started. The screen also passes
 * FillUserInfoActivity.RESULT_CODE_SUCCESS back to its own caller and then closes.
 */
package com.lorrorix.kingsuper.activity.user.completeUser;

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
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.user.FillUserInfoActivity;

//////////完善个人信息  选择国家///////
public class CompleteSelectCountryActivity extends BaseActivity{

    public static final int RESULT_CODE_SELECT_OK = 10006546;
    ListView listView;
    /**
     * Backing list of the adapter; DataTask replaces its whole contents in onPostExecute and then
     * notifies the adapter.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    /**
     * Controls whether the code column is shown; it is turned off whenever the caller passes a
     * title extra.
     */
    boolean showCode = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);
        String title = getIntent().getStringExtra("title");
        // With no title extra the default heading is used and codes stay visible; a supplied title
        // replaces the heading and hides the code column.
        if(ToolUtil.stringIsNull(title)){
            setTextView(R.id.txtTitle, "选择国家/地区");
        }else{
            setTextView(R.id.txtTitle, title);
            showCode = false;
        }

        listView = (ListView)findViewById(R.id.listView);
        adapter = new SimpleAdapter(this, dataList,
                R.layout.public_select_country_list_render,
                new String[]{"areaName", "code"},
                new int[]{R.id.txtDesc, R.id.txtCode}){
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // super.getView binds areaName to txtDesc and code to txtCode; visibility is set
                // again on every bind because a recycled row keeps whatever state it was last
                // given.
                View view = super.getView(position, v, parent);
                if(showCode) {
                    view.findViewById(R.id.txtCode).setVisibility(View.VISIBLE);
                }
                else{
                    view.findViewById(R.id.txtCode).setVisibility(View.GONE);
                }
                // The listener is set again on every bind so a recycled row view opens the item it
                // currently shows, not an earlier one.
                final Map<String, String> item = dataList.get(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every key of the row map becomes a string extra, so the school screen
                        // receives all country fields, including id.
                        Iterator iterator = item.keySet().iterator();
                        Intent intent = new Intent(CompleteSelectCountryActivity.this, CompleteSelectSchoolActivity.class);
                        while (iterator.hasNext()){
                            String key = (String)iterator.next();
                            String val = item.get(key);
                            intent.putExtra(key, val);
                        }
                        String isGraduation = getIntent().getStringExtra("isGraduation");
                        // Only the status tag "3" from CompleteSelectCurrentStatusActivity makes
                        // the school screen show its extra button; a missing extra counts as
                        // false.
                        if(isGraduation != null && isGraduation.equals("3")){
                            intent.putExtra("isShowRightButton", true);
                        }else{
                            //没有按钮的弹出界面，
                            intent.putExtra("isShowRightButton", false);
                        }
                        intent.putExtra("isGraduation", isGraduation);
                        intent.putExtra("countryId", item.get("id"));
                        // The school screen's DataTask sends schoolArea as the filter for
                        // apiSchool/findSchool, so the schools listed are those for this country
                        // id.
                        intent.putExtra("schoolArea", item.get("id"));//同countryId
                        // onActivityResult checks only the result code, so the request code 100
                        // plays no part in handling the reply.
                        startActivityForResult(intent, 100);
                    }
                });
                return view;
            }
        };

        listView.setAdapter(adapter);

        new DataTask().execute();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FillUserInfoActivity.RESULT_CODE_SUCCESS from a later screen is passed back up unchanged
        // and this screen closes, so the whole selection chain unwinds in one step.
        if(resultCode == FillUserInfoActivity.RESULT_CODE_SUCCESS){
            setResult(FillUserInfoActivity.RESULT_CODE_SUCCESS, data);
            finish();
        }
    }
    class DataTask extends AsyncTask {
        List<Map<String, String>> loaded = new ArrayList<>();
        @Override
        public String doInBackground(String[] params) {
            try {
                // The country request is sent with an empty parameter map, so it has no filters.
                Map<String, String> map = new HashMap<>();
                ActionResult actionResult = HttpUtil.doPost("apiArea/findCountry", map);
                if(actionResult.isSuccess()){
                    // If getResultList returns null, addAll throws; the catch below turns that
                    // into the generic failure message.
                    loaded.addAll(actionResult.getResultList());
                    return "success";
                }else{
                    return actionResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, a network failure for example, is reported as this fixed message
                // and shown as a toast.
                return "获取信息失败";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // On any result other than "success" the toast shows the message and the list already
            // on screen stays as it is.
            if(result.equals("success")) {
                dataList.clear();
                dataList.addAll(loaded);
                adapter.notifyDataSetChanged();
            }else{
                showToast(result);
            }
        }
    }
}
