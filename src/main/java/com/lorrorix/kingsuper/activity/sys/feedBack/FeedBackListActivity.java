/*
 * Shows the current user's feedback entries as a paged list with pull-to-refresh. onCreate parses
 * the feedback type table from stored JSON, builds a SimpleAdapter over dataList, and hands the
 * list view, adapter and dataList to a SmartLoadMoreView. getData fetches one page over HTTP and
 * adds a formatted time to each row. Each row shows one status marker and a type name looked up in
 * the type table, and a tap opens FeedBackInfoActivity with every field of that row as an extra.
 */
package com.lorrorix.kingsuper.activity.sys.feedBack;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.DataUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FeedBackListActivity extends BaseActivity {

    /**
     * The adapter, getView and the load-more view all work on this one list object, so rows are
     * added to or removed from it rather than the field being reassigned.
     */
    public List<Map<String,String>> dataList=new ArrayList<Map<String,String>>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    CustListView listView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Type table read from the stored string under key feedBackTypeList; an entry is matched on
     * stId and supplies stName for display.
     */
    List<Map<String,String>> feedBackTypeList=null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.system_feed_back_list);
        // Read once per onCreate, so row type names come only from this snapshot of the table.
        feedBackTypeList= ToolUtil.jsonToList(DataUtil.getString(this,"feedBackTypeList"));
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout=(SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // sfTimeStr and sfContent are bound straight to the time and description views; sfTimeStr
        // is not fetched as such but is derived in getData from sfTime.
        adapter=new SimpleAdapter(this,dataList,R.layout.system_feed_back_list_render,
                new String[]{"sfTimeStr","sfContent"},
                new int[]{R.id.txtCreateTime, R.id.txtDesc}){

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // super.getView fills the two bound text fields and may return a recycled row, so
                // both status markers are hidden first and then exactly one is shown again.
                View view = super.getView(position, convertView, parent);
                final Map<String,String> item=dataList.get(position);
                view.findViewById(R.id.txtStatusNo).setVisibility(View.GONE);
                view.findViewById(R.id.txtStatusYes).setVisibility(View.GONE);

                // An sfStatus of "1" shows the No marker; any other value shows the Yes marker.
                if (item.get("sfStatus").equals("1")) {
                    view.findViewById(R.id.txtStatusNo).setVisibility(View.VISIBLE);
                }else {
                    view.findViewById(R.id.txtStatusYes).setVisibility(View.VISIBLE);
                }

                setTextView(R.id.txtType,getTypeName(item.get("sfType")),view);

                // The listener is set again on every bind so that a tap carries the item at the
                // current position, not the item of the row the view was recycled from.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every key of the row, including the derived sfTimeStr, is copied into
                        // the intent as a String extra for the detail screen.
                        Iterator it = item.keySet().iterator();
                        Intent intent = new Intent(FeedBackListActivity.this, FeedBackInfoActivity.class);
                        while (it.hasNext()){
                            String key = (String) it.next();
                            intent.putExtra(key,item.get(key));
                        }
                        startActivity(intent);
                    }
                });
                return view;
            }

            // Scans the type table in order and returns the stName of the first entry whose stId
            // equals typeId. A null table or an entry without stId throws; the catch absorbs it
            // and the fallback label is returned, the same result as when nothing matches.
            private String getTypeName(String typeId) {
                try {
                    for (int i = 0; i < feedBackTypeList.size(); i++) {
                        Map<String, String> map=feedBackTypeList.get(i);
                        if (map.get("stId").equals(typeId)) {
                            return map.get("stName");
                        }
                    }
                } catch (Exception e) {
                }
                return "未知类型";
            }
        };

        loadMoreView=new SmartLoadMoreView(this,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public List getData(int index) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum",(index+1)+"");
            params.put("userId",this.getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiFeedback/findFeedback", params);
            // This runs only after doPost has returned, so a first-page request that throws skips
            // it.
            if (index == 0) {
                loadMoreView.setDataCount(999999);
            }
            // Each row gets sfTimeStr, the sfTime value formatted as yyyy-MM-dd HH:mm, which is
            // what the adapter displays.
            if(result.getResultList()!=null&&result.getResultList().size()>0){
                for (Map<String,String> map:result.getResultList()){
                    map.put("sfTimeStr", ToolUtil.timeToDateString(map.get("sfTime"),"yyyy-MM-dd HH:mm"));

                }
            }
            // Returns the list exactly as received, which may be null or empty; an exception is
            // printed and an empty list is returned in its place.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
