/*
 * Lists the schools of one area and hands the chosen school to FillUserInfoActivity. The list
 * comes from apiSchool/findSchool, filtered by the schoolArea extra set by the country screen. A
 * school can be chosen by tapping a row or through SearchSchoolActivity. In both cases its fields,
 * plus the isGraduation and countryId received from earlier screens, go into the intent. setNone
 * opens the same form without any school fields. A RESULT_CODE_SUCCESS coming back from the form
 * is passed up the chain and this screen closes.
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
import com.lorrorix.kingsuper.activity.user.FillUserInfoActivity;
import com.lorrorix.kingsuper.activity.util.SearchSchoolActivity;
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

////////////完善个人信息哪个大学/////////////////////
public class CompleteSelectSchoolActivity extends BaseActivity{
    public static final int RESULT_CODE_SELECT_OK = 10232246;
    ListView listView;
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    User user;
    UserInfo userInfo;
    boolean isShowRightButton = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_school_list);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        // The country screen sets this flag to true only for status "3"; when the extra is absent
        // it defaults to false and btnMeiXiangHao is hidden.
        isShowRightButton = getIntent().getBooleanExtra("isShowRightButton", false);
        if(isShowRightButton){
            findViewById(R.id.btnMeiXiangHao).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.btnMeiXiangHao).setVisibility(View.GONE);
        }

        listView = (ListView)findViewById(R.id.listView);
        adapter = new SimpleAdapter(this, dataList,
                R.layout.public_select_base_info_list_render,
                new String[]{"schoolName"},
                new int[]{R.id.txtDesc}){
            @Override
            public View getView(int position, View v, ViewGroup parent) {
                // super.getView binds schoolName to txtDesc; the click listener is rebuilt on each
                // bind because rows are recycled.
                View view = super.getView(position, v, parent);
                final Map<String, String> item = dataList.get(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every field of the tapped school is copied as a string extra, so
                        // FillUserInfoActivity gets the full row.
                        Iterator iterator = item.keySet().iterator();
                        Intent intent = new Intent(CompleteSelectSchoolActivity.this, FillUserInfoActivity.class);
                        while (iterator.hasNext()){
                            String key = (String)iterator.next();
                            String val = item.get(key);
                            intent.putExtra(key, val);
                        }
                        intent.putExtra("schoolId", item.get("schoolId"));

                        //类型，是否在读于///////////////////
                        intent.putExtra("isGraduation", getIntent().getStringExtra("isGraduation"));
                        // isGraduation and countryId come from the intent that opened this screen,
                        // not from the row, which carries the earlier choices forward next to the
                        // school data.
                        intent.putExtra("countryId", getIntent().getStringExtra("countryId"));
                        startActivityForResult(intent, 100);
                    }
                });
                return view;
            }
        };

        listView.setAdapter(adapter);

        new DataTask().execute();
    }
    /**
     * The search result comes back through onActivityResult with
     * SearchSchoolActivity.RESULT_CODE_SELECT_OK.
     */
    public void toSearch(View v){
        Intent intent = new Intent(CompleteSelectSchoolActivity.this, SearchSchoolActivity.class);
        // The search screen reads a copy of the list through this static field, since it clears
        // that list; a school picked there comes back with
        // SearchSchoolActivity.RESULT_CODE_SELECT_OK.
        SearchSchoolActivity.tempList = new ArrayList<>(dataList);
        startActivityForResult(intent, 100);
    }
    /**
     * Opens the form with only the status and country extras; no school keys or schoolId are
     * added.
     */
    public void setNone(View v){

        Intent intent = new Intent(CompleteSelectSchoolActivity.this, FillUserInfoActivity.class);
        intent.putExtra("isGraduation", getIntent().getStringExtra("isGraduation"));
        intent.putExtra("countryId", getIntent().getStringExtra("countryId"));

        startActivityForResult(intent, 100);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // SearchSchoolActivity.RESULT_CODE_SELECT_OK carries the school chosen in the search screen
        // as intent data and is handled the same way as a row click.
        if(resultCode == SearchSchoolActivity.RESULT_CODE_SELECT_OK){
            // The picked school's fields are read from the returned intent into a map and
            // forwarded exactly as a tapped row's fields would be.
            Map<String, String> map = getIntentData(data);
            Iterator iterator = map.keySet().iterator();
            Intent intent = new Intent(CompleteSelectSchoolActivity.this, FillUserInfoActivity.class);
            while (iterator.hasNext()){
                String key = (String)iterator.next();
                String val = map.get(key);
                intent.putExtra(key, val);
            }
            intent.putExtra("schoolId", map.get("schoolId"));

            //类型，是否在读于///////////////////
            intent.putExtra("isGraduation", getIntent().getStringExtra("isGraduation"));
            intent.putExtra("countryId", getIntent().getStringExtra("countryId"));

            // Uses the same request code as the other launches, so FillUserInfoActivity's success
            // result ends up in the branch below whichever path opened it.
            startActivityForResult(intent, 100);

        }else if(resultCode == FillUserInfoActivity.RESULT_CODE_SUCCESS){
            // FillUserInfoActivity.RESULT_CODE_SUCCESS is passed back up and this screen closes,
            // continuing the unwind.
            setResult(FillUserInfoActivity.RESULT_CODE_SUCCESS, data);
            finish();
        }
    }

    /**
     * doInBackground returns "success" or an error text. The loaded rows stay in resultList until
     * onPostExecute copies them into dataList.
     */
    class DataTask extends AsyncTask {
        List<Map<String, String>> resultList = new ArrayList<>();
        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String, String> map = new HashMap<>();

                // The area filter is the schoolArea extra, which the country screen fills with the
                // country's id.
                map.put("schoolArea", getIntent().getStringExtra("schoolArea"));
                ActionResult actionResult = HttpUtil.doPost("apiSchool/findSchool", map);
                if(actionResult.isSuccess()){
                    // A null result list makes addAll throw, and that ends in the generic failure
                    // message.
                    resultList.addAll(actionResult.getResultList());
                    return "success";
                }else{
                    return actionResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "获取信息失败";
            }
        }
        @Override
        protected void onPostExecute(String result) {
            // On failure a toast shows the message and the list on screen is left unchanged.
            if(result.equals("success")) {
                dataList.clear();
                dataList.addAll(resultList);
                adapter.notifyDataSetChanged();
            }else{
                showToast(result);
            }
        }
    }
}
