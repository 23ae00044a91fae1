/*
 * Lists product activities whose title matches the search box, in a pull-to-refresh list driven by
 * a SmartLoadMoreView over dataList. Each row's status picks its label: a start time, an
 * in-progress or ended label, or the plain status name. Ended rows also get an overlay. Whether a
 * status "1" row counts as in progress depends on serverTime. onCreate seeds serverTime from the
 * device clock, and each first-page fetch in getData replaces it with ToolUtil.getServerTime.
 */
package com.lorrorix.kingsuper.activity.org.searchPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrgSearchActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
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

public class ProductActivityView extends BaseView {
    /**
     * Set by the constructor, which casts the context to OrgSearchActivity and throws
     * ClassCastException otherwise; getData reads its search box.
     */
    OrgSearchActivity baseActivity;
    User user;
    UserInfo userInfo;
    SmartLoadMoreView loadMoreView;

    private SmartRefreshLayout refreshLayout;
    CustListView listView;
    SimpleAdapter adapter;

    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    int screenWidth = 0;
    int dp10 = 0;
    /**
     * Compared directly with each row's parsed beginTime; holds the device clock until the first
     * page fetch replaces it.
     */
    long serverTime = 0;

    public ProductActivityView(Context context) {
        super(context);
        baseActivity = (OrgSearchActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        serverTime = System.currentTimeMillis();

        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        dp10 = ToolUtil.dip2px(baseActivity, 10);

        LayoutInflater.from(getContext()).inflate(R.layout.article_search_huati_list, this);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        listView = (CustListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // loadMoreView is assigned at the end of onCreate, before init connects the helper
                // to refreshLayout, so it is set when a refresh fires.
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        // Only title binds automatically to txtProductTitle; logo, price, status and address are
        // set in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_product_activity_list_render, new String[]{"title"}, new int[]{R.id.txtProductTitle}) {
            public View getView(int position, View vItem, ViewGroup parent) {
                vItem = super.getView(position, vItem, parent);
                final Map<String, String> item = dataList.get(position);

                // Hidden first because a recycled row may come from an ended activity whose
                // overlay was shown.
                vItem.findViewById(R.id.touming).setVisibility(View.GONE);
                final ProductActivity model = new ProductActivity(item);

                ImageView imgLogo = (ImageView) vItem.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage(item.get("logo"), imgLogo);

                TextView priceView = (TextView) vItem.findViewById(R.id.txtPrice);
                String price = ToolUtil.getMoneyName(item.get("price"));
                // A formatted price of "0" shows a fixed label in orange; "99" shows "￥ 99" in
                // red. Both branches set the color so a recycled row never keeps the previous one.
                if (price.equals("0")) {
                    priceView.setTextColor(getResources().getColor(R.color.orange));
                    priceView.setText("免费");
                } else {
                    priceView.setTextColor(getResources().getColor(R.color.text_red));
                    setTextView(R.id.txtPrice, "￥ " + price, vItem);
                }

                // Default label; the branches below overwrite it for status 2, 1 and 0, so any
                // other status keeps this name.
                setTextView(R.id.txtStatus, ProductActivity.getStatusName(item.get("status")), vItem);

                String address = "";
                // When the activity has no extended address, a fixed fallback label replaces it.
                if (ToolUtil.stringNotNull(model.getExtAddress())) {
                    address = address + model.getExtAddress();
                } else {
                    address = address + "线上直播";
                }
                setTextView(R.id.txtProductActivityDesc, address, vItem);


                if ((item.get("status")).equals("2")) {
                    // Status "2" shows the begin time formatted as yyyy-MM-dd HH:mm followed by a
                    // fixed suffix.
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm", model.getBeginTime()) + " 开始", vItem);
                } else if (item.get("status").equals("1")) {
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm", model.getBeginTime()) + " 开始", vItem);

                    try {
                        // With beginTime 1000 and serverTime 2000 the label becomes the
                        // in-progress text; a non-numeric begin time makes parseLong throw, and
                        // the start label stays.
                        long beginTime = Long.parseLong(model.getBeginTime());

                        if (serverTime > beginTime) {
                            setTextView(R.id.txtStatus, "进行中", vItem);
                        }
                    } catch (Exception ex) {

                    }
                } else if (item.get("status").equals("0")) {
                    // Status "0" gets the ended label and turns the overlay on.
                    setTextView(R.id.txtStatus, "已结束", vItem);
                    vItem.findViewById(R.id.touming).setVisibility(View.VISIBLE);
                }

                vItem.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail screen with the row's productId and the full map,
                        // captured through the final item.
                        ProductActivityInfoActivity.start(baseActivity,item.get("productId"),item);
                    }
                });

                return vItem;
            }
        };
        // Built after the adapter; the helper receives this view as its data source together with
        // the list, adapter and dataList.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (loadMoreView == null) {
            return;
        }
        loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();

        // Hides the whole refresh container rather than only the list when dataList is null or
        // empty, and shows the no-result panel instead.
        if(dataList!=null&&dataList.size()>0){
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else {
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int page) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();

        try {
            Map<String, String> param = new HashMap<>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", (page + 1) + "");
            param.put("userId", getCurrentUserId());
            // Filters only by title; unlike the other search pages, no category is sent.
            param.put("title", baseActivity.txtSearch.getText().toString());

            ActionResult result = HttpUtil.doPost("apiProductActivity/selectProductActivityByFilter", param);

            if (page == 0) {
                //总数
                serverTime = ToolUtil.getServerTime();
                loadMoreView.setDataCount(999999);
            }

            return result.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return list;
    }
}
