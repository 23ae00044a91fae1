/*
 * Shows a paged list of sport users from apiSportUser/getSportUserListByFilter, filtered by a
 * country tab, a sort tab and a price-range panel. onCreate builds the three-tab condition bar,
 * the refresh layout and a SimpleAdapter whose getView fills each row by hand, then hands dataList
 * and the adapter to a SmartLoadMoreView. Each filter change stores a field and calls onRefresh,
 * which reloads through that view. getData turns the placeholder's JSON parameters, the paging
 * values and the filter fields into the request and returns the result list. notifyDataSet also
 * notifies the host activity and switches between the list and the no-result view.
 */
package com.lorrorix.kingsuper.activity.org.applyPlan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgApplyPlan3Fragment extends BaseFragment implements IData {

    /**
     * Self-reference so the anonymous tab and panel listeners can set filter fields and call
     * onRefresh on this instance.
     */
    OrgApplyPlan3Fragment home3Fragment;
    CoordListView listView;
    private SmartRefreshLayout refreshLayout;

    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;

    Activity baseActivity;
    PlaceHolder placeHolder;


    /**
     * Rows shown by the list. The adapter, getView and the load-more view all read this same
     * instance, so it has to be changed in place.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    int screenWidth = 0;
    int dp10 = 0;

    /**
     * Sort key from the second tab. The first option's key is empty, so choosing it clears the
     * sort and getData sends no smartSort parameter.
     */
    public String smartSort = "";

    /**
     * Sent as goodAtId when non-empty.
     */
    public String productCategory;
    /**
     * Price bounds stored as strings by the filter panel. A bound keeps its value until a later
     * confirm supplies a non-negative one.
     */
    public String minPrice;
    public String maxPrice;
    /**
     * Set by the country tab together with country.
     */
    public String countryId;

    /**
     * Its id is sent as countryId. Province and city are sent as provinceId and cityId in the same
     * way.
     */
    public Map<String, String> country;
    public Map<String, String> province;
    public Map<String, String> city;


    User user;

    UserInfo userInfo;



    /**
     * The placeholder's JSON parameters seed every request. A null param makes requests start from
     * an empty map.
     */
    public static OrgApplyPlan3Fragment newInstance(PlaceHolder param) {
        OrgApplyPlan3Fragment fragment = new OrgApplyPlan3Fragment();
        fragment.placeHolder = param;
        return fragment;
    }


    @Override
    protected void onCreate() {
        home3Fragment = this;

        baseActivity = getActivity();

        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        setContentView(R.layout.org_home_3_view);
        final OrgConditionView conditionDaRen = (OrgConditionView) findViewById(R.id.conditionView);
        // Tab 0 is the country picker, tab 1 the sort picker and tab 2 the price filter panel.
        conditionDaRen.initBarItems(new String[]{"国家", "智能排序", "筛选"});
        conditionDaRen.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                if (index == 0) {
                    BarConditionView view = new BarConditionView(getActivity());
                    // Country options come from the host activity's countryList, so the fragment
                    // must sit in an OrgApplyPlanActivity or the cast throws.
                    view.initItems(((OrgApplyPlanActivity)getActivity()).countryList, "id", "name", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String key, int selectIndex) {
                            home3Fragment.countryId = key;
                            // The selected map is stored as well, because getData takes the
                            // country id from country.
                            home3Fragment.country = ((OrgApplyPlanActivity)getActivity()).countryList.get(selectIndex);
                            home3Fragment.onRefresh();

                            conditionDaRen.setMenuTitle(index, ((OrgApplyPlanActivity)getActivity()).countryList.get(selectIndex).get("name"));
                        }
                    });
                    return view;
                } else if (index == 1) {
                    final List<Map<String, String>> list = new ArrayList<Map<String, String>>();
                    // The empty key returns to the default order. Keys 1 to 6 are sent as
                    // smartSort.
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"", "智能排序"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "最新上架"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
                    list.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"6", "价格最低"}));

                    BarConditionView view = new BarConditionView(getActivity());
                    view.initItems(list, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String key, int selectIndex) {
                            home3Fragment.smartSort = key;
                            home3Fragment.onRefresh();

                            conditionDaRen.setMenuTitle(index, list.get(selectIndex).get("value"));
                        }
                    });
                    return view;
                } else if (index == 2) {
                    MoreConditionView view = new MoreConditionView(getActivity());
                    // On confirm, each bound is stored only if it is non-negative. For example,
                    // min 100.0 with max -1 sets minPrice to "100.0" and keeps the earlier
                    // maxPrice. The goodAt and val4 arguments are not used here.
                    view.init(false, new MoreConditionView.OnMoreConditionListener() {
                        @Override
                        public void onConfirm(Double minPriceValue, Double maxPriceValue, String goodAt, String val4) {
                            if (minPriceValue >= 0) {
                                home3Fragment.minPrice = minPriceValue + "";
                            }
                            if (maxPriceValue >= 0) {
                                home3Fragment.maxPrice = maxPriceValue + "";
                            }

                            home3Fragment.onRefresh();
                        }
                    });
                    return view;
                }

                return null;
            }
        });

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);

        listView = (CoordListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Collapses the header as soon as it is dragged, so a drag does not keep it open.
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // SimpleAdapter binds only realName into txtSportUserName. getView fills every other field
        // of the row from the same row map.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_daren_list_render, new String[]{"realName"}, new int[]{R.id.txtSportUserName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);

                // This list shows no organisation name, so that field is hidden on every row.
                view.findViewById(R.id.txtOrgName).setVisibility(View.GONE);

                ImageView headImageView = (ImageView) view.findViewById(R.id.imgHead);
                loaderUserHead.displayImage(map.get("userImg"), headImageView);

                int servicePersonCount = 0;
                // A missing or non-numeric count falls back to 0.
                try { servicePersonCount = Integer.parseInt(map.get("servicePersonCount")); } catch (Exception e) {}
                setTextView(R.id.txtServiceUserCount, "服务" + servicePersonCount + "人", view);

                // Joins the school name and the graduation label from UserInfo.getGraduationName
                // with a slash.
                setTextView(R.id.txtSchoolName, map.get("schoolName") + "/" + UserInfo.getGraduationName(map.get("isGraduation")), view);
                setTextView(R.id.txtCountryName, map.get("countryName"), view);

                OrgStarView ratingBar = (OrgStarView) view.findViewById(R.id.starView);
                // valStar is parsed as a float; a missing or empty value shows no stars.
                String valStar = map.get("valStar");
                ratingBar.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

                // contentList must have at least two children. Both are hidden first because a
                // recycled convertView may still show product rows from an earlier item.
                LinearLayout contentList = (LinearLayout) view.findViewById(R.id.contentList);

                //隐藏列表
                contentList.getChildAt(0).setVisibility(View.GONE);
                contentList.getChildAt(1).setVisibility(View.GONE);

                // Fills at most two product rows with title and formatted price, since the loop
                // breaks after index 1. With three products only the first two appear, and with
                // one product the second row stays hidden.
                List<Map<String, String>> productVoList = ToolUtil.jsonToList(map.get("productVoList"));
                if (productVoList != null && productVoList.size() > 0) {
                    for (int i = 0; i < productVoList.size(); i++) {
                        contentList.getChildAt(i).setVisibility(View.VISIBLE);
                        setTextView(R.id.txtProductTitle, productVoList.get(i).get("title"), contentList.getChildAt(i));
                        setTextView(R.id.txtPrice, ToolUtil.getMoneyName(productVoList.get(i).get("price")), contentList.getChildAt(i));
                        if (i == 1) {
                            break;
                        }
                    }
                }

                // Tapping the row opens the shop info screen for the row's sportUserId.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrgSportUserShopInfoActivity.start(getActivity(), map.get("sportUserId"));
                    }
                });
                return view;
            }
        };
        // The load-more view needs a BaseActivity, so the host activity is cast to one here.
        loadMoreView = new SmartLoadMoreView(this, (BaseActivity)baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        // After the base notification the host activity is notified as well, and then the list and
        // the no-result view are switched by whether dataList is empty.
        super.notifyDataSet();

        ((BaseActivity) getActivity()).notifyDataSet();

        // Any exception while toggling is swallowed, which leaves the current visibility as it
        // was.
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
    public void onRefresh() {
        // Filter changes and the refresh listener both end in this reload.
        loadMoreView.reload();
    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The placeholder's JSON parameters form the base of the request, and keys put below
            // override entries with the same name.
            if (placeHolder != null) {
                map = ToolUtil.jsonToMap(placeHolder.getJsonParams());
            }
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageIndex counts from zero and pageNum from one, so pageIndex 0 sends pageNum 1.
            map.put("pageNum", (pageIndex + 1) + "");

            map.put("userId", getCurrentUserId());

            if (country != null) {
                map.put("countryId", country.get("id"));
            }
            if (province != null) {
                map.put("provinceId", province.get("id"));
            }
            // A city id of 0 counts as no city, and cityId is left out.
            if (city != null && city.get("id") != null && !city.get("id").equals("0")) {
                map.put("cityId", city.get("id"));
            }

            if (ToolUtil.stringNotNull(smartSort)) {
                map.put("smartSort", smartSort);
            }

            // Each optional filter is sent only when non-empty. For example, minPrice "100.0" with
            // a null maxPrice sends just minPrice.
            if (ToolUtil.stringNotNull(productCategory)) {
                map.put("goodAtId", productCategory);
            }
            if (ToolUtil.stringNotNull(minPrice)) {
                map.put("minPrice", minPrice);
            }
            if (ToolUtil.stringNotNull(maxPrice)) {
                map.put("maxPrice", maxPrice);
            }

            ActionResult actionResult = HttpUtil.doPost("apiSportUser/getSportUserListByFilter", map);
            if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                for (Map<String, String> item : actionResult.getResultList()) {

                }
            }
            // On the first page, a non-empty result sets the data count to 999999 and an empty one
            // sets it to 0. Later pages leave the count unchanged.
            if (pageIndex == 0) {
                if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
                    loadMoreView.setDataCount(999999);
                } else {
                    loadMoreView.setDataCount(0);
                }
            }
            // Returns null when the response has no list. Any exception yields an empty list
            // instead.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<Map<String, String>>();
    }
}
