/*
 * Shows a paged, pull-to-refresh list of sport-user entries fetched for the current user from the
 * footprint endpoint. onCreate inflates the layout, builds a SimpleAdapter over the shared
 * dataList and hands list, adapter and dataList to a SmartLoadMoreView. getData posts one page
 * request and returns its rows, and notifyDataSet switches between the list and a no-result panel
 * depending on whether dataList is empty. onCreate must run before onRefresh or notifyDataSet can
 * reach the list.
 */
package com.lorrorix.kingsuper.activity.user.footPrint;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.UserInfo;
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

public class SportUserView extends BaseView implements IData {
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    SimpleAdapter adapter;
    /**
     * Shared with both the adapter and loadMoreView, so rows read in getView are the same ones the
     * loader fills.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

    BaseActivity baseActivity;
    private SmartRefreshLayout refreshLayout;

    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    public SportUserView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //目前使用的存放头像的框
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        listView = (CustListView) findViewById(R.id.listView);
        // The base adapter binds only realName to txtSportUserName; every other field is set by
        // hand in getView below.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_daren_list_render, new String[]{"realName"}, new int[]{R.id.txtSportUserName}) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                convertView = super.getView(position, convertView, parent);
                // Captured as final so the click listener opens the user who belongs to this
                // position, even after the row view is recycled.
                final Map<String, String> map = dataList.get(position);

                convertView.findViewById(R.id.txtOrgName).setVisibility(GONE);

                ImageView imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);

                // Wraps serviceCount in a fixed label, so a count of 12 renders inside the text as
                // 12.
                setTextView(R.id.txtServiceUserCount, "服务" + map.get("serviceCount") + "人", convertView);
                setTextView(R.id.txtSchoolName, map.get("schoolName") + "/" + UserInfo.getGraduationName(map.get("isGraduation")), convertView);
                setTextView(R.id.txtCountryName, map.get("countryName"), convertView);
                OrgStarView starView = (OrgStarView) convertView.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                LinearLayout contentList = (LinearLayout) convertView.findViewById(R.id.contentList);
                // Both product rows are hidden first because a recycled convertView may still show
                // products from an earlier user; only rows this user actually has are made visible
                // again.
                contentList.getChildAt(0).setVisibility(GONE);
                contentList.getChildAt(1).setVisibility(GONE);

                // at most the first two products are shown
                List<Map<String, String>> shopList = ToolUtil.jsonToList(map.get("productVoList"));
                if (shopList != null && shopList.size() > 0) {
                    for (int i = 0; i < shopList.size(); i++) {
                        contentList.getChildAt(i).setVisibility(VISIBLE);
                        setTextView(R.id.txtProductTitle, shopList.get(i).get("title"), contentList.getChildAt(i));
                        String price = ToolUtil.getMoneyName(shopList.get(i).get("price"));
                        setTextView(R.id.txtPrice, price, contentList.getChildAt(i));
                        if (i == 1) {
                            break;
                        }
                    }
                }

                convertView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses sportUserId rather than the list position, so the opened page does
                        // not depend on list order.
                        OrgSportUserShopInfoActivity.start(baseActivity, map.get("sportUserId"));
                    }
                });

                return convertView;
            }
        };
        // Receives this view, which implements IData, along with the list, the adapter and the
        // shared dataList; init then attaches it to the refresh layout.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Guarded because onRefresh can be called before onCreate has built loadMoreView.
        if (loadMoreView != null) loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            // Runs after the base notification, so the visibility choice reflects dataList as it
            // stands once the adapter has been notified.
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

    @Override
    public List getData(int loadCount) {
        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // loadCount counts pages already loaded, so the server's page number is one higher:
            // loadCount 0 asks for page 1, loadCount 2 for page 3.
            params.put("pageNum", "" + (loadCount + 1));
            params.put("userId", getCurrentUserId());
            params.put("footprintType", "9");
            ActionResult actionResult = HttpUtil.doPost("apiFootprint/selectFootprintByType", params);
            // Only the first page resets the data count held by loadMoreView; later pages leave it
            // as it is.
            if (loadCount == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {
                }
            }
            // Returns the server rows as they are, which can be null or empty when the server
            // sends none.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
