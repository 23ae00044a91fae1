/*
 * Pages the signed-in user's footprint records into a pull-to-refresh list with an empty-state
 * placeholder. onCreate builds everything in order: image loaders, the inflated layout, a refresh
 * listener, and a SimpleAdapter. That adapter's getView adds a logo, stars, distance and a click
 * handler on top of six bound text fields. Last comes the load-more helper, which shares one
 * dataList with the adapter. getData posts one page request and returns the rows as received,
 * while notifyDataSet toggles between the list and the placeholder.
 */
package com.lorrorix.kingsuper.activity.user.footPrint;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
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

/**
 * Paged list of the organizations the user visited (footprint type 10), one org_list_render_1
 * row per entry.
 */
public class OrganView extends BaseView implements IData {

    SimpleAdapter adapter;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;

    public OrganView(Context context) {
        super(context);

        // The context must be a BaseActivity, or this cast throws ClassCastException.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // loadMoreView is assigned later in onCreate. The listener reads it only when a pull
        // fires, after onCreate has finished.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        listView = (CustListView) findViewById(R.id.listView);

        // Keys and view ids pair by position: "name" fills txtOrgName, "valProfessional" fills
        // txtValProfessional, and so on through "address" into txtAddress.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_list_render_1, new String[]{"name", "valProfessional", "valService", "valPrice", "valResponse", "address"}, new int[]{
                R.id.txtOrgName,
                R.id.txtValProfessional,
                R.id.txtValService,
                R.id.txtValPrice,
                R.id.txtValResponse,
                R.id.txtAddress,
        }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView inflates or reuses the row and binds the six keyed text fields.
                // The lines below fill the fields that are not in that key list.
                View view = super.getView(position, convertView, parent);
                final Map map = dataList.get(position);

                ImageView imgOrgLogo = (ImageView) view.findViewById(R.id.imgOrgLogo);
                // The organization logo is loaded through the user-head loader.
                loaderUserHead.displayImage((String) map.get("logo"), imgOrgLogo);

                OrgStarView starView = (OrgStarView) view.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = (String) map.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                // distance is a raw string from the row, formatted by ToolUtil.getDistance before
                // it is shown.
                setTextView(R.id.txtDistance, ToolUtil.getDistance((String) map.get("distance")), view);

                // A new listener is set on every bind, so a recycled row always opens the
                // organization it currently shows, passing organId and the whole row map.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrganInfoActivity.start(baseActivity,(String)map.get("organId"),map);
                    }
                });

                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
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
            // Shows the list when at least one row is loaded; otherwise shows the contentNoResult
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
            // pageNum is one-based: pageIndex 0 requests "1" and pageIndex 4 requests "5".
            map.put("pageNum", "" + (pageIndex + 1));
            map.put("userId", getCurrentUserId());
            map.put("footprintType", "10");
            ActionResult ret = HttpUtil.doPost("apiFootprint/selectFootprintByType", map);

            if(pageIndex==0){
                // Only the first page request passes 999999 to setDataCount.
                loadMoreView.setDataCount(999999);
            }

            if(ret.getResultList()!=null&&ret.getResultList().size()>0){
                for(Map data:ret.getResultList()){
                }
            }

            // Rows go back unchanged and a null result list comes back as null. Any exception is
            // printed and replaced by an empty list.
            return ret.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

}
