/*
 * Shows a searchable list of dynamic types fetched from the server and returns the chosen row to
 * the caller. DataTask posts the user id and the current search text to the URL in the "url"
 * extra, or to a default path, and on success replaces the list contents. Tapping a row copies all
 * its fields into the result Intent with RESULT_CODE_SELECT_OK. setNone returns the same code
 * without data, and a pick made in SearchTopicTitleActivity is passed on as this screen's result.
 */
package com.lorrorix.kingsuper.activity.dynamic;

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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.SearchTopicTitleActivity;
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

public class SelectTypeActivity extends BaseActivity {
    public static final int RESULT_CODE_SELECT_OK = 10222211;
    EditText txtSearch;
    ListView listView;
    SimpleAdapter adapter;
    List<Map<String,String>> dataList=new ArrayList<>();
    AsyncLoader loader=null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_dynamic_type_list);

        txtSearch=(EditText)findViewById(R.id.txtSearch);
        // The watcher acts on no text change, so typing alone never starts a search.
        txtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Search runs on a soft keyboard action, which has a null event, or on the
                // key-down of a hardware key.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        // A blank query shows a toast and returns false, leaving the key action
                        // unconsumed.
                        if(ToolUtil.stringIsNull(txtSearch.getText().toString())){
                            showToast("请输入搜索内容");
                            return false;
                        }
                        hideInput(txtSearch);
                        // Each search runs a new DataTask, whose own newList starts empty.
                        new DataTask().execute();
                        return true;
                    }
                }
                return false;
            }
        });

        listView=(ListView)findViewById(R.id.listView);
        loader=new AsyncLoader(this,R.drawable.default_image_01,false);
        // With empty from/to arrays, super.getView only supplies the row view, and all binding is
        // done by hand below.
        adapter=new SimpleAdapter(this, dataList,R.layout.public_select_dynamic_type_list_render,new String[0],new int[0]){
            @Override
            public View getView(final int position1, View convertView, ViewGroup parent) {
                final View view=super.getView(position1, convertView, parent);
                final Map<String,String> map=dataList.get(position1);

                setTextView(R.id.txtName,map.get("stName"),view);
                // The description is the type count followed by a fixed suffix.
                setTextView(R.id.txtDesc,map.get("typeCount")+"条内容",view);
                ImageView imgIcon=(ImageView)view.findViewById(R.id.imgIcon);
                loader.displayImage(map.get("icon"),imgIcon);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every key of the row map becomes a String extra, so the caller receives
                        // the same fields the server returned for that row.
                        Iterator<String> keySet=map.keySet().iterator();
                        Intent intent=new Intent();
                        while (keySet.hasNext()){
                            String key=keySet.next();
                            intent.putExtra(key,map.get(key));
                        }
                        setResult(RESULT_CODE_SELECT_OK,intent);
                        finish();
                    }
                });
                return view;
            }
        };
        listView.setAdapter(adapter);
        // The first load runs with an empty search text, so stName is sent empty.
        new DataTask().execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a pick from the search screen closes this one; any other result code, such as from
        // backing out, leaves it open.
        if(resultCode==SearchTopicTitleActivity.RESULT_CODE_SELECT_OK){
            setResult(RESULT_CODE_SELECT_OK,data);
            finish();
        }
    }

    public void toSearch(View view){
        startActivityForResult(new Intent(this,SearchTopicTitleActivity.class),100);
    }
    /**
     * Returns the success code with no Intent, so the caller gets null data; this lets the user
     * choose no type.
     */
    public void setNone(View view){
        setResult(RESULT_CODE_SELECT_OK);
        finish();
    }


    /**
     *类型数据
     */
    class DataTask extends AsyncTask{
        /**
         * Filled by the request and copied into dataList only in onPostExecute, so a failed
         * request leaves the shown list unchanged.
         */
        List<Map<String,String>> newList=new ArrayList<>();
        @Override
        public String doInBackground(String[] params) {
            try {
                Map<String,String> paramMap=new HashMap<>();
                paramMap.put("userId",getCurrentUser().getUserId());
                paramMap.put("stName",txtSearch.getText().toString());
                String requestUrl=getIntent().getStringExtra("url");
                // A blank or missing "url" extra falls back to the default path.
                String findURL=((ToolUtil.stringIsNull(requestUrl)?"apiType/findDynamicType":requestUrl));
                ActionResult actionResult = HttpUtil.doPost(findURL,paramMap);
                if(actionResult.isSuccess()){
                    // Success is signalled by the exact string "success"; onPostExecute shows any
                    // other returned string as a toast.
                    newList.addAll(actionResult.getResultList());
                    return "success";
                }else{
                    return actionResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in the request yields this fixed failure message instead of a
                // server message.
                return "获取信息失败";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            if(s.equals("success")){
                dataList.clear();
                dataList.addAll(newList);
                adapter.notifyDataSetChanged();
            }else{
                showToast(s);
            }
        }
    }
}
