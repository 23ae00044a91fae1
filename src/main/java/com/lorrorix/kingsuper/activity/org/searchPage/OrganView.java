/*
 * Shows organization search results as a pull-to-refresh list inside the search activity. onCreate
 * inflates the layout and builds a SimpleAdapter over dataList. It passes both, with the list
 * view, to a SmartLoadMoreView that the refresh gesture and onRefresh ask to reload. getData sends
 * the activity's category and search text for one page, and notifyDataSet swaps the list and a
 * no-result panel depending on whether dataList has rows.
 */
package com.lorrorix.kingsuper.activity.org.searchPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrganView extends BaseView implements IData {
    /**
     * Assigned only by the constructor and read in getData for the category and the search box
     * text.
     */
    OrgSearchActivity baseActivity;

    SmartLoadMoreView loadMoreView;

    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    SimpleAdapter adapter;

    /**
     * One list shared by the adapter and the load-more helper, so rows the helper holds are the
     * rows the adapter draws.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    public OrganView(Context context) {
        super(context);
        // The context must be an OrgSearchActivity or the cast throws ClassCastException.
        baseActivity = (OrgSearchActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);


        // Same layout as the counselor page, so the refreshLayout, listView and contentNoResult
        // ids resolve the same way.
        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is assigned further down but before init links it to refreshLayout,
                // so it exists by the time a refresh fires.
                loadMoreView.reload();
            }
        });

        listView = (CustListView) findViewById(R.id.listView);
        // Six keys map in order onto six TextViews, e.g. valService onto txtValService; logo,
        // stars and distance are set by hand in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_list_render_1, new String[]{"name", "valProfessional", "valService", "valPrice", "valResponse", "address"}, new int[]{R.id.txtOrgName, R.id.txtValProfessional, R.id.txtValService, R.id.txtValPrice, R.id.txtValResponse, R.id.txtAddress}) {
            public View getView(int position, View vItem, ViewGroup parent) {
                vItem = super.getView(position, vItem, parent);
                final Map<String, String> item = dataList.get(position);

                ImageView imgOrgLogo = (ImageView) vItem.findViewById(R.id.imgOrgLogo);
                // The logo goes through the head loader, so its placeholder shows until the image
                // arrives.
                loaderUserHead.displayImage(item.get("logo"), imgOrgLogo);

                OrgStarView starView = (OrgStarView) vItem.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = item.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                // The raw distance value is formatted by ToolUtil.getDistance before display.
                setTextView(R.id.txtDistance, ToolUtil.getDistance(item.get("distance")), vItem);

                vItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The detail screen gets the organId and the whole row map, captured as
                        // final so a recycled row opens its current organization.
                        OrganInfoActivity.start(baseActivity, item.get("organId"), item);
                    }
                });


                return vItem;
            }
        };
        // Created after the adapter because the helper needs it; this view is passed as the
        // helper's data source.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Guards against a refresh before onCreate has built the helper.
        if (loadMoreView == null) {
            return;
        }
        loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        try {
            // Non-empty data shows the list and hides the no-result panel; empty data reverses
            // both, and a failure such as a call before inflation is swallowed.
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
            // Converts the zero-based page to the one-based pageNum, e.g. page 1 becomes "2".
            param.put("pageNum", (page + 1) + "");
            param.put("userId", getCurrentUserId());
            param.put("productCategory", baseActivity.type);
            param.put("name", baseActivity.txtSearch.getText().toString());

            ActionResult result = HttpUtil.doPost("apiOrgan/searchOrganListByName", param);

            // Only the first page sets the helper's total to a fixed large count.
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
