/*
 * Shows the current user's collected organisations as a paged list with pull-to-refresh, or a
 * no-result view when the list is empty. onCreate must run first. It inflates the layout and
 * builds a SimpleAdapter over dataList. It then passes the adapter and the list to a
 * SmartLoadMoreView, so all three share one list instance. getData fetches one zero-based page
 * from the collect API. onRefresh and the pull gesture both restart loading through
 * loadMoreView.reload(). notifyDataSet switches between the list and the placeholder.
 */
package com.lorrorix.kingsuper.activity.user.userCollect;

import android.content.Context;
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

public class OrganView extends BaseView implements IData {

    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;

    /**
     * The adapter and loadMoreView share this list by reference, so reassigning the field after
     * onCreate would leave them reading the old list.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    BaseActivity baseActivity;

    public OrganView(Context context) {
        super(context);
        // The context is cast to BaseActivity, so building this view from any other kind of
        // Context throws a ClassCastException.
        baseActivity = (BaseActivity) context;
    }

    public void onCreate() {

        super.onCreate();

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // Inflating must come before the findViewById calls below, because refreshLayout, listView
        // and contentNoResult live inside this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout ll) {
                // loadMoreView is assigned later in this same onCreate, before the layout can
                // receive a pull gesture, so no null check is done here.
                loadMoreView.reload();
            }
        });

        listView = (CustListView) findViewById(R.id.listView);
        // SimpleAdapter copies each key's value into the view id at the same position. The logo,
        // stars, distance and click handler are bound by hand in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_list_render_1
                , new String[]{"name", "valProfessional", "valService", "valPrice", "valResponse", "address"}

                , new int[]{R.id.txtOrgName, R.id.txtValProfessional, R.id.txtValService, R.id.txtValPrice
                , R.id.txtValResponse, R.id.txtAddress}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // super.getView may hand back a recycled convertView, so everything below is set
                // again on each bind to overwrite the previous row's values.
                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);
                ImageView imgOrgLogo = (ImageView) view.findViewById(R.id.imgOrgLogo);
                loaderUserHead.displayImage(map.get("logo"), imgOrgLogo);

                OrgStarView orgStarView = (OrgStarView) view.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                orgStarView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                setTextView(R.id.txtDistance, ToolUtil.getDistance(map.get("distance")), view);

                // The listener captures this row's map, so a recycled view opens the entry it was
                // last bound to, passing organId and the whole map.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrganInfoActivity.start(baseActivity, map.get("organId"), map);
                    }
                });

                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null)
            loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();


        // If a view is missing, for example when this runs before onCreate inflates the layout,
        // the exception is swallowed and visibility stays as it was.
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
     * page is zero-based, so page 0 requests pageNum "1". Any exception is printed and gives an
     * empty list; otherwise the server's result list is returned unchanged, which may be null.
     */
    public List getData(int page) {
        try {

            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (page + 1));
            map.put("userId", getCurrentUserId());
            map.put("collectType", "10");
            ActionResult ar = HttpUtil.doPost("apiCollect/getCollectByType", map);

            // Only a first-page request resets the load-more view's data count; later pages leave
            // it as it is.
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
