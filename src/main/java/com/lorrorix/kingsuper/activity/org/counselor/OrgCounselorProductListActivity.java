/*
 * Lists a counselor's products in a two-column staggered grid under a header showing the
 * counselor's name, number of people served and star rating, all taken from the intent's data map.
 * SmartRecycleLoadMoreView owns paging: it calls getData with a page index and fills dataList, the
 * same list OrgRecyclerAdapter displays. Pull-to-refresh calls reload on it, and notifyDataSet
 * switches between the grid and the no-result view based on that list's size.
 */
package com.lorrorix.kingsuper.activity.org.counselor;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//咨询师产品列表

public class OrgCounselorProductListActivity extends BaseActivity {

    RecyclerView listView;
    SmartRecycleLoadMoreView loadMoreView;

    OrgRecyclerAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    /**
     * Read from its own "counselorId" extra, separately from the intent data map that fills the
     * header.
     */
    String counselorId;

    private SmartRefreshLayout refreshLayout;

    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;
    Map<String, String> data = null;

    Counselor counselor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_counselor_product_list);
        data = getIntentData();
        counselor = new Counselor(data);
        counselorId = getIntent().getStringExtra("counselorId");
        loader = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Refreshing goes through the load-more view, so reloading the list follows the
                // same paging path as scrolling.
                loadMoreView.reload();
            }
        });

        listView = (RecyclerView) findViewById(R.id.listView);
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new OrgRecyclerAdapter(this, dataList);
        // The adapter and the load-more view share dataList, so rows added by paging show up in
        // the adapter directly.
        loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);

        initView();
    }

    private void initView() {
        try {
            // The header is filled only when the intent carried a non-empty data map; otherwise it
            // keeps its layout defaults, and any exception from the Counselor getters is printed
            // and skipped.
            if (data != null && data.size() > 0) {
                setTextView(R.id.txtCounselorName2, counselor.getCounselorName());
                setTextView(R.id.txtServiceUserCount2,"服务" + counselor.getServiceCount() + "人");
                OrgStarView starView = (OrgStarView) findViewById(R.id.starView2);
                starView.setItemClickable(false);
                starView.setValue(counselor.getValStar());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            // An empty list hides the grid and shows the no-result view; a non-empty list does the
            // opposite.
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public List getData(int pageIndex) {
        List list = null;
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // Page indexes start at 0 while the server's pageNum starts at 1, so index 0 asks for
            // page "1".
            params.put("pageNum", (pageIndex + 1) + "");
            params.put("userId", getCurrentUserId());
            params.put("id", counselorId);
            params.put("productType", "2");
            ActionResult result = HttpUtil.doPost("apiProduct/getProductList", params);
            // The data count is set only when the first page loads.
            if(pageIndex == 0){
                loadMoreView.setDataCount(999999);
            }
            if(result.getResultList() != null && result.getResultList().size() > 0){
                for(Map<String, String> item : result.getResultList()){

                }
            }
            list = result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception the load-more view gets an empty list instead of an error.
            list = new ArrayList();
        }
        return list;
    }
}
