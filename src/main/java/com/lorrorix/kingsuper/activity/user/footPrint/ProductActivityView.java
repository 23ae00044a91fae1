/*
 * Pages the signed-in user's type-8 footprint records into a pull-to-refresh list. Each row shows
 * a logo, a title, a price, a place and a status line. onCreate sets a provisional serverTime,
 * inflates the layout and wires the refresh listener. It then builds a SimpleAdapter whose getView
 * derives the price and status text from each row map, and hands the same dataList to the
 * load-more helper. getData fetches a page; on the first page it replaces serverTime with
 * ToolUtil.getServerTime(), and getView compares that value against each start time.
 */
package com.lorrorix.kingsuper.activity.user.footPrint;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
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

    SimpleAdapter adapter;
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    int screenWidth = 0;
    int dp10 = 0;
    List<String> videoPathList = new ArrayList<>();
    Map<String, String> atUserNames = new HashMap<>();
    UserInfo userInfo;
    BaseActivity baseActivity;
    User user;
    long serverTime = 0;
    private SmartRefreshLayout refreshLayout;

    public ProductActivityView(Context context) {
        super(context);

        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Provisional value from the device clock; getData overwrites it when it loads the first
        // page.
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
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // loadMoreView is assigned at the end of onCreate. This runs only when the user
                // pulls, by which time it is set.
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_product_activity_list_render, new String[]{"title"}, new int[]{
                R.id.txtProductTitle,
        }) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final Map map = dataList.get(position);
                // ProductActivity wraps the same row map and supplies the address and begin time
                // used below.
                ProductActivity productActivity = new ProductActivity(map);

                ImageView imgProductLogo = (ImageView) view.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage((String) map.get("logo"), imgProductLogo);

                TextView txtPrice = (TextView) view.findViewById(R.id.txtPrice);
                String price = ToolUtil.getMoneyName((String) map.get("price"));
                // Only the exact string "0" counts as free and gets the orange free label. Any
                // other value, such as "0.00", is shown in red as "￥ " followed by the
                // getMoneyName text.
                if ("0".equals(map.get("price"))) {
                    txtPrice.setTextColor(getResources().getColor(R.color.orange));
                    txtPrice.setText("免费");
                } else {
                    txtPrice.setTextColor(getResources().getColor(R.color.text_red));
                    setTextView(R.id.txtPrice, "￥ " + price, view);
                }

                // This sets a default status label from getStatusName; statuses "2", "1" and "0"
                // overwrite it below.
                setTextView(R.id.txtStatus, ProductActivity.getStatusName((String) map.get("status")), view);

                String desc = "";
                // A non-empty extAddress is shown as is; otherwise a fixed online-live label is
                // shown.
                if (ToolUtil.stringNotNull(productActivity.getExtAddress())) {
                    desc += productActivity.getExtAddress();
                } else {
                    desc += "线上直播";
                }
                setTextView(R.id.txtProductActivityDesc, desc, view);

                // status is dereferenced through equals, so every row needs one. Statuses "2" and
                // "1" show the begin time as yyyy-MM-dd HH:mm followed by a start label.
                if (((String) map.get("status")).equals("2")) {
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm", productActivity.getBeginTime()) + " 开始", view);
                } else if (((String) map.get("status")).equals("1")) {
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm", productActivity.getBeginTime()) + " 开始", view);
                    try {
                        long startTime = Long.parseLong(productActivity.getBeginTime());
                        // beginTime is parsed as a long and compared directly with serverTime, so
                        // both must use the same units. With serverTime 2000, a beginTime of
                        // "1500" switches the label to in progress, while "2500" keeps the start
                        // time. A non-numeric beginTime also keeps the start-time text.
                        if (serverTime > startTime) {
                            setTextView(R.id.txtStatus, "进行中", view);
                        }
                    } catch (Exception ex) {
                    }
                } else if (((String) map.get("status")).equals("0")) {
                    setTextView(R.id.txtStatus, "已结束", view);
                }

                // The listener is set again on each getView, so a recycled row opens the product
                // it now shows, passing productId and the row map.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductActivityInfoActivity.start(baseActivity, (String) map.get("productId"), map);
                    }
                });

                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // Hides the whole refreshLayout, not only the list, when no row is loaded, and shows
        // contentNoResult instead.
        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            refreshLayout.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    public List getData(int pageIndex) {
        try {
            Map map = new HashMap();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            // One-based page number: pageIndex 0 sends "1".
            map.put("pageNum", "" + (pageIndex + 1));
            map.put("userId", getCurrentUserId());
            map.put("footprintType", "8");
            ActionResult ret = HttpUtil.doPost("apiFootprint/selectFootprintByType", map);

            if(pageIndex==0){
                // On the first page only, serverTime is replaced and 999999 is passed to
                // setDataCount; later pages keep both unchanged.
                serverTime = ToolUtil.getServerTime();
                loadMoreView.setDataCount(999999);
            }

            // Rows are returned unchanged and a null result list stays null. An exception is
            // printed and an empty list returned.
            return ret.getResultList();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return new ArrayList();
    }

}
