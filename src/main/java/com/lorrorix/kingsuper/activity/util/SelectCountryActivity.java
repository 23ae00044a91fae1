/*
 * Loads the country and area list once through a DataTask started from onCreate, shows each row's
 * areaName with its code, and returns the tapped row to the caller. A non-empty "title" extra
 * replaces the default title and sets showCode to false, which hides the code column in every row.
 * DataTask reports "success" or an error text. Only on "success" does onPostExecute replace
 * dataList from rows and refresh the adapter; otherwise the text is shown as a toast.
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
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectCountryActivity extends BaseActivity {
    ListView listView;
    List<Map<String,String>> dataList = new ArrayList<Map<String, String>>();;
    SimpleAdapter adapter;
    public static final int RESULT_CODE_SELECT_OK = 10006546;
    /**
     * getView reads this on each bind; it becomes false only when the caller passes its own title.
     */
    boolean showCode = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);
        String title = this.getIntent().getStringExtra("title");
        if(ToolUtil.stringIsNull(title))
            this.setTextView(R.id.txtTitle,"选择国家/地区");
        else{
            this.setTextView(R.id.txtTitle,title);
            showCode = false;
        }
        this.listView = (ListView)this.findViewById(R.id.listView);
        adapter = new SimpleAdapter(this,
                dataList,
                R.layout.public_select_country_list_render,
                new String[]{"areaName","code"},
                new int[]{R.id.txtDesc,R.id.txtCode}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Visibility is set both ways on every bind, because SimpleAdapter can hand back a
                // reused row view.
                if(showCode){
                    view.findViewById(R.id.txtCode).setVisibility(View.VISIBLE);
                }else{
                    view.findViewById(R.id.txtCode).setVisibility(View.GONE);
                }
                final Map<String,String> map = dataList.get(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // All fields of the row are copied as string extras under their own keys,
                        // so the caller gets areaName, code and any other field the server sent.
                        Iterator<String> iter = map.keySet().iterator();
                        String key = "";
                        String value = "" ;
                        Intent intent = new Intent();
                        while(iter.hasNext()){
                            key = iter.next();
                            value = map.get(key);
                            intent.putExtra(key,value);
                        }
                        setResult(RESULT_CODE_SELECT_OK,intent);
                        finish();
                    }
                }) ;
                return view;
            }
        };
        listView.setAdapter(adapter);
        AsyncTask task = new DataTask();
        task.execute();
    }

    class DataTask extends AsyncTask{
        List<Map<String,String>> rows;
        @Override
        public String doInBackground(String[] strings) {
            // The return value is the status passed to onPostExecute: the literal "success", the
            // server's message, or a fixed failure text when the request throws.
            try{
                Map<String, String> postData = new HashMap<String, String>();
                ActionResult result = HttpUtil.doPost("apiArea/findCountry", postData);
                if(result.isSuccess()){
                    // rows is filled only on success, and onPostExecute reads it only in that
                    // case.
                    rows = new ArrayList<Map<String, String>>();
                    rows.addAll(result.getResultList());
                    return "success";
                }else{
                    return result.getMessage();
                }
            }catch(Exception e){
                e.printStackTrace();
                return "获取信息失败";
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // Any status other than "success" is treated as an error text and shown to the user,
            // and dataList keeps its earlier contents.
            if(s.equals("success")){
                dataList.clear();
                dataList.addAll(rows);
                adapter.notifyDataSetChanged();
            }else
                showToast(s);
        }
    }
}
