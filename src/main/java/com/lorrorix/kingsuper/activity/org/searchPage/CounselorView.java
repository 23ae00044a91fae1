/*
 * Shows counselor search results as a pull-to-refresh list inside the search activity. onCreate
 * inflates the layout and builds a SimpleAdapter over dataList. It then hands the list view,
 * adapter and that same dataList to a SmartLoadMoreView, which both the refresh gesture and
 * onRefresh ask to reload. getData posts the activity's current category and search text for one
 * page. notifyDataSet switches between the list and a no-result panel by dataList's size.
 */
package com.lorrorix.kingsuper.activity.org.searchPage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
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

public class CounselorView extends BaseView implements IData {

    /**
     * Read in getData for the category type and search text; only the one-argument constructor
     * assigns it.
     */
    OrgSearchActivity baseActivity;

    SmartLoadMoreView loadMoreView;

    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    SimpleAdapter adapter;

    /**
     * The same instance goes to the adapter and to the load-more helper, so both work on one set
     * of rows.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    public CounselorView(Context context) {
        super(context);
        // The cast requires the context to be an OrgSearchActivity, otherwise construction throws
        // ClassCastException.
        baseActivity = (OrgSearchActivity) context;
    }

    public CounselorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CounselorView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Each loader gets its own placeholder drawable; rows in this list draw counselor heads
        // through loaderUserHead.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);


        // Inflates into this view itself, so the refreshLayout and listView lookups below resolve
        // against this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is assigned later in onCreate but before init wires the helper to
                // refreshLayout, so it is set when a refresh arrives.
                loadMoreView.reload();
            }
        });

        listView = (CustListView) findViewById(R.id.listView);
        // Only counselorName is bound automatically to txtCounselorName; getView fills every other
        // field by hand from the same row map.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_guwen_list_render, new String[]{"counselorName"}, new int[]{R.id.txtCounselorName}) {
            public View getView(int position, View vItem, ViewGroup parent) {
                // super.getView may hand back a recycled row, so each field set below must be
                // written for every position, not only when present.
                vItem = super.getView(position, vItem, parent);
                final Map<String, String> item = dataList.get(position);

                ImageView imgHead = (ImageView) vItem.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(item.get("counselorImg"), imgHead);

                setTextView(R.id.txtCountryName, item.get("countryName"), vItem);
                setTextView(R.id.txtOrgName, item.get("organName"), vItem);
                // A serviceCount of "12" yields the label with 12 between the fixed prefix and
                // suffix; a missing key puts the text null there, since string concatenation
                // renders null that way.
                setTextView(R.id.txtServiceUserCount, "服务" + item.get("serviceCount") + "人", vItem);

                OrgStarView starView = (OrgStarView) vItem.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = item.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                LinearLayout contentList = (LinearLayout) vItem.findViewById(R.id.contentList);
                // Both product slots are hidden first because a recycled row may still show
                // products from another counselor.
                contentList.getChildAt(0).setVisibility(View.GONE);
                contentList.getChildAt(1).setVisibility(View.GONE);

                // productVoList arrives as a JSON string inside the row map and is turned into a
                // list of maps holding title and price.
                List<Map<String, String>> prodList = ToolUtil.jsonToList(item.get("productVoList"));

                // at most two products are shown per counselor
                if (prodList != null && prodList.size() > 0) {
                    // With three products, k = 0 fills child 0, k = 1 fills child 1 and then
                    // breaks, so child 2 is never requested.
                    for (int k = 0; k < prodList.size(); k++) {
                        contentList.getChildAt(k).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtProductTitle, prodList.get(k).get("title"), contentList.getChildAt(k));
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(prodList.get(k).get("price")), contentList.getChildAt(k));

                        if (k == 1) {
                            break;
                        }
                    }
                }

                // The listener is reset on each bind so a recycled row opens the counselor of its
                // current position, held through the final item.
                vItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrgCounselorInfoActivity.start(baseActivity, item.get("counselorId"));
                    }
                });


                return vItem;
            }
        };
        // Must follow adapter creation; the helper receives this view as its data source together
        // with the list view, adapter and dataList, and init then attaches it to refreshLayout.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // onRefresh may arrive before onCreate has built the helper; the null check makes it a
        // no-op then.
        if (loadMoreView == null) {
            return;
        }
        loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // A non-empty dataList shows the list and hides the no-result panel, an empty one does the
        // reverse; any exception, such as a call before inflation, leaves visibility unchanged.
        try {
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
            // pageNum is one-based while page is zero-based: page 0 sends "1", page 2 sends "3".
            param.put("pageNum", (page + 1) + "");
            param.put("userId", getCurrentUserId());
            param.put("productCategory", baseActivity.type);
            param.put("name", baseActivity.txtSearch.getText().toString());

            ActionResult result = HttpUtil.doPost("apiCounselor/searchCounselorListByName", param);

            // Only the first page sets the helper's total count, to a fixed large value.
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
