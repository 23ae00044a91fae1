/*
 * Shows a paged list of hot communities, asked for from the server with type "2" and the current
 * user's id. SmartLoadMoreView owns the paging; it calls getData with a zero-based page number and
 * fills dataList, which backs the SimpleAdapter. Pull-to-refresh hands off to loadMoreView.reload.
 * Each row shows the community name, school and description, loads the logo and opens
 * CommunityInfoActivity when tapped.
 */
package com.lorrorix.kingsuper.activity.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunityCountryHotListActivity extends BaseActivity {
    CustListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_school_hot_list);
        // The screen title comes from the "title" extra.
        setTextView(R.id.txtTitle, getIntent().getStringExtra("title"));
        listView = findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);

        // The keys map onto the views by position: scName to txtCommunityName, schoolName to
        // txtSchoolName, scDesc to txtDesc.
        adapter = new SimpleAdapter(this, dataList,
                R.layout.community_country_hot_list_render,
                new String[]{"scName", "schoolName", "scDesc"},
                new int[]{R.id.txtCommunityName, R.id.txtSchoolName, R.id.txtDesc}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                // Rows may be recycled, so the logo and click handler are set again on every
                // getView call for the current item.
                Map<String, String> item = dataList.get(position);
                ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(item.get("scLogo"), imgHead);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens community details using this row's scNumber and scId.
                        CommunityInfoActivity.start(CommunityCountryHotListActivity.this, item.get("scNumber"), item.get("scId"));
                    }
                });
                return view;
            }
        };
        // loadMoreView shares dataList with the adapter; getData results end up in that list.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public List getData(int currentPage) {
        try {
            Map<String, String> maps = new HashMap<>();
            maps.put("pageSize", SysConstant.PAGE_LIMIT);
            // The server pages start at 1, so page 0 is sent as "1".
            maps.put("pageNum", "" + (currentPage + 1));
            maps.put("type", "2");
            maps.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost("apiCommunity/searchHotCommunity", maps);
            // Only the first page resets the data count on loadMoreView.
            if (currentPage == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                for (Map<String, String> map : result.getResultList()) {
                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList();
        }
    }
}
