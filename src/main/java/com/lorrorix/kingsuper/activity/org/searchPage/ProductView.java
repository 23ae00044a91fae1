/*
 * Shows product search results as a two-column staggered grid with pull-to-refresh. onCreate
 * builds an OrgRecyclerAdapter over dataList and hands the grid, adapter and the same list to a
 * SmartRecycleLoadMoreView that refresh gestures and onRefresh reload. getData posts the
 * activity's category and search text for one page. notifyDataSet toggles the grid against a
 * no-result panel by the size of dataList.
 */
package com.lorrorix.kingsuper.activity.org.searchPage;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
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

public class ProductView extends BaseView implements IData {
    /**
     * Set only by the constructor; getData reads its type and search text.
     */
    OrgSearchActivity baseActivity;

    SmartRecycleLoadMoreView loadMoreView;

    private SmartRefreshLayout refreshLayout;
    RecyclerView listView;
    OrgRecyclerAdapter adapter;

    /**
     * Shared by the adapter and the load-more helper, so both see the same rows.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;

    public ProductView(Context context) {
        super(context);
        // Throws ClassCastException unless the context is an OrgSearchActivity.
        baseActivity = (OrgSearchActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        LayoutInflater.from(getContext()).inflate(R.layout.org_search_product_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is set later in onCreate but before init links it to refreshLayout,
                // so it exists when a refresh fires.
                loadMoreView.reload();
            }
        });

        listView = (RecyclerView) findViewById(R.id.listView);
        // Two spans stacked vertically; items of different heights fill the shorter column first.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2 ,StaggeredGridLayoutManager.VERTICAL));
        adapter = new OrgRecyclerAdapter(baseActivity, dataList);

        // The RecyclerView variant of the helper, created after the adapter it receives, with this
        // view as its data source.
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Makes a refresh before onCreate a no-op.
        if (loadMoreView == null) {
            return;
        }
        loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        try {
            // Shows the grid when rows exist and the no-result panel otherwise; exceptions such as
            // a call before inflation are swallowed.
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
    public List getData(int page) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        try {
            Map<String, String> param = new HashMap<>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            // The zero-based page becomes a one-based pageNum: page 0 sends "1".
            param.put("pageNum", (page + 1) + "");
            param.put("userId", getCurrentUserId());
            param.put("productCategory", baseActivity.type);
            param.put("name", baseActivity.txtSearch.getText().toString());

            ActionResult result = HttpUtil.doPost("apiProduct/searchProductListByName", param);

            // The first page alone sets the helper's total to a fixed large count.
            if (page == 0) {
                //总数
                loadMoreView.setDataCount(999999);
            }

            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> m : result.getResultList()) {

                }
            }

            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }
}
