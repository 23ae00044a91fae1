/*
 * Shows a two-column product list in a fragment built with an optional PlaceHolder, with a
 * three-button condition bar for location, sort order and a price and supervision panel. Pop-up
 * choices are written to the filter fields through home1Fragment, which onCreate sets to this same
 * instance, and each choice calls onRefresh to reload the load-more view. getData(index) starts
 * each call from a new map, parsed from the PlaceHolder's JSON params when one is given, then adds
 * paging and the non-empty filters and posts them. notifyDataSet also notifies the host activity
 * and switches between the list and a no-result panel.
 */
package com.lorrorix.kingsuper.activity.org.applyPlan;

import android.app.Activity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.OrgProductAdapter02;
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
import com.lorrorix.kingsuper.view.CoordRecycleView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgApplyPlan1Fragment extends BaseFragment {
    /**
     * Set to this in onCreate; the pop-up listeners write filters and call onRefresh through it.
     */
    OrgApplyPlan1Fragment home1Fragment;

    User user;
    UserInfo userInfo;
    /**
     * Host from getActivity; onCreate casts it to BaseActivity for the load-more view, so the host
     * must be a BaseActivity.
     */
    Activity baseActivity;

    PlaceHolder placeHolder;
    /**
     * placeHolder may be null; getData then starts from an empty HashMap instead of parsed JSON.
     */
    public static OrgApplyPlan1Fragment newInstance(PlaceHolder placeHolder) {
        OrgApplyPlan1Fragment fragment = new OrgApplyPlan1Fragment();
        fragment.placeHolder = placeHolder;
        return fragment;
    }

    //Elements
    CoordRecycleView listView;
    OrgProductAdapter02 adapter;
    SmartRecycleLoadMoreView loadMoreView;
    //data
    List<Map<String,String>> dataList =  new ArrayList<>();
    //data
    AsyncLoader loaderUserHead = null;
    AsyncLoader  loaderImage = null;
    AsyncLoader loaderVideo = null;

    /**
     * Screen width in pixels, measured in onCreate.
     */
    int screenWidth = 0;
    /**
     * 10dp converted to pixels for the current screen density in onCreate.
     */
    int dp10 = 0;
    private SmartRefreshLayout refreshLayout;

    public String minPrice; //筛选-最低金额
    public String maxPrice;//筛选-最高金额
    public String superviseType;//筛选-监管标志
    public String productCategory;
    public String smartSort = "";//智能排序
    public Map<String,String> province;// 省
    public Map<String,String> country;// 国家
    public Map<String,String> city;// 市

    @Override
    protected void onCreate() {
        home1Fragment = this;
        // The activity is fetched first because the measurements and loaders below need it.
        baseActivity = getActivity();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);
        setContentView(R.layout.org_home_1_view);

        // Only three labels here, so index 2 is the price and supervision panel; there is no
        // service type pop-up.
        final OrgConditionView conditionJingXuan = (OrgConditionView)findViewById(R.id.conditionView);conditionJingXuan.initBarItems(new String[]{"地点", "智能排序", "筛选"});
        conditionJingXuan.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                // Builds a new pop-up view on each call; any index outside 0 to 2 gets null.
                if(index == 0){
                    AreaConditionView areaConditionJingXuan = new AreaConditionView(getActivity());
                    areaConditionJingXuan.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener() {
                        @Override
                        public void onSelect(Map<String, String> country, Map<String, String> province, Map<String, String> city) {
                            // Stores all three maps before refreshing, so getData sees a
                            // consistent area.
                            OrgApplyPlan1Fragment.this.home1Fragment.country = country;
                            OrgApplyPlan1Fragment.this.home1Fragment.province =  province;
                            OrgApplyPlan1Fragment.this.home1Fragment.city = city;
                            OrgApplyPlan1Fragment.this.home1Fragment.onRefresh();

                            //设置按钮标题
                            String cityName = city.get("name");
                            // With no city id, the title falls back to the first bar label;
                            // otherwise it shows the city name.
                            cityName = ToolUtil.stringIsNull(city.get("id")) ? "地点" : cityName;
                            conditionJingXuan.setMenuTitle(index, cityName);
                        }
                    });
                    return areaConditionJingXuan;
                }else if(index == 1){
                    // Key "" is the default entry; getData then sends no smartSort at all.
                    final List<Map<String,String>> list = new ArrayList<Map<String,String>>();
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"","智能排序"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"1","销量最多"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"2","案例最多"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"3","评分最高"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"4","离我最近"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"5","价格最高"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"6","价格最低"}));

                    BarConditionView itemBar = new BarConditionView(getActivity());
                    itemBar.initItems(list, "key", "value", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String key, int pos) {
                            // For example, pos 5 gives key "5", and the title is read from the
                            // same list at pos 5.
                            OrgApplyPlan1Fragment.this.home1Fragment.smartSort = key;
                            OrgApplyPlan1Fragment.this.home1Fragment.onRefresh();

                            //设置按钮标题
                            String title = list.get(pos).get("value");
                            conditionJingXuan.setMenuTitle(index, title);
                        }
                    });
                    return itemBar;
                }else if(index == 2){
                    MoreConditionView moreConditionJingXuan = new MoreConditionView(getActivity());
                    moreConditionJingXuan.init(true, new MoreConditionView.OnMoreConditionListener() {
                        @Override
                        public void onConfirm(Double minPrice, Double maxPrice, String superviseType,String priceRange) {
                            // A negative value keeps the earlier filter; 50.0 is stored as the
                            // string "50.0".
                            if(minPrice>=0) {
                                OrgApplyPlan1Fragment.this.home1Fragment.minPrice = (minPrice + "");
                            }
                            if(maxPrice>=0) {
                                OrgApplyPlan1Fragment.this.home1Fragment.maxPrice = (maxPrice + "");
                            }
                            // Always overwritten, even with null; getData then leaves it out.
                            OrgApplyPlan1Fragment.this.home1Fragment.superviseType = superviseType;
                            OrgApplyPlan1Fragment.this.home1Fragment.onRefresh();
                        }
                    });

                    return  moreConditionJingXuan;
                }else {
                    return null;
                }
            }
        });

        userInfo = this.getCurrentUserInfo();
        user =  this.getCurrentUser();

        // Makes the filter bar container visible.
        findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);
        //绑定viewer与数据
        listView=  ((CoordRecycleView)findViewById(R.id.listView));

        //下拉刷新
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // On each header move while the user is dragging, the header is closed again at once.
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
                if (isDragging) {
                    refreshLayout.closeHeaderOrFooter();
                }
            }
        });
        // Pull-down uses the same reload path as onRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3,false);

        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new OrgProductAdapter02(baseActivity, dataList);
        // The adapter and the load-more view share dataList, which notifyDataSet checks for
        // emptiness.
        loadMoreView = new SmartRecycleLoadMoreView(this,(BaseActivity) baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        ((BaseActivity)(this.getActivity())).notifyDataSet();
        // Any exception while switching visibility is ignored, so notifying never throws from
        // here.
        try {
            // A non-empty list shows the list view; an empty one hides it and shows the no-result
            // panel.
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                this.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                this.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
        }
    }

    @Override
    public void onRefresh() {
        // Relies on onCreate having built loadMoreView; unlike the view variant there is no null
        // check.
        loadMoreView.reload();
    }

    @Override
    public List getData(int index) {
        try {
            // A fresh map each call, replaced by the parsed PlaceHolder JSON when present, so
            // filters from earlier calls never stay in it and no keys need removing.
            Map<String,String>  params=new HashMap<>();
            if(placeHolder !=null) {
                params = ToolUtil.jsonToMap(placeHolder.getJsonParams());
            }
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // One-based page number: index 2 sends pageNum "3".
            params.put("pageNum", (index+1)+"");
            params.put("userId",getCurrentUserId());
            if(this.country!=null){
                params.put("countryId",this.country.get("id"));
            }
            if(this.province!=null) {
                params.put("provinceId", this.province.get("id"));
            }
            // cityId goes out only for a real id other than "0"; the country and province ids are
            // still sent.
            if(this.city != null && this.city.get("id") != null && !this.city.get("id").equals("0")){
                params.put("cityId", this.city.get("id"));
            }
            // Empty or null filters are simply left out, since the map is new on every call.
            if(ToolUtil.stringNotNull(this.smartSort)){
                params.put("smartSort",this.smartSort);
            }
            if(ToolUtil.stringNotNull(this.superviseType)){
                params.put("superviseType",this.superviseType);
            }
            if(ToolUtil.stringNotNull(this.productCategory)){
                params.put("productCategory",this.productCategory);
            }
            if(ToolUtil.stringNotNull(this.minPrice)){
                params.put("minPrice",this.minPrice);
            }
            if(ToolUtil.stringNotNull(this.maxPrice)){
                params.put("maxPrice",this.maxPrice);
            }

            //加载产品列表
            ActionResult result =  HttpUtil.doPost("apiProduct/getDefaultProductList", params);

            //重置汇总记录数
            if(index==0){
                // On the first page, resets the load-more view's data count to a fixed value.
                loadMoreView.setDataCount(999999);
            }

            if(result.getResultList()!=null && result.getResultList().size()>0){
                for(Map<String,String> map:result.getResultList()){
                }
            }
            // Returns the server list as is, which may be null; any exception is printed and leads
            // to the empty list below.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
