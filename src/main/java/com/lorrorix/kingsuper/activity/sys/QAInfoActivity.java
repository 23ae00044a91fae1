/*
 * Frequently-asked-questions screen showing the same expandable question list as the help center,
 * without the hotline and complaint actions. The adapter, the SmartLoadMoreView and getData share
 * dataList. getData loads a page from apiQuestion/findQuestion and marks each row closed, and
 * tapping a row flips its isOpen flag and refreshes the list.
 */
package com.lorrorix.kingsuper.activity.sys;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//常见问题
public class QAInfoActivity extends BaseActivity {
    CustListView listView;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Shared backing list. Each row is a server map plus an isOpen flag of "0" or "1".
     */
    public List<Map<String, String>> dataList=new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_question_answer);
        listView=(CustListView) findViewById(R.id.listView);
        refreshLayout= (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        adapter=new SimpleAdapter(this, dataList, R.layout.system_question_answer_list_render, new String[]{"sqTitle", "sqAnswer",}, new int[]{R.id.txtTitle, R.id.txtDesc}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The collapsed state is applied first, because a reused row view may still be
                // expanded from an earlier position.
                View view = super.getView(position, convertView, parent);
                Map<String,String> map=dataList.get(position);
                view.findViewById(R.id.imgTop).setVisibility(View.GONE);
                view.findViewById(R.id.imgBottom).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txtDesc).setVisibility(View.GONE);
                // Reads isOpen, so every row needs it, and getData supplies it.
                if(map.get("isOpen").equals("1")) {
                    view.findViewById(R.id.txtDesc).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imgTop).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imgBottom).setVisibility(View.GONE);
                }
                // Toggling writes into the row's map, then notifyDataSetChanged rebinds the
                // visible rows.
                view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.get("isOpen").equals("0")) {
                            map.put("isOpen","1");
                        }else{
                            map.put("isOpen","0");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });


                return view;
            }
        };
        // loadMoreView receives the same adapter and list, and init hooks it to the refresh
        // layout.
        loadMoreView=new SmartLoadMoreView(this,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }


    @Override
    public List getData(int page) {
        try{
            Map params=new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // The zero-based page becomes a one-based pageNum, so page 1 sends "2".
            params.put("pageNum",(page+1)+"");
            ActionResult actionResult=HttpUtil.doPost("apiQuestion/findQuestion",params);
            // The data count on loadMoreView is set only when loading the first page.
            if(page==0){
                loadMoreView.setDataCount(999999);
            }
            if(actionResult.getResultList()!=null&&actionResult.getResultList().size()!=0){
                // This local list shadows the field. Its rows get a formatted sqCreateTimeStr and
                // start closed.
                List<Map<String,String>> dataList=actionResult.getResultList();
                for(Map<String,String> map:dataList){
                    map.put("sqCreateTimeStr", ToolUtil.timeToStr(map.get("sqCreateTime")));
                    map.put("isOpen","0");
                }
            }
            // Returned unchanged, so a null list from the server comes back as null.
            return actionResult.getResultList();
        }catch (Exception e){
            e.printStackTrace();

        }
        // Any exception in the request or the row loop yields an empty page.
        return new ArrayList();
    }


}
