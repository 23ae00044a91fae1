/*
 * Lists the current user's collected product activities in a paged list with pull-to-refresh. Each
 * row shows a price, a place and a status line worked out against serverTime. onCreate inflates
 * the layout and builds a SimpleAdapter over dataList, then gives both to a SmartLoadMoreView, so
 * all three share one list. getData fetches a zero-based page and, for page 0, replaces
 * serverTime. getView compares each activity's begin time with that value. notifyDataSet swaps the
 * refresh layout and the no-result view depending on whether dataList has rows.
 */
package com.lorrorix.kingsuper.activity.user.userCollect;

import android.content.Context;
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

    CustListView listView;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    Map<String, List<Map<String, String>>> pingList = new HashMap<>();

    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;

    int screenWidth = 0;
    int dp10 = 0;
    /**
     * A millisecond timestamp compared with each activity's begin time. onCreate seeds it from the
     * device clock, and getData overwrites it with ToolUtil.getServerTime() when page 0 is
     * fetched.
     */
    long serverTime = 0;
    List<String> videoPathList = new ArrayList<>();
    Map<String, String> atUserNames = new HashMap<>();

    User user;
    UserInfo userInfo;
    BaseActivity baseActivity;

    private SmartRefreshLayout refreshLayout;

    SmartLoadMoreView loadMoreView;


    public ProductActivityView(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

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
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);


        // SimpleAdapter binds only the title. Price, status, description and the click handler are
        // set by hand in getView.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_product_activity_list_render

                , new String[]{"title",}

                , new int[]{R.id.txtProductTitle,}) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);
                // Wraps the row map so that the extended address and begin time can be read
                // through ProductActivity's getters.
                final ProductActivity activity = new ProductActivity(map);

                TextView txtPrice;

                final ImageView imgProductLogo = (ImageView) view.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage(map.get("logo"), imgProductLogo);

                txtPrice = (TextView) view.findViewById(R.id.txtPrice);
                String price = ToolUtil.getMoneyName(map.get("price"));
                // Only the exact string "0" counts as free and gets the fixed label in orange. A
                // value such as "0.00" takes the red branch instead and shows the formatted price
                // after the currency sign.
                if ("0".equals(map.get("price"))) {
                    txtPrice.setTextColor(getResources().getColor(R.color.orange));
                    txtPrice.setText("免费");
                } else {
                    txtPrice.setTextColor(getResources().getColor(R.color.text_red));
                    setTextView(R.id.txtPrice, "￥ " + price, view);
                }

                // Sets the default status name. The branches below replace it for status "2", "1"
                // and "0", so any other status keeps this text.
                setTextView(R.id.txtStatus, ProductActivity.getStatusName(map.get("status")), view);
                String desc = "";
                // A row whose extended address passes ToolUtil.stringNotNull shows that address;
                // any other row shows a fixed label instead.
                if (ToolUtil.stringNotNull(activity.getExtAddress())) {
                    desc += activity.getExtAddress();
                } else {
                    desc += "线上直播";
                }

                setTextView(R.id.txtProductActivityDesc, desc, view);

                if (map.get("status").equals("2")) {
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm", activity.getBeginTime()) + " 开始", view);
                } else if (map.get("status").equals("1")) {
                    // Status "1" first shows the begin time. The text changes to the in-progress
                    // label once serverTime is past it: beginTime 1000 with serverTime 2000 shows
                    // in progress. If the begin time does not parse as a long, the exception is
                    // swallowed and the begin-time text stays.
                    setTextView(R.id.txtStatus, ToolUtil.getTime("yyyy-MM-dd HH:mm", activity.getBeginTime()) + " 开始", view);
                    try {
                        long beginTime = Long.parseLong(activity.getBeginTime());
                        if (serverTime > beginTime) {
                            setTextView(R.id.txtStatus, "进行中", view);
                        }
                    } catch (Exception e) {
                    }
                } else if (map.get("status").equals("0")) {
                    setTextView(R.id.txtStatus, "已结束", view);
                }


                // Captures this row's map, so a recycled view opens the entry it was last bound
                // to, passing productId and the map.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductActivityInfoActivity.start(baseActivity, map.get("productId"), map);

                    }
                });

                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Toggles the whole refreshLayout, not only the list, against contentNoResult. A null or empty
     * dataList counts as no result. There is no try/catch here, so the views must already be
     * inflated.
     */
    public void notifyDataSet() {
        super.notifyDataSet();

        if (dataList != null && dataList.size() > 0) {
            refreshLayout.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        } else {
            refreshLayout.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
        }

    }

    /**
     * page is zero-based, sent as pageNum page + 1. Exceptions are printed and give an empty list;
     * otherwise the server's result list is returned unchanged, possibly null.
     */
    public List getData(int page) {
        try {

            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (page + 1));
            map.put("userId", getCurrentUserId());
            map.put("collectType", "8");
            ActionResult ar = HttpUtil.doPost("apiCollect/getCollectByType", map);

            // A reload from page 0 also refreshes serverTime, so rows bound after it use the newer
            // time. The load-more data count is reset only here.
            if (page == 0) {
                serverTime = ToolUtil.getServerTime();
                loadMoreView.setDataCount(999999);
            }

            return ar.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
