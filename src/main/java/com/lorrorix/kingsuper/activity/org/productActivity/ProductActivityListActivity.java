/*
 * Shows a pull-to-refresh, paged list of product activities that a four-tab condition bar filters.
 * Each tab's popup stores its choice in a public filter field (the location maps, smartSort,
 * productCategory, the price bounds or activityType) and then calls onRefresh, which reloads
 * through loadMoreView. getData turns those fields into request parameters for one page. The
 * service-type tab takes its options from serviceList, which a request made in onCreate fills. The
 * adapter builds each row from its map, working out the price text, the location text and the
 * status line from status, begin time and serverTime.
 */
package com.lorrorix.kingsuper.activity.org.productActivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.AreaConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductActivityListActivity extends BaseActivity {

    OrgConditionView conditionView;
    CustListView listView;
    /**
     * Backing rows shared by the adapter and loadMoreView; getView reads a row by position and
     * notifyDataSet checks its size to show or hide the no-result view.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    /**
     * Maps from the area picker; getData sends their "id" values, skips a null map, and also skips
     * a city id that is null or "0".
     */
    public Map<String,String> country;
    public Map<String,String> province;
    public Map<String,String> city;

    /**
     * Milliseconds compared with a row's parsed begin time; it starts as the device clock and is
     * replaced by ToolUtil.getServerTime when the first page is fetched.
     */
    long serverTime = 0;
    /**
     * Service-type options keyed by spId and content1; the tab at index 2 shows whatever has
     * loaded by the time it is opened.
     */
    public List<Map<String,String>> serviceList = new ArrayList<>();
    public String smartSort = "";//智能排序
    /**
     * These filters stay null until chosen; getData sends each one, like smartSort, only when
     * ToolUtil.stringNotNull accepts it.
     */
    public String activityType;
    public String productCategory;//产品分类
    public String minPrice ;
    public String maxPrice ;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        serverTime = System.currentTimeMillis();

        setContentView(R.layout.org_product_activity_list);

        // Loads the service-type options; on failure the message is shown as a toast and
        // serviceList keeps its current contents.
        String url = "apiPlaceholder/findPlaceholderByType?spType=1&zoneType=3";
        HttpUtil.doPost(url, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    serviceList = result.getResultList();
                }else{
                    showToast(result.getMessage());
                }
            }
        });

        conditionView = (OrgConditionView)findViewById(R.id.conditionView);
        // This order fixes the indexes handled in getPopContent: 0 location, 1 sort, 2 service
        // type, 3 filter.
        conditionView.initBarItems(new String[]{"地点","智能排序","服务类型","筛选"});
        conditionView.setOnConditionListener(new OnConditionListener() {
            @Override
            public View getPopContent(final int index) {
                if(index==0){
                    AreaConditionView view = new AreaConditionView(ProductActivityListActivity.this);
                    view.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener() {
                        @Override
                        public void onSelect(Map<String, String> countryMap, Map<String, String> provinceMap, Map<String, String> cityMap) {
                            country = countryMap;
                            province = provinceMap;
                            city = cityMap;
                            // The list reloads before the title changes; when the chosen city has
                            // no id the tab title falls back to 地点.
                            onRefresh();
                            String title = cityMap.get("name");
                            if(ToolUtil.stringIsNull(city.get("id"))){
                                title = "地点";
                            }
                            conditionView.setMenuTitle(index,title);
                        }
                    });
                    return view;
                }else if(index==1){
                    final List<Map<String,String>> list = new ArrayList<>();
                    // The key becomes smartSort; the empty key of 智能排序 clears sorting because
                    // getData omits empty values, while choosing 价格最低 at position 6 sends
                    // smartSort "6".
                    list.add(ToolUtil.createMap( new String[]{"key", "value"}, new String[]{"", "智能排序"}));
                    list.add(ToolUtil.createMap( new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
                    list.add(ToolUtil.createMap( new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
                    list.add(ToolUtil.createMap( new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
                    list.add(ToolUtil.createMap( new String[]{"key", "value"}, new String[]{"4", "离我最近"}));
                    list.add(ToolUtil.createMap( new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
                    list.add(ToolUtil.createMap( new String[]{"key", "value"}, new String[]{"6", "价格最低"}));
                    BarConditionView view = new BarConditionView(ProductActivityListActivity.this);
                    view.initItems(list,"key","value", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String id, int pos) {
                            smartSort = id;
                            onRefresh();
                            // The title is looked up by pos in the same list, so the label matches
                            // the option picked.
                            conditionView.setMenuTitle(index,list.get(pos).get("value"));
                        }
                    });
                    return view;

                }else if(index==2){
                    BarConditionView view = new BarConditionView(ProductActivityListActivity.this);
                    // The spId of the chosen entry becomes productCategory and its content1
                    // becomes the tab title.
                    view.initItems(serviceList,"spId","content1", "", new BarConditionView.OnItemSelectListener() {
                        @Override
                        public void onSelected(String id, int pos) {
                            productCategory = id;
                            onRefresh();
                            conditionView.setMenuTitle(index,serviceList.get(pos).get("content1"));
                        }
                    });
                    return view;

                }else if(index==3){
                    MoreConditionView view = new MoreConditionView(ProductActivityListActivity.this);
                    view.init(false, new MoreConditionView.OnMoreConditionListener() {
                        @Override
                        public void onConfirm(Double minPricent, Double maxPriceD, String company, String _activityType) {
                            // A negative bound leaves the earlier value in place; a bound of 100.0
                            // is stored as the string "100.0".
                            if(minPricent>=0){
                                minPrice = minPricent+"";
                            }
                            if(maxPriceD>=0){
                                maxPrice = maxPriceD+"";
                            }
                            // The activity type is replaced on every confirm, even when the price
                            // bounds are not.
                            activityType = _activityType;

                            onRefresh();
                        }
                    });
                    view.setShowProductActivityType(true);
                    return view;
                }

                return null;
            }
        });

        listView = (CustListView)findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Pull-down uses the same reload as onRefresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01,false);
        // Only "title" is bound automatically; getView fills the image, price, status and
        // description views itself.
        adapter = new SimpleAdapter(ProductActivityListActivity.this, dataList,R.layout.org_product_activity_list_render,
                new String[]{"title"},
                new int[]{R.id.txtProductTitle}) {
            public View getView(int position, View convertView,
                                ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);

                // The overlay is hidden first because row views can be reused, and only ended rows
                // show it again further down.
                view.findViewById(R.id.touming).setVisibility(View.GONE);

                // Wraps the row map to read the extra address and the begin time.
                ProductActivity productActivity = new ProductActivity(map);
                {
                    ImageView imageView = (ImageView) view.findViewById(R.id.imgProductLogo);
                    loaderImage.displayImage(map.get("logo"), imageView);
                }


                {
                    TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);
                    String price = "";
                    // A formatted price of exactly "0" shows 免费 in orange; any other value shows
                    // as "￥ " plus the amount in red.
                    String dd = ToolUtil.getMoneyName(map.get("price"));
                    if (dd.equals("0")) {
                        price = "免费";
                        txtPrice.setTextColor(getResources().getColor(R.color.orange));
                        txtPrice.setText(price);
                    } else {
                        price = "￥ " + dd;
                        txtPrice.setTextColor(getResources().getColor(R.color.text_red));
                        setTextView(R.id.txtPrice, price, view);
                    }
                }

                // Default status text, which the branches below replace for status 2, 1 and 0.
                setTextView(R.id.txtStatus,ProductActivity.getStatusName(map.get("status")),view);


                String desc = "";
                // The row shows the extra address, or 线上直播 when there is none.
                if(ToolUtil.stringNotNull(productActivity.getExtAddress())){
                    desc = desc+productActivity.getExtAddress();
                }else{
                    desc = desc+"线上直播";
                }

                setTextView(R.id.txtProductActivityDesc,desc,view);


                //0：已结束，1：进行中，2：未开始
                if(map.get("status").equals("2")){
                    // For a not-started row the status line shows the formatted begin time
                    // followed by 开始.
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm",productActivity.getBeginTime())+" 开始",view);
                }else if(map.get("status").equals("1")){
                    // For an in-progress row the begin time is written first and then replaced by
                    // 进行中 once serverTime is past it; with beginTime "1000" and serverTime 2000 it
                    // reads 进行中, and an unparsable time keeps the begin-time text.
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm",productActivity.getBeginTime())+" 开始",view);

                    try {
                        long beginTime = Long.parseLong(productActivity.getBeginTime());
                        if(serverTime>beginTime){
                            setTextView(R.id.txtStatus, "进行中",view);
                        }
                    }catch (Exception e){}
                }else if(map.get("status").equals("0")){
                    setTextView(R.id.txtStatus, "已结束", view);

                    // Ended rows show the overlay view on top of the row.
                    view.findViewById(R.id.touming).setVisibility(View.VISIBLE);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Opens the detail screen with the row's productId and its full map.
                        ProductActivityInfoActivity.start(ProductActivityListActivity.this,map.get("productId"),map);
                    }
                });
                return view;
            }
        };

        // The load-more helper shares listView, adapter and dataList, and init ties it to
        // refreshLayout.
        loadMoreView = new SmartLoadMoreView(this,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }


    /**
     * loadMoreView is assigned only at the end of onCreate, so this check covers calls made before
     * then.
     */
    public void onRefresh(){
        if(loadMoreView!=null){
            loadMoreView.reload();
        }
    }

    /**
     * Opens the search screen with searchIndex 1.
     */
    public void toSearch(View view){
        Intent intent = new Intent(this,OrgSearchActivity.class);
        intent.putExtra("searchIndex",1);
        startActivity(intent);
    }

    /**
     * After the base update, the no-result view is visible only when dataList is null or empty.
     */
    public void notifyDataSet(){
        super.notifyDataSet();
        if(dataList != null && dataList.size()>0){
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else{
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }


    /**
     * page is zero-based, so page 0 is sent as pageNum "1" and page 2 as "3"; any exception is
     * printed and an empty list is returned instead.
     */
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", "" + (page + 1));
            params.put("userId", getCurrentUserId());

            if(country!=null){
                params.put("countryId",country.get("id"));
            }
            if(province!=null){
                params.put("provinceId",province.get("id"));
            }

            if(city!=null){
                // Unlike country and province, a city id is sent only when it is present and not
                // "0".
                if(city.get("id")!=null && !city.get("id").equals("0")){
                    params.put("cityId",city.get("id"));
                }
            }

            if(ToolUtil.stringNotNull(smartSort)){
                params.put("smartSort",smartSort);
            }
            if(ToolUtil.stringNotNull(activityType)){
                params.put("activityType",activityType);
            }
            if(ToolUtil.stringNotNull(productCategory)){
                params.put("productCategory",productCategory);
            }
            if(ToolUtil.stringNotNull(minPrice)){
                params.put("minPrice",minPrice);
            }
            if(ToolUtil.stringNotNull(maxPrice)){
                params.put("maxPrice",maxPrice);
            }

            String url = "apiProductActivity/selectProductActivityByFilter";

            // Blocking post whose result list becomes this page's rows.
            ActionResult result = HttpUtil.doPost(url, params);
            // The first page refreshes serverTime, so row statuses are judged against the fetched
            // time, and it also resets the data count on loadMoreView.
            if(page == 0){
                serverTime = ToolUtil.getServerTime();
                loadMoreView.setDataCount(999999);
            }

            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

}
