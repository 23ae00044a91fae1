/*
 * Shows the current user's collected products in a two-column staggered grid with pull-to-refresh
 * and paging. onCreate inflates the layout and gives the RecyclerView a layout manager and an
 * OrgRecyclerAdapter over dataList. It then passes both to a SmartRecycleLoadMoreView, which
 * shares the same list. getData fetches one zero-based page of the collection, onRefresh reloads
 * through the load-more view, and notifyDataSet shows either the grid or the no-result view.
 */
package com.lorrorix.kingsuper.activity.user.userCollect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;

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

public class ProductView extends BaseView implements IData {

    private SmartRefreshLayout refreshLayout;
    RecyclerView listView;
    OrgRecyclerAdapter adapter;
    SmartRecycleLoadMoreView loadMoreView;

    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;

    BaseActivity baseActivity;

    public ProductView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public void onCreate() {

        super.onCreate();

        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        LayoutInflater.from(getContext()).inflate(R.layout.org_search_product_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout ll) {
                loadMoreView.reload();
            }
        });

        listView = (RecyclerView) findViewById(R.id.listView);
        // Two vertical spans place items in two columns, and each column grows by the heights of
        // its own items.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new OrgRecyclerAdapter(baseActivity, dataList);

        // The adapter and the list must exist before this call, since the load-more view is built
        // around both of them.
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // The null check covers calls that arrive before onCreate has created loadMoreView.
        if (loadMoreView != null)
            loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();


        // Exceptions, such as a missing view before the layout is inflated, are swallowed and
        // leave visibility unchanged.
        try {
            if (dataList.size() > 0) {
                listView.setVisibility(VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(GONE);
            } else {
                listView.setVisibility(GONE);
                findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
            }
        } catch (Exception e) {
        }
    }


    /**
     * page is zero-based: page 0 sends pageNum "1". Errors are printed and return an empty list;
     * otherwise the server's list is returned as is, possibly null.
     */
    public List getData(int page) {
        try {

            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (page + 1));
            map.put("userId", getCurrentUserId());
            map.put("collectType", "7");
            ActionResult ar = HttpUtil.doPost("apiCollect/getCollectByType", map);

            // Only the first page resets the load-more view's data count.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (ar.getResultList() != null && ar.getResultList().size() > 0) {
                for (Map<String, String> tempMap : ar.getResultList()) {

                }
            }

            return ar.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
