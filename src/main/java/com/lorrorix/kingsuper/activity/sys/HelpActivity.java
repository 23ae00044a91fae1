/*
 * Help center with a paged list of expandable questions and answers, plus a hotline button and a
 * link to the complaint list. The adapter, the SmartLoadMoreView and getData share the dataList
 * field. getData fetches a page from apiQuestion/findQuestion and marks each row collapsed, and
 * tapping a row flips its isOpen flag and redraws the list. The hotline number comes from a
 * separate apiSet/findSet request.
 */
package com.lorrorix.kingsuper.activity.sys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainListActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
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

//帮助中心
public class HelpActivity extends BaseActivity {
    CustListView listView;
    SimpleAdapter adapter;

    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing list given to both the adapter and loadMoreView. Each row is a server map with an
     * added isOpen value of "0" or "1".
     */
    public List<Map<String, String>> dataList = new ArrayList<>();
    String stHotPhone = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_help);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // Binds sqTitle to txtTitle and sqAnswer to txtDesc. The override adds the expand and
        // collapse state.
        adapter = new SimpleAdapter(this,
                dataList,
                R.layout.system_question_answer_list_render,
                new String[]{"sqTitle", "sqAnswer",},
                new int[]{R.id.txtTitle, R.id.txtDesc}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Visibility is reset to collapsed first, because a recycled convertView may still
                // show another row's expanded state.
                View view = super.getView(position, convertView, parent);
                Map<String, String> map = dataList.get(position);
                view.findViewById(R.id.imgTop).setVisibility(View.GONE);
                view.findViewById(R.id.imgBottom).setVisibility(View.VISIBLE);
                view.findViewById(R.id.txtDesc).setVisibility(View.GONE);
                // Every row must carry isOpen, which getData adds. A row without it throws
                // NullPointerException here.
                if (map.get("isOpen").equals("1")) {
                    view.findViewById(R.id.txtDesc).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imgTop).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.imgBottom).setVisibility(View.GONE);
                }
                // The click flips the flag in the row's map, and notifyDataSetChanged redraws the
                // list from the updated maps.
                view.findViewById(R.id.content).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (map.get("isOpen").equals("0")) {
                            map.put("isOpen", "1");
                        } else {
                            map.put("isOpen", "0");
                        }
                        adapter.notifyDataSetChanged();
                    }
                });


                return view;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        // Only the hotline number is read from this reply, and toTel uses it.
        HttpUtil.doPost("apiSet/findSet", new HashMap(), new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    try {
                        stHotPhone = actionResult.getMapList().get("stHotPhone");
                    } catch (Exception ignored) {
                    }

                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    public void test(View view) {
        showToast("暂未开放");
    }

    public void toTel(View view) {
        if(ToolUtil.stringIsNull(stHotPhone)){
            showToast("手机号码错误");
            return;
        }

        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + stHotPhone));
        startActivity(intent);
    }

    public void toComplainList(View view) {
        startActivity(new Intent(this, OrderComplainListActivity.class));
    }

    @Override
    public List getData(int page) {
        try {
            Map params = new HashMap<>();
            // page is zero-based while pageNum is one-based. For example, page 0 sends "1" and
            // page 2 sends "3".
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (page + 1) + "");
            // This form of doPost returns the result directly instead of through a listener.
            ActionResult actionResult = HttpUtil.doPost("apiQuestion/findQuestion", params);
            // Only the first page sets the data count on loadMoreView.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (actionResult.getResultList() != null && actionResult.getResultList().size() != 0) {
                // This local variable shadows the dataList field. Each row gets sqCreateTimeStr
                // built from sqCreateTime and starts collapsed with isOpen "0".
                List<Map<String, String>> dataList = actionResult.getResultList();
                for (Map<String, String> map : dataList) {
                    map.put("sqCreateTimeStr", ToolUtil.timeToStr(map.get("sqCreateTime")));
                    map.put("isOpen", "0");
                }
            }
            // A null result list is returned as is. Only an exception leads to the empty list
            // below.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();

        }
        return new ArrayList();
    }
}
