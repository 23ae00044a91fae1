/*
 * Serves a paged search over the apiCommunity/searchCommunity endpoint as a list whose rows show a
 * logo, three text fields and a join-state button. onCreate inflates the layout, builds a
 * SimpleAdapter over dataList and hands the adapter, list view and that same dataList to a
 * SmartLoadMoreView. getData fetches one page for the text in the host activity's txtSearch field
 * and adds a display field to each row. notifyDataSet switches between the list and the no-result
 * view depending on whether dataList holds rows, and onRefresh reloads through loadMoreView once
 * onCreate has built it.
 */
package com.lorrorix.kingsuper.activity.dynamic.searchPage;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.community.CommunityInfoActivity;
import com.lorrorix.kingsuper.activity.dynamic.DynamicSearchActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SheQunView extends BaseView {
    CustListView listView;
    SimpleAdapter adapter;

    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Backing rows for the adapter; the same list object is passed to SmartLoadMoreView, so both
     * hold one reference and any replacement of this field would not reach them.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    DynamicSearchActivity baseActivity;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    public SheQunView(Context context) {
        super(context);
        // Only this constructor sets baseActivity; the cast throws ClassCastException unless the
        // context is a DynamicSearchActivity, whose txtSearch getData reads.
        baseActivity = (DynamicSearchActivity) context;
    }

    public SheQunView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SheQunView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.article_search_shequn_list, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        // The from/to arrays bind scName, schoolName and the derived scNumberDesc to the three
        // text views; getView then adds the logo, button state and click handling on top of that
        // binding.
        adapter = new SimpleAdapter(baseActivity, dataList,
                R.layout.community_country_hot_list_render,
                new String[]{"scName", "schoolName", "scNumberDesc"},
                new int[]{R.id.txtCommunityName, R.id.txtSchoolName, R.id.txtDesc}
        ) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);

                // The row map is final so the click listeners created below capture this row's
                // data rather than whatever row the view shows later.
                final Map map = (Map) dataList.get(position);
                ImageView headView = (ImageView) itemView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage((String) map.get("scLogo"), headView);

                // Both buttons are hidden first because SimpleAdapter reuses convertView, so a
                // recycled row would otherwise keep the previous row's button; with isJoin null,
                // empty or any value other than 0, 1 or 2 both stay hidden.
                itemView.findViewById(R.id.btnGuanZhuYes).setVisibility(GONE);
                itemView.findViewById(R.id.btnGuanZhuNo).setVisibility(GONE);
                // isJoin 1 and 2 both show btnGuanZhuYes but with different label text, while 0
                // shows btnGuanZhuNo, the one button of the two given a click handler here.
                if (ToolUtil.stringNotNull((String) map.get("isJoin")) && ((String) map.get("isJoin")).equals("1")) {
                    itemView.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                    setTextView(R.id.btnGuanZhuYes, "已加入", itemView);
                } else if (ToolUtil.stringNotNull((String) map.get("isJoin")) && ((String) map.get("isJoin")).equals("0")) {
                    itemView.findViewById(R.id.btnGuanZhuNo).setVisibility(VISIBLE);
                } else if (ToolUtil.stringNotNull((String) map.get("isJoin")) && ((String) map.get("isJoin")).equals("2")) {
                    itemView.findViewById(R.id.btnGuanZhuYes).setVisibility(VISIBLE);
                    setTextView(R.id.btnGuanZhuYes, "申请中", itemView);
                }
                itemView.findViewById(R.id.btnGuanZhuNo).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Unlike the whole-row click below, this passes an extra true to
                        // CommunityInfoActivity.start.
                        CommunityInfoActivity.start(baseActivity, (String) map.get("scNumber"), (String) map.get("scId"), true);
                    }
                });

                itemView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommunityInfoActivity.start(baseActivity, (String) map.get("scNumber"), (String) map.get("scId"));
                    }
                });
                return itemView;
            }
        };
        // Must run after adapter and dataList exist, since the loader is given both; onRefresh
        // checks this field for null because it stays unset until onCreate.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // An empty list hides the refresh layout as well, leaving only contentNoResult visible.
        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        } else {
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
        }
    }

    @Override
    public List getData(int pageNumber) {
        try {
            Map params = new HashMap();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageNumber counts from zero while the server's pageNum counts from one: page 0 is
            // sent as "1", page 2 as "3".
            params.put("pageNum", "" + (pageNumber + 1));
            params.put("userId", getCurrentUserId());
            params.put("searchName", baseActivity.txtSearch.getText().toString());
            ActionResult data = HttpUtil.doPost("apiCommunity/searchCommunity", params);

            // setDataCount is called only for the first page, before any results are examined.
            if (pageNumber == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (data.getResultList() != null && data.getResultList().size() > 0) {
                // Adds scNumberDesc to each row for the adapter's txtDesc binding: scNumber "1024"
                // becomes the label prefix followed by 1024, and a missing scNumber appends the
                // text null.
                for (Map map : data.getResultList()) {
                    map.put("scNumberDesc", "社群号：" + (String) map.get("scNumber"));
                }
            }

            // The list is returned as-is, so a null or empty result list from the server passes
            // through unchanged; only an exception falls back to a new empty list.
            return data.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }
}
