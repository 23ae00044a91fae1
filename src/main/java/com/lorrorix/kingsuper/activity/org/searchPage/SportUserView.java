/*
 * Shows the sport users that match the search text and category of the hosting OrgSearchActivity,
 * as one page of its search screen. SmartLoadMoreView drives paging: it calls getData(page), which
 * posts the query to the server, and it fills dataList, which the SimpleAdapter also reads.
 * notifyDataSet then switches between the list and the no-result panel. Pull-to-refresh and
 * onRefresh both restart paging through loadMoreView.reload. Tapping a row opens that sport user's
 * shop page by sportUserId.
 */
package com.lorrorix.kingsuper.activity.org.searchPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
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
    /**
     * The adapter and loadMoreView hold this same list object, so it has to be changed in place
     * and never replaced.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    OrgSearchActivity baseActivity;

    public SportUserView(Context context) {
        super(context);
        // The context must be an OrgSearchActivity or this cast throws; getData later reads its
        // type and txtSearch.
        baseActivity = (OrgSearchActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        // The layout is inflated into this view itself, so the findViewById calls below search it.
        LayoutInflater.from(getContext()).inflate(R.layout.org_search_organ_page_view, this);
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // loadMoreView is only assigned further down in onCreate, but this runs on a user
                // pull, after onCreate has finished.
                loadMoreView.reload();
            }
        });
        listView = findViewById(R.id.listView);
        // Only realName is bound automatically; getView fills every other field by hand.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_daren_list_render, new String[]{"realName"}, new int[]{R.id.txtSportUserName}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView binds realName and may reuse convertView, so each field below is
                // set again on every call, or a reused row would keep the previous user's values.
                View v = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);
                v.findViewById(R.id.txtOrgName).setVisibility(View.GONE);
                ImageView imgHead = v.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), imgHead);
                setTextView(R.id.txtServiceUserCount, "服务" + map.get("serviceCount") + "人", v);
                setTextView(R.id.txtSchoolName, map.get("schoolName") + "/" + UserInfo.getGraduationName(map.get("isGraduation")), v);
                setTextView(R.id.txtCountryName, map.get("countryName"), v);
                OrgStarView starView = v.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                // show at most the first two products
                LinearLayout contentList = v.findViewById(R.id.contentList);
                // Both product slots are hidden first because a reused row may still show the
                // previous user's products; contentList needs at least two children.
                contentList.getChildAt(0).setVisibility(View.GONE);
                contentList.getChildAt(1).setVisibility(View.GONE);
                // productVoList holds a JSON string; the null check below covers a list that could
                // not be built.
                List<Map<String, String>> productList = ToolUtil.jsonToList(map.get("productVoList"));
                if (productList != null && productList.size() > 0) {
                    // With three products, i=0 fills slot 0, i=1 fills slot 1 and breaks, so the
                    // third is never used. With one product only slot 0 is shown and slot 1 stays
                    // hidden.
                    for (int i = 0; i < productList.size(); i++) {
                        View productView = contentList.getChildAt(i);
                        productView.setVisibility(View.VISIBLE);
                        setTextView(R.id.txtProductTitle, productList.get(i).get("title"), contentList.getChildAt(i));
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(productList.get(i).get("price")), contentList.getChildAt(i));
                        if (i == 1) {
                            break;
                        }
                    }
                }

                // The listener is set again on every bind so that a reused row opens the user of
                // the current map.
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrgSportUserShopInfoActivity.start(baseActivity, map.get("sportUserId"));
                    }
                });
                return v;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Guards against onRefresh arriving before onCreate has built loadMoreView.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }


    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            // An empty dataList hides the list and shows the contentNoResult panel instead.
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
        try {
            Map<String, String> param = new HashMap<>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", (page + 1) + "");
            param.put("userId", getCurrentUserId());
            param.put("productCategory", baseActivity.type);
            param.put("name", baseActivity.txtSearch.getText().toString());

            ActionResult actionResult = HttpUtil.doPost("apiSportUser/searchSportUserListByName", param);
            if (page == 0) {
                // The load-more data count is reset each time the first page is fetched.
                loadMoreView.setDataCount(999999);
            }
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> map : actionResult.getResultList()) {

                }
            }
            // The server list is returned as it is, so it can be null or empty.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
