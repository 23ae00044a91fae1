/*
 * Shows a two-column staggered list of service products, filtered by a four-button condition bar
 * for location, sort order, service type and a price and supervision panel. Each pop-up stores its
 * choice in the public filter fields and calls onRefresh, which asks the load-more view to reload.
 * getData(index) turns the current filters into the POST parameters for page index+1. The adapter
 * and the load-more view get the same dataList, and notifyDataSet switches between the list and a
 * no-result panel based on its size. Until onCreate has built the load-more view, onRefresh does
 * nothing.
 */
package com.lorrorix.kingsuper.activity.org.allService;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.activity.org.view.condition.AreaConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ZhongJieView extends BaseView {

    /**
     * Context cast to BaseActivity, set only by the one-argument constructor; onCreate uses it for
     * the loaders, the adapter and every pop-up view.
     */
    BaseActivity baseActivity;
    public ZhongJieView(Context context) {
        super(context);

        baseActivity = (BaseActivity) context;
    }

    public ZhongJieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZhongJieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    //Elements
    RecyclerView listView;
    OrgRecyclerAdapter adapter;
    SmartRecycleLoadMoreView loadMoreView;
    OrgConditionView conditionView;
    private SmartRefreshLayout refreshLayout;

    //data
    List<Map<String,String>> dataList =  new ArrayList<>();
    AsyncLoader loader = null;
    AsyncLoader loaderImage = null;

    public String minPrice; //筛选-最低金额
    public String maxPrice;//筛选-最高金额
    public String superviseType;//筛选-监管标志
    /**
     * Service type id (the spId of an entry in the host activity's serviceList) chosen in the
     * third pop-up; sent as productCategory when non-empty.
     */
    public String productCategory;
    public String smartSort = "";//智能排序
    /**
     * Area maps come straight from the location pop-up; getData reads only their "id" entry.
     */
    public Map<String,String> province;// 省
    public Map<String,String> country;// 国家
    public Map<String,String> city;// 市

    @Override
    public void onCreate() {
        super.onCreate();

        loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
        loaderImage =  new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
        // Inflates into this view itself, so the findViewById calls below find the layout's
        // children.
        LayoutInflater.from(getContext()).inflate(R.layout.org_all_service_zhongjie_list,this);
        conditionView = (OrgConditionView)findViewById(R.id.conditionView);
        // Final alias so the anonymous listeners below can update the bar titles.
        final OrgConditionView conditionJingXuan = conditionView;
        // The order of these labels fixes the index values handled in getPopContent: 0 location, 1
        // sort, 2 service type, 3 filter panel.
        conditionJingXuan.initBarItems(new String[]{"地点", "智能排序", "服务类型", "筛选"});
        conditionJingXuan.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                // Builds a new pop-up view on each call; any index outside 0 to 3 gets null.
                if(index == 0){
                    AreaConditionView areaConditionJingXuan = new AreaConditionView(baseActivity);
                    areaConditionJingXuan.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener() {
                        @Override
                        public void onSelect(Map<String, String> country, Map<String, String> province, Map<String, String> city) {
                            ZhongJieView.this.country = country;
                            ZhongJieView.this.province =  province;
                            ZhongJieView.this.city = city;
                            // Refreshes only after all three maps are stored, so getData sees a
                            // consistent area.
                            ZhongJieView.this.onRefresh();

                            //设置按钮标题
                            String cityName = city.get("name");
                            // If the city has no id, the button falls back to the first bar label
                            // instead of the city name; for example, a city with id "12" and a
                            // name shows that name.
                            cityName = ToolUtil.stringIsNull(city.get("id")) ? "地点" : cityName;
                            conditionJingXuan.setMenuTitle(index, cityName);
                        }
                    });
                    return areaConditionJingXuan;
                }else if(index == 1){
                    // Key "" is the default entry; picking it empties smartSort, and getData then
                    // removes the parameter instead of sending it.
                    final List<Map<String,String>> list = new ArrayList<Map<String,String>>();
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"","智能排序"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"1","销量最多"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"2","案例最多"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"3","评分最高"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"4","离我最近"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"5","价格最高"}));
                    list.add(ToolUtil.createMap(new String[]{"key","value"},new String[]{"6","价格最低"}));

                    BarConditionView itemBar = new BarConditionView(baseActivity);
                    itemBar.initItems(list,"key","value","",new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String key, int pos) {
                            // For example, pos 3 gives key "3", and the button title is read from
                            // the same list at pos 3.
                            ZhongJieView.this.smartSort = key;
                            ZhongJieView.this.onRefresh();

                            //设置按钮标题
                            String title = list.get(pos).get("value");
                            conditionJingXuan.setMenuTitle(index, title);
                        }
                    });
                    return itemBar;
                }else if(index == 2){
                    BarConditionView itemBar = new BarConditionView(baseActivity);
                    // Requires the host to be an OrgAllServiceActivity, or the cast throws;
                    // entries are keyed by "spId" and labelled by "content1", and pos indexes the
                    // same serviceList for the title.
                    itemBar.initItems(((OrgAllServiceActivity)baseActivity).serviceList,"spId","content1","",new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String key, int pos) {
                            ZhongJieView.this.productCategory = key;
                            ZhongJieView.this.onRefresh();

                            //设置按钮标题
                            String title = ((OrgAllServiceActivity)baseActivity).serviceList.get(pos).get("content1");
                            conditionJingXuan.setMenuTitle(index, title);
                        }
                    });
                    return itemBar;
                }else if(index == 3){
                    MoreConditionView moreConditionJingXuan = new MoreConditionView(baseActivity);
                    moreConditionJingXuan.init(true, new MoreConditionView.OnMoreConditionListener() {
                        @Override
                        public void onConfirm(Double minPrice, Double maxPrice, String superviseType,String priceRange) {
                            // Unboxes the Doubles; a negative value leaves the earlier filter as
                            // it was, while 200.0 is stored as "200.0".
                            if(minPrice>=0) {
                                ZhongJieView.this.minPrice = (minPrice + "");
                            }
                            if(maxPrice>=0) {
                                ZhongJieView.this.maxPrice = (maxPrice + "");
                            }
                            // Always overwritten, even with null or empty; getData then removes
                            // the key.
                            ZhongJieView.this.superviseType = superviseType;
                            ZhongJieView.this.onRefresh();
                        }
                    });

                    return  moreConditionJingXuan;
                }else {
                    return null;
                }
            }
        });
        //绑定viewer与数据
        listView = (RecyclerView) findViewById(R.id.listView);

        //下拉刷新
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Pull-down uses the same reload path as onRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        // Two columns, stacked vertically.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new OrgRecyclerAdapter(baseActivity, dataList);
        // The adapter and the load-more view both receive the same dataList instance that
        // notifyDataSet checks.
        loadMoreView = new SmartRecycleLoadMoreView(this,baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Guards against filter changes that arrive before onCreate has built loadMoreView.
        if(loadMoreView!=null){
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // A null or empty list hides the refresh layout and shows the no-result panel with its
        // message.
        if(dataList!=null && dataList.size()>0){
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        }else {
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
            setTextView(R.id.txtDesc,"没有查询到动态信息",findViewById(R.id.contentNoResult));
        }
    }

    @Override
    public List getData(int index) {
        try {
            // Uses the inherited params field, not a new map, so keys put here stay for later
            // calls; that is why smartSort and superviseType are removed when empty.
            Map<String,String> params = this.params;
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // Pages are one-based on the server: index 0 sends pageNum "1".
            params.put("pageNum", (index+1)+"");
            params.put("userId",getCurrentUserId());
            params.put("serviceSource","1");
            if(this.country!=null){
                params.put("countryId",this.country.get("id"));
            }
            if(this.province!=null) {
                params.put("provinceId", this.province.get("id"));
            }
            // cityId is sent only for a real id other than "0"; with id "0", only the country and
            // province ids are sent.
            if(this.city != null && this.city.get("id") != null && !this.city.get("id").equals("0")){
                params.put("cityId", this.city.get("id"));
            }
            if(ToolUtil.stringNotNull(this.smartSort)){
                params.put("smartSort",this.smartSort);
            }else {
                params.remove("smartSort");
            }
            if(ToolUtil.stringNotNull(this.superviseType)){
                params.put("superviseType",this.superviseType);
            }else {
                params.remove("superviseType");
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


            //加载服务列表
            ActionResult result =  HttpUtil.doPost("apiProduct/getProductListByFilter", params);

            //重置汇总记录数
            if(index==0){
                // On the first page, resets the load-more view's data count to a fixed value.
                loadMoreView.setDataCount(999999);
            }

            if(result.getResultList()!=null && result.getResultList().size()>0){
                for(Map<String,String> map:result.getResultList()){
                }
            }
            // Returns the server list as is, which may be null; any exception is printed and falls
            // through to the empty list below.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
