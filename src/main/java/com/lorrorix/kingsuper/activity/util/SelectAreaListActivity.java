/*
 * Shows a list of areas fetched from the server for one level (country/region, province, city or
 * district) and returns the row the user taps. onCreate reads the level and parentId extras, sets
 * the title, binds dataList to a SimpleAdapter and starts DataTask. DataTask posts parentId as
 * areaId and then replaces dataList with the loaded rows. Tapping a row copies every field of that
 * row's map into the result Intent with RESULT_CODE_SELECT_OK and finishes.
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

/**
 * 选择国家/地区、省份、城市或区县
 */
public class SelectAreaListActivity extends BaseActivity {
    /**
     * Result code passed to setResult when a row is chosen; leaving the screen without a choice
     * sets no result here.
     */
    public static final int RESULT_CODE_SELECT_OK=10006546;

    public static final int LEVEL_COUNTRY=0;//国家地区代码
    public static final int LEVEL_PROVINCE=1;//省份
    public static final int LEVEL_CITY=2;//市
    public static final int LEVEL_DIS=3;//区县代码

    ListView listView;
    List<Map<String,String>> dataList=new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;
    /**
     * Only read in getView; while it is false, the code column (txtCode) is hidden on every row.
     */
    boolean showCode=false;
    int level=LEVEL_COUNTRY;
    String parentId="";


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_select_base_info_list);


        // A missing level extra defaults to the country level; a value outside 0–3 matches none of
        // the branches below and leaves the layout's title unchanged.
        level=getIntent().getIntExtra("level",LEVEL_COUNTRY);
        // Becomes the areaId posted by DataTask; when it is blank, the request is sent with an
        // empty areaId.
        parentId=getIntent().getStringExtra("parentId");

        if(level==LEVEL_COUNTRY){
            setTextView(R.id.txtTitle,"选择国家/地区");
        }else if(level==LEVEL_PROVINCE){
            setTextView(R.id.txtTitle,"选择省份");
        }else if(level==LEVEL_CITY){
            setTextView(R.id.txtTitle,"选择城市");
        }else if(level==LEVEL_DIS){
            setTextView(R.id.txtTitle,"选择区/县");
        }


        listView= (ListView) findViewById(R.id.listView);
        // Binds each map's vcName to txtDesc and code to txtCode; getView is overridden to toggle
        // the code column and attach the click handler each time a row is bound.
        adapter=new SimpleAdapter(this,dataList,R.layout.public_select_country_list_render,new String[]{"vcName","code"},new int[]{R.id.txtDesc,R.id.txtCode}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final View childView = super.getView(position, convertView, parent);
                if(showCode){
                    childView.findViewById(R.id.txtCode).setVisibility(View.VISIBLE);
                }else{
                    childView.findViewById(R.id.txtCode).setVisibility(View.GONE);
                }
                // The map is looked up by position on every bind, so a recycled view always
                // returns the row it currently shows.
                final  Map<String,String> map=dataList.get(position);
                childView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every key of the row map becomes a String extra, so the caller receives
                        // whatever fields the server returned, for example vcName and code.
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

        //加载省份/城市/区县
        new DataTask().execute();

    }



    //----------------------------------   加载    -------------------------

    class DataTask extends AsyncTask {
        /**
         * Filled in doInBackground and only copied into dataList in onPostExecute, so the
         * adapter's list changes in a single step after the request ends.
         */
        List<Map<String,String>> loaded=new ArrayList<Map<String, String>>();
        @Override
        public String doInBackground(String... params) {
            try {
                Map<String,String> post=new HashMap<String, String>();

                //设置上级区域
                if(ToolUtil.stringIsNull(parentId)){
                    post.put("areaId","");
                }else{
                    post.put("areaId",parentId);
                }

                //级别
                post.put("level","0");
                post.put("langType","zh_CN");

                // The result entries become rows unchanged, so their keys must include vcName (and
                // code) for the adapter to show any text.
                ActionResult result= HttpUtil.doPost("apiSysArea/selectAreaList",post);
                if(result.isSuccess()){
                    loaded.addAll(result.getResultList());
                }else{
                    // A failure message from the server goes to onPostExecute, which shows it as a
                    // toast and leaves the list as it was.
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
            // Any string other than "success" is error text; dataList is only replaced on success.
            if(result.equals("success")){
                dataList.clear();
                dataList.addAll(loaded);
                adapter.notifyDataSetChanged();
            }else{
                showToast(result);
            }
        }
    }



}
