/*
 * Pages the signed-in user's footprint records into a staggered grid with pull-to-refresh and an
 * empty-state placeholder. onCreate inflates the layout, wires the refresh listener and sets a
 * two-column vertical layout manager. It then hands one dataList instance to both
 * OrgRecyclerAdapter and the load-more helper. getData returns one page of rows per call, and
 * notifyDataSet swaps between the grid and the placeholder.
 */
package com.lorrorix.kingsuper.activity.user.footPrint;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-column staggered grid of the products the user visited (footprint type 7), drawn by
 * OrgRecyclerAdapter.
 */
public class ProductView extends BaseView implements IData {

    OrgRecyclerAdapter adapter;
    RecyclerView listView;
    SmartRecycleLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;

    public ProductView(Context context) {
        super(context);

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        LayoutInflater.from(getContext()).inflate(R.layout.org_search_product_page_view, this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // The listener reads loadMoreView only when a pull fires, after onCreate has assigned it.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        listView = (RecyclerView) findViewById(R.id.listView);

        // Two vertical columns; a RecyclerView needs a layout manager before it can lay out any
        // row.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));

        // The adapter and the helper receive the same dataList, so both work on one list of rows.
        adapter = new OrgRecyclerAdapter(baseActivity, dataList);
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    public void onRefresh() {
        // Skipped until onCreate has created the helper.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            // Shows the grid when at least one row is loaded; otherwise shows the contentNoResult
            // placeholder.
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    public List getData(int pageIndex) {
        try {
            Map map = new HashMap();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            // One-based: pageIndex 0 sends "1" and pageIndex 1 sends "2".
            map.put("pageNum", "" + (pageIndex + 1));
            map.put("userId", getCurrentUserId());
            map.put("footprintType", "7");
            ActionResult ret = HttpUtil.doPost("apiFootprint/selectFootprintByType", map);

            if(pageIndex==0){
                // Only the first page request passes 999999 to setDataCount.
                loadMoreView.setDataCount(999999);
            }

            if(ret.getResultList()!=null&&ret.getResultList().size()>0){
                for(Map data:ret.getResultList()){
                }
            }

            // Rows are returned unchanged and a null result list stays null. Any exception is
            // printed and replaced by an empty list.
            return ret.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

}
