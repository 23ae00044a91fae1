/*
 * Shows a paged list of counselors fetched from the "apiCounselor/getCounselorListByFilter"
 * endpoint, with a three-tab condition bar above it for location, sort order and extra filters.
 * Choosing an option in any popup stores it in this fragment's public fields and calls onRefresh,
 * which asks loadMoreView to reload. getData(pageIndex) turns those fields, plus any JSON
 * parameters from the placeHolder, into the request for one page. The list, the adapter and
 * loadMoreView all share the same dataList instance. notifyDataSet switches between the list and
 * the no-result view depending on whether that list is empty.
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
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.activity.org.view.condition.AreaConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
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

public class OrgApplyPlan4Fragment extends BaseFragment {

    /**
     * Self reference set in onCreate so that the anonymous listeners can write the filter fields
     * and call onRefresh on this fragment.
     */
    OrgApplyPlan4Fragment home4Fragment;
    Activity baseActivity;
    CoordListView listView;
    PlaceHolder placeHolder;
    /**
     * The adapter and loadMoreView are both given this same instance, so it must be changed in
     * place and never reassigned.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    UserInfo userInfo;
    User user;

    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    int screenWidth = 0;
    int dp10 = 0;

    /**
     * The selected area maps; getData reads only their "id" entries, and they stay null until a
     * location is chosen.
     */
    public Map<String, String> province;
    public Map<String, String> city;
    public Map<String, String> country;

    /**
     * Sort key "1" to "4" taken from the sort popup; while it is empty, no smartSort parameter is
     * sent.
     */
    public String smartSort = "";
    public String superviseType;
    /**
     * minPrice and maxPrice hold string forms of doubles, so picking 100 stores "100.0".
     */
    public String minPrice;
    public String maxPrice;
    public String productCategory;

    /**
     * The placeHolder's JSON parameters become the base request map in getData, and the filter
     * values are added on top.
     */
    public static OrgApplyPlan4Fragment newInstance(PlaceHolder placeHolder) {
        OrgApplyPlan4Fragment fragment = new OrgApplyPlan4Fragment();
        fragment.placeHolder = placeHolder;
        return fragment;
    }

    @Override
    protected void onCreate() {
        home4Fragment = this;
        baseActivity = this.getActivity();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        setContentView(R.layout.org_home_4_view);

        final OrgConditionView conditionGuWen = findViewById(R.id.conditionView);
        // The order of these labels sets the index passed to getPopContent: 0 is location, 1 is
        // sort and 2 is filter.
        String[] barItems = new String[]{"地点", "智能排序", "筛选"};
        conditionGuWen.initBarItems(barItems);
        conditionGuWen.setOnConditionListener(new OnConditionListener(){
            @Override
            public View getPopContent(final int index) {
                if(index == 0){//地点
                    AreaConditionView view = new AreaConditionView(getActivity());
                    view.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener(){
                        @Override
                        public void onSelect(Map<String, String> ctry, Map<String, String> prov, Map<String, String> cty) {
                            home4Fragment.country = ctry;
                            home4Fragment.province = prov;
                            home4Fragment.city = cty;
                            home4Fragment.onRefresh();
                            String cityName = cty.get("name");
                            // The tab title goes back to "地点" when the selected city has an empty
                            // id, and otherwise shows the city name.
                            String title = ToolUtil.stringIsNull(cty.get("id")) ? "地点" : cityName;
                            conditionGuWen.setMenuTitle(index, title);
                        }
                    });
                    return view;
                }
                else if(index == 1){
                    // This local list hides the field of the same name; the listener reads it by
                    // indexChild to get the label shown on the tab.
                    final List<Map<String, String>> dataList = new ArrayList();
                    dataList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "案例数"}));
                    dataList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "满意度"}));
                    dataList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "咨询量"}));
                    dataList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "访问量"}));
                    BarConditionView view = new BarConditionView(getActivity());
                    view.initItems(dataList, "key", "value", "", new BarConditionView.OnItemSelectListener(){
                        @Override
                        public void onSelected(String key, int indexChild) {
                            // The key, not the label, is sent, so choosing 满意度 sets smartSort to
                            // "2".
                            home4Fragment.smartSort = key;
                            home4Fragment.onRefresh();
                            conditionGuWen.setMenuTitle(index, dataList.get(indexChild).get("value"));
                        }
                    });
                    return view;
                }
                else if(index == 2){
                    MoreConditionView view = new MoreConditionView(getActivity());
                    view.init(true, new MoreConditionView.OnMoreConditionListener(){
                                        @Override
                                        public void onConfirm(Double minPrice, Double maxPrice, String superviseType, String productCategory) {
                                            // A negative bound is skipped and leaves any earlier
                                            // value in place, so a price that was set once is
                                            // never cleared here.
                                            if(minPrice >= 0)
                                                home4Fragment.minPrice = "" + minPrice;
                                            if(maxPrice >= 0)
                                                home4Fragment.maxPrice = "" + maxPrice;
                                            home4Fragment.superviseType = superviseType;
                                            home4Fragment.productCategory = productCategory;
                                            home4Fragment.onRefresh();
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
        listView = findViewById(R.id.listView);

        refreshLayout = findViewById(R.id.refreshLayout);
        // When the header moves while the user is dragging, it is closed straight away.
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        // A refresh triggered by the layout takes the same path as onRefresh and reloads through
        // loadMoreView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

        // The SimpleAdapter binds only counselorName by itself; getView fills in the avatar,
        // texts, stars, plans and click handling by hand.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_guwen_list_render, new String[]{"counselorName"}, new int[]{R.id.txtCounselorName}){
           @Override
           public View getView(final int position, View convertView, ViewGroup parent) {
               View view = super.getView(position, convertView, parent);
               final Map<String, String> map = dataList.get(position);

               ImageView imgHead = view.findViewById(R.id.imgHead);
               loaderUserHead.displayImage(map.get("counselorImg"), imgHead);

               setTextView(R.id.txtCountryName, map.get("countryName"), view);
               setTextView(R.id.txtOrgName, map.get("organName"), view);

               int servicePersonCount = 0;
               // A missing or non-numeric count becomes 0, so a null value shows "服务0人".
               try {servicePersonCount = Integer.parseInt(map.get("servicePersonCount"));}catch (Exception ex){}
               setTextView(R.id.txtServiceUserCount, "服务" + servicePersonCount + "人", view);

               OrgStarView starView = view.findViewById(R.id.starView);
               // valStar is parsed as a float; a missing or empty value shows no stars.
               String valStar = map.get("valStar");
               starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));

               LinearLayout llPlan = view.findViewById(R.id.contentList);
               // Both plan rows are hidden first because row views are reused; then at most two
               // are shown again. For example, three products show rows 0 and 1 and stop at i ==
               // 1, while one product shows only row 0.
               llPlan.getChildAt(1).setVisibility(View.GONE);
               llPlan.getChildAt(0).setVisibility(View.GONE);
               List<Map<String, String>> planVoList = ToolUtil.jsonToList(map.get("productVoList"));
               if(planVoList != null && planVoList.size() > 0){
                   for(int i=0; i<planVoList.size(); i++) {
                       llPlan.getChildAt(i).setVisibility(View.VISIBLE);
                       setTextView(R.id.txtProductTitle, planVoList.get(i).get("title"), llPlan.getChildAt(i));
                       setTextView(R.id.txtPrice, ToolUtil.getMoneyName(planVoList.get(i).get("price")), llPlan.getChildAt(i));
                       if(i == 1){
                           break;
                       }
                   }
               }

               // Tapping a row opens the counselor detail screen for that row's counselorId.
               view.setOnClickListener(new View.OnClickListener(){
                   public void onClick(View v) {
                       OrgCounselorInfoActivity.start(baseActivity, map.get("counselorId"));
                   }
               });
               return view;
           }
       };
        // Built only after the adapter exists, since it takes the list view, the adapter and the
        // shared dataList; init then connects it to the refresh layout.
        loadMoreView = new SmartLoadMoreView(this, (BaseActivity) baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Passes the notification on to the host activity, then shows the list when dataList has
     * entries and the no-result view when it is empty; any exception in the switch is ignored.
     */
    public void notifyDataSet(){
        super.notifyDataSet();
        ((BaseActivity)getActivity()).notifyDataSet();
        try{
            if(dataList.size() > 0){
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            }
            else{
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){}
    }

    public void onRefresh(){
        loadMoreView.reload();
    }

    @SuppressWarnings({ "unchecked", "rawtypes"})
    public List getData(int pageIndex) {
        try {
            Map<String, String> params = new HashMap<>();
            if(placeHolder != null) {
                // The placeHolder's JSON parameters replace the empty map, and paging, user and
                // filter keys are then added to that map.
                params = ToolUtil.jsonToMap(placeHolder.getJsonParams());
            }
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (pageIndex + 1) + "");
            params.put("userId", getCurrentUserId());
            // countryId and provinceId are sent whenever their maps are set, even if the id is
            // null; cityId is left out when it is null or "0".
            if(country != null) {
                params.put("countryId", country.get("id"));
            }
            if(province != null) {
                params.put("provinceId", province.get("id"));
            }
            if(city != null && city.get("id") != null && !city.get("id").equals("0")) {
                params.put("cityId", city.get("id"));
            }
            if(ToolUtil.stringNotNull(smartSort)) {
                params.put("smartSort", smartSort);
            }
            if(ToolUtil.stringNotNull(superviseType)) {
                params.put("superviseType", superviseType);
            }
            if(ToolUtil.stringNotNull(productCategory)) {
                params.put("productCategory", productCategory);
            }
            if(ToolUtil.stringNotNull(minPrice)) {
                params.put("minPrice", minPrice);
            }
            if(ToolUtil.stringNotNull(maxPrice)) {
                params.put("maxPrice", maxPrice);
            }


            ActionResult ret = HttpUtil.doPost("apiCounselor/getCounselorListByFilter", params);
            if(ret.getResultList() != null && ret.getResultList().size() > 0){
                for(Map<String, String> map:ret.getResultList()){
                }
            }
            // Only the first page sets the data count: 999999 when any results come back and 0
            // when none do. Later pages leave the count as it is.
            if(pageIndex == 0){
                if(ret.getResultList() != null && ret.getResultList().size() > 0) {
                    loadMoreView.setDataCount(999999);
                }
                else{
                    loadMoreView.setDataCount(0);
                }
            }
            // This can be null when the result has no list; any exception, such as a failed
            // request, is printed and gives an empty list instead.
            return ret.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
