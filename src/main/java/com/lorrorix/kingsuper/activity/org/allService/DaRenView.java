/*
 * Lists services offered by sport users, filtered through a four-item condition bar for country,
 * smart sort, service type and price. Each bar selection stores its value in a field and calls
 * onRefresh, which, like pull-to-refresh, asks SmartLoadMoreView to reload. The loader then calls
 * getData page by page, where those fields are merged into the shared params map and posted to
 * apiProduct/getProductListByFilter. Rows are bound by a SimpleAdapter over dataList, which is
 * also given to the loader, and notifyDataSet switches between the list and the no-result view.
 * The country and service-type choices are read from the hosting OrgAllServiceActivity, so the
 * view must live inside it.
 */
package com.lorrorix.kingsuper.activity.org.allService;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.defaultPageView.BaseVideoView;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DaRenView extends BaseVideoView {

    OrgConditionView conditionView;
    CustListView listView;
    SimpleAdapter adapter;
    BaseActivity baseActivity;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    /**
     * Location filters set from outside. Each one adds its id to the request only when non-null,
     * and a city id of "0" is left out.
     */
    public Map<String, String> city;
    public Map<String, String> province;
    public Map<String, String> country;

    /**
     * Filter values chosen in the condition bar; null or empty values are not sent. smartSort
     * starts empty, which means no sort key is sent.
     */
    public String countryId;
    public String productCategory;
    public String minPrice;
    public String maxPrice;
    public String smartSort = "";

    /**
     * The context must be a BaseActivity, since it is cast and used as baseActivity for the
     * loaders, the pop-up views and navigation.
     */
    public DaRenView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    public DaRenView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public DaRenView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public void onCreate() {
        super.onCreate();

        LayoutInflater.from(getContext()).inflate(R.layout.org_all_service_daren_list, this);

        conditionView = findViewById(R.id.conditionView);

        //初始化条件
        //国家 智能排序 服务类型 筛选

        conditionView.initBarItems(new String[]{"国家",
                "智能排序",
                "服务类型",
                "筛选"});

        // getPopContent builds a fresh pop-up for each bar index: 0 for country, 1 for smart sort,
        // 2 for service type and 3 for the price filter. Any other index gets null.
        conditionView.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(int index) {

                //国家
                if (index == 0) {
                    BarConditionView barConditionView = new BarConditionView(baseActivity);
                    // Country items use id as the key and name as the label. Picking one stores
                    // the id in countryId, which getData writes after any id from the country map.
                    barConditionView.initItems(((OrgAllServiceActivity) baseActivity).countryList, "id", "name", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String k, int index) {
                            countryId = k;
                            onRefresh();
                        }
                    });
                    return barConditionView;
                }

                //智能排序
                if (index == 1) {
                    // The first entry has an empty key, so choosing it clears smartSort, and
                    // getData then removes that key from the request.
                    List<Map<String, String>> smartSortList = new ArrayList<>();
                    smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"", "智能排序"}));
                    smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
                    smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
                    smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
                    smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "最新上架"}));
                    smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
                    smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"6", "价格最低"}));

                    BarConditionView barConditionView = new BarConditionView(baseActivity);
                    barConditionView.initItems(smartSortList, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String k, int index) {
                            smartSort = k;
                            onRefresh();
                        }
                    });
                    return barConditionView;
                }

                //服务类型
                if (index == 2) {
                    BarConditionView barConditionView = new BarConditionView(baseActivity);
                    // Service types are keyed by spId and labelled by content1; the chosen spId
                    // becomes productCategory.
                    barConditionView.initItems(((OrgAllServiceActivity) baseActivity).serviceList, "spId", "content1", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String k, int index) {
                            productCategory = k;
                            onRefresh();
                        }
                    });
                    return barConditionView;
                }

                //筛选
                if (index == 3) {
                    MoreConditionView moreConditionView = new MoreConditionView(baseActivity);
                    // Only the price range is used; brandIds and flags are ignored. A negative
                    // bound keeps the previous value, and a value such as 100.0 is stored as the
                    // string "100.0".
                    moreConditionView.init(false, new MoreConditionView.OnMoreConditionListener() {
                        @Override
                        public void onConfirm(Double minPrice, Double maxPrice, String brandIds, String flags) {
                            if (minPrice >= 0) {
                                DaRenView.this.minPrice = minPrice + "";
                            }
                            if (maxPrice >= 0) {
                                DaRenView.this.maxPrice = maxPrice + "";
                            }
                            onRefresh();
                        }
                    });
                    return moreConditionView;
                }
                return null;
            }
        });


        listView = findViewById(R.id.listView);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh goes straight to the loader's reload, the same path the bar selections
        // take through onRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // SimpleAdapter binds title and sportRealName itself; getView fills the remaining views by
        // hand for each row.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_all_service_daren_list_render,
                new String[]{

                        "title",
                        "sportRealName"

                }, new int[]{
                R.id.txtTitle,
                R.id.txtSportUserName,
        }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);
                // map is read from dataList at this position, which is why the click listener is
                // recreated each time a recycled view is rebound.
                Map<String, String> map = dataList.get(position);

                FolderTextView txtDesc = view.findViewById(R.id.txtDesc);
                txtDesc.setText(map.get("description"));
                txtDesc.setUnFoldText("[更多]");
                txtDesc.setFoldText("[收起]");

                ImageView imgHead = view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("sportUserImg"), imgHead);

                // Service time is formatted by getTimeNameByS with a "/次" suffix, and the price is
                // prefixed with a currency sign.
                setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS(map.get("serviceTime")) + "/次", view);
                setTextView(R.id.txtPrice, "￥ " + ToolUtil.getMoneyName(map.get("price")), view);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the shop info page of the sport user who owns this row.
                        OrgSportUserShopInfoActivity.start(baseActivity, map.get("sportUserId"));
                    }
                });

                return view;
            }
        };


        loadMoreView = new SmartLoadMoreView(DaRenView.this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);


    }

    @Override
    public void onRefresh() {
        // loadMoreView is created at the end of onCreate, so a refresh requested before then does
        // nothing.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // A null or empty list hides the refresh layout and shows contentNoResult instead.
        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the request for one page, posts it and returns the rows. pageIndex is 0-based while
     * pageNum is 1-based, so page 0 sends pageNum 1. The result list is returned as received, and
     * only an exception yields a new empty list.
     */
    @Override
    public List getData(int pageIndex) {
        try {

            // This is the shared field map, not a copy. The puts below only add or overwrite keys,
            // so a key set by an earlier call stays in the map unless it is removed below.
            Map<String, String> params = this.params;
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (pageIndex + 1) + "");

            params.put("userId", getCurrentUserId());
            params.put("serviceSource", "2");

            // A countryId picked in the bar wins over the country map's id, because it is written
            // second.
            if (country != null) {
                params.put("countryId", country.get("id"));
            }
            // 条件栏中选择的国家
            if (ToolUtil.stringNotNull(countryId)) {
                params.put("countryId", countryId);
            }
            if (province != null) {
                params.put("provinceId", province.get("id"));
            }
            if (city != null && city.get("id") != null && !city.get("id").equals("0")) {
                params.put("cityId", city.get("id"));
            }

            // smartSort alone is removed when empty, so picking the first sort entry really drops
            // the sort. productCategory and the prices have no such removal.
            if (ToolUtil.stringNotNull(smartSort)) {
                params.put("smartSort", smartSort);
            } else {
                params.remove("smartSort");
            }

            if (ToolUtil.stringNotNull(productCategory)) {
                params.put("productCategory", productCategory);
            }
            if (ToolUtil.stringNotNull(minPrice)) {
                params.put("minPrice", minPrice);
            }
            if (ToolUtil.stringNotNull(maxPrice)) {
                params.put("maxPrice", maxPrice);
            }


            ActionResult r = HttpUtil.doPost("apiProduct/getProductListByFilter", params);

            // The loader's data count is reset only when the first page is fetched.
            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (r.getResultList() != null && r.getResultList().size() > 0) {
                for (Map<String, String> m : r.getResultList()) {
                }
            }


            return r.getResultList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList();
    }
}
