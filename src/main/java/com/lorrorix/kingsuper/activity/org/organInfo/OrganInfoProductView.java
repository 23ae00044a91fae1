/*
 * Shows an organisation's products in a two-column staggered grid. It pages and reloads through a
 * SmartRecycleLoadMoreView backed by dataList and an OrgRecyclerAdapter. getData posts the page
 * number, the organisation's user id and id, and productType 1. notifyDataSet hides the whole
 * refresh layout and shows a no-result message when dataList is empty. Pull-to-refresh and
 * onRefresh both call reload.
 */
package com.lorrorix.kingsuper.activity.org.organInfo;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.model.sys.ActionResult;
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
 * 机构详情-项目
 */
public class OrganInfoProductView extends BaseView {

    OrganInfoActivity baseActivity;
    private SmartRefreshLayout refreshLayout;
    RecyclerView listView;
    OrgRecyclerAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    SmartRecycleLoadMoreView loadMoreView;
    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;
    /**
     * The hosting Context must be an OrganInfoActivity or the cast throws; getData reads the
     * organisation's ids from its org field.
     */
    public OrganInfoProductView(Context context) {
        super(context);
        baseActivity = (OrganInfoActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The layout must be inflated into this view before the findViewById calls that look up
        // its children.
        LayoutInflater.from(getContext()).inflate(R.layout.organ_info_product_view, this);
        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        listView = (RecyclerView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        // Two vertical columns in which items keep their own heights.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new OrgRecyclerAdapter(baseActivity, dataList);
        loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Does nothing while loadMoreView is still null, that is before onCreate has run.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // The whole refreshLayout is hidden rather than only the list, so while the result is
        // empty the pull area is hidden too; txtDesc is rewritten each time the list is empty.
        if (dataList!=null && dataList.size()>0){
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        }else{
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);

            setTextView(R.id.txtDesc, "没有查询到动态信息");
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            // Zero-based page to one-based pageNum: page 0 is sent as "1".
            param.put("pageNum", "" + (page + 1));
            param.put("userId", baseActivity.org.getUserId());
            param.put("productType", "1");
            param.put("id", baseActivity.org.getOrgId());
            ActionResult result = HttpUtil.doPost("apiProduct/getProductList", param);
            // The count is set to 999999 on the first page whatever the response holds.
            if (page==0){
                //加载完第一页时
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> map : result.getResultList()) {
                }
            }
            // A null result list is passed back as is; any exception, including a failed request,
            // yields an empty list.
            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
            return new ArrayList();
        }
    }
}
