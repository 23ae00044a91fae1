/*
 * Loads community categories from the server and returns the one the user taps. onCreate binds
 * dataList to a SimpleAdapter that shows each row's stName and starts DataTask. On success the
 * fetched rows replace dataList; otherwise the error text is shown as a toast. A row click copies
 * every field of its map into the result Intent with RESULT_CODE_SELECT_OK and finishes.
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

/**
 * 通过网络获取社群类别信息
 */
public class SelectCommunityTypeActivity extends BaseActivity{
    /**
     * Result code passed to setResult together with the chosen category's fields.
     */
    public static final int RESULT_CODE_SELECT_OK=112332226;


    ListView listView;
    List<Map<String,String>> dataList=new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;



    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);

        setTextView(R.id.txtTitle,"选择社群类别");
        listView= (ListView) findViewById(R.id.listView);
        adapter=new SimpleAdapter(this,dataList,R.layout.public_select_base_info_list_render,new String[]{"stName"},new int[]{R.id.txtDesc}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View childView = super.getView(position, convertView, parent);
                // The row's map is looked up on every bind, so a recycled view returns the
                // category it currently shows.
                final  Map<String,String> map=dataList.get(position);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each key becomes a String extra, so the caller reads the category fields
                        // under the server's own key names, stName among them.
                        Iterator it=map.keySet().iterator();
                        Intent intent=new Intent();
                        while(it.hasNext()){
                            String key=(String)it.next();
                            intent.putExtra(key,map.get(key));
                        }
                        setResult(RESULT_CODE_SELECT_OK,intent);
                        finish();
                    }
                });
                return childView;
            }
        };
        listView.setAdapter(adapter);

        //加载社群类别列表
        new DataTask().execute();

    }
   class DataTask extends AsyncTask{
        /**
         * Set only on success; onPostExecute reads it only when the result is "success", so it is
         * never read while null.
         */
        private List<Map<String,String>> fetched;
        @Override
        public String doInBackground(String... params) {
            try {
                Map<String,String> post=new HashMap<String, String>();
                // One page of size 99999 is requested, so the whole category list comes back in a
                // single call.
                post.put("pageNum","1");
                post.put("pageSize","99999");

                ActionResult result= HttpUtil.doPost("apiType/findCommunityType",post);
                if(result.isSuccess()){
                    fetched=new ArrayList<Map<String, String>>(result.getResultList());
                }else{
                    // The server message goes to onPostExecute as the toast text, and the current
                    // list stays unchanged.
                    return result.getMessage();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                return "获取信息失败";
            }
            return "success";
        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("success")){
                dataList.clear();
                dataList.addAll(fetched);
                adapter.notifyDataSetChanged();
            }else{
                showToast(result);
            }
        }
    }




}
