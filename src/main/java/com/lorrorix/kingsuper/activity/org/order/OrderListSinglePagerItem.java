/*
 * Shows one pageable, pull-to-refreshable list of the current user's orders, filtered by the
 * "status" and "payStatus" values in params. onCreate inflates the layout and builds three image
 * loaders and a SimpleAdapter over dataList. It then hands listView, adapter and that same
 * dataList to a SmartLoadMoreView, so rows reach the screen through the shared list. getData
 * fetches and enriches one page of orders, and notifyDataSet switches between the list and the
 * no-result panel. onCreate must run first, because getData and the refresh listener use
 * loadMoreView without a null check.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.model.Order;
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

public class OrderListSinglePagerItem extends BaseView {
    /**
     * Shared by reference with the adapter and loadMoreView, so it has to be changed in place;
     * assigning a new list would leave both holding the old one.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView listView;
    UserInfo userInfo;
    SmartLoadMoreView loadMoreView;
    User user;
    SimpleAdapter adapter;
    /**
     * All three loaders stay null until onCreate builds them, and getView depends on them.
     */
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    private SmartRefreshLayout refreshLayout;
    BaseActivity baseActivity;
    public OrderListSinglePagerItem(Context context) {
        super(context);
        // The context must be a BaseActivity, or this cast throws ClassCastException when the view
        // is built.
        baseActivity = (BaseActivity) context;
    }

    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.org_order_list_pager_single_item, this);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();
        listView = (CustListView) this.findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // Pull-down refresh goes through loadMoreView.reload. loadMoreView is only assigned later
        // in onCreate, but a gesture can only fire once onCreate has finished.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });
        // Each loader has its own placeholder drawable and flag: user heads and org logos use the
        // first, product images the second.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
        // The base adapter fills only organName, productTitle and groupMoney (groupMoney comes
        // from getData); the getView override handles every other field.
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_order_list_pager_item_list_render, new String[]{"organName", "productTitle", "groupMoney"}, new int[]{R.id.txtOrgName, R.id.txtProductTitle, R.id.txtGroupMoney}) {
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView may hand back a recycled row, so each optional section, label and
                // button is reset to GONE before the row's own values turn some back on.
                View view1 = super.getView(position, convertView, parent);
                final Map map = dataList.get(position);
                view1.findViewById(R.id.contentOrg).setVisibility(View.GONE);
                view1.findViewById(R.id.contentProductActivity).setVisibility(View.GONE);
                view1.findViewById(R.id.txtBeginTime).setVisibility(View.GONE);
                // Stores the row map as the tag so anything reading these views' tags gets this
                // row.
                view1.findViewById(R.id.contentProductActivity).setTag(map);
                view1.findViewById(R.id.contentOrg).setTag(map);
                view1.findViewById(R.id.contentTitle).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the sport-user shop when only spRealName is set, and the
                        // organisation page when only organName is set; if both or neither are
                        // set, the click does nothing.
                        if (ToolUtil.stringIsNull((String) map.get("organName")) && ToolUtil.stringNotNull((String) map.get("spRealName"))) {
                            OrgSportUserShopInfoActivity.start(baseActivity, (String) map.get("sportUserId"));
                        } else if (ToolUtil.stringIsNull((String) map.get("spRealName")) && ToolUtil.stringNotNull((String) map.get("organName"))) {
                            OrganInfoActivity.start(baseActivity,(String) map.get("organId"));
                        }
                    }
                });
                // Activity products (productType "2") take priority: they show the formatted begin
                // time, e.g. "2024-05-01 09:30" plus the start suffix, and the org section, even
                // if spRealName is set.
                if (map.get("productType") != null && ((String) map.get("productType")).equals("2")) {
                    view1.findViewById(R.id.txtBeginTime).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtBeginTime, ToolUtil.getTime("yyyy-MM-dd HH:mm", (String) map.get("beginTime")) + "开始", view1);
                    view1.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                } else if (ToolUtil.stringIsNull((String) map.get("organName")) && ToolUtil.stringNotNull((String) map.get("spRealName"))) {
                    // A sport-user order fills the product-activity block: name, count, title,
                    // service time per use, description and unit price.
                    setTextView(R.id.txtOrgName, (String) map.get("spRealName"), view1);
                    setTextView(R.id.txtBuyCount2, "×" + (String) map.get("buyCount"), view1);
                    setTextView(R.id.txtGoodsName2, (String) map.get("productTitle"), view1);
                    setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS((String) map.get("productServiceTime")) + "/次", view1);
                    setTextView(R.id.txtDescription, (String) map.get("productDescription"), view1);
                    setTextView(R.id.txtPrice2, "￥" + ToolUtil.getMoneyName((String) map.get("productPrice")), view1);
                    view1.findViewById(R.id.contentProductActivity).setVisibility(View.VISIBLE);
                } else {
                    view1.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                }
                TextView tv = (TextView) view1.findViewById(R.id.txtStatus);
                tv.setVisibility(View.VISIBLE);
                tv.setText((String)map.get("statusStr"));
                tv.setTextColor(getResources().getColor(R.color.blue_text));
                // statusStr is expected to be non-null, since getData always sets it; the refund
                // label switches the colour from blue to red.
                if (((String)map.get("statusStr")).equals("已退款")) {
                    tv.setTextColor(getResources().getColor(R.color.text_red));
                }
                // Every action button is hidden first, so a recycled row never keeps buttons from
                // an earlier status.
                view1.findViewById(R.id.btnTuiKuan).setVisibility(View.GONE);
                view1.findViewById(R.id.btnTouSu).setVisibility(View.GONE);
                view1.findViewById(R.id.btnFuKuan).setVisibility(View.GONE);
                view1.findViewById(R.id.btnFuKuan2).setVisibility(View.GONE);
                view1.findViewById(R.id.btnQueRen).setVisibility(View.GONE);
                view1.findViewById(R.id.btnPingJia).setVisibility(View.GONE);
                view1.findViewById(R.id.btnXieRiJi).setVisibility(View.GONE);
                view1.findViewById(R.id.btnChaKanPingJia).setVisibility(View.GONE);
                view1.findViewById(R.id.btnChaKanDingDan).setVisibility(View.GONE);
                view1.findViewById(R.id.btnViewTouSu).setVisibility(View.GONE);
                view1.findViewById(R.id.imgNaoZhong).setVisibility(View.GONE);
                // status must be present. Buttons by status: 0 is pay with the clock icon; 1 is
                // refund plus the second pay button; 2 is complaint state plus confirm; 3 is
                // review; 4 is view review plus diary; 5 with payStatus "1" is view review; 6 is
                // view order. Any other value shows no buttons.
                if (((String)map.get("status")).equals("0")) {
                    view1.findViewById(R.id.btnFuKuan).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnFuKuan).setTag(map);
                    view1.findViewById(R.id.imgNaoZhong).setVisibility(View.VISIBLE);
                } else if (((String)map.get("status")).equals("1")) {
                    view1.findViewById(R.id.btnTuiKuan).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnTuiKuan).setTag(map);
                    view1.findViewById(R.id.btnFuKuan2).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnFuKuan2).setTag(map);
                } else if (((String)map.get("status")).equals("2")) {
                    // complainStatus 1, 2 and 3 reuse one button with different text; null or any
                    // other value shows the file-complaint button.
                    if (map.get("complainStatus")!= null && ((String)map.get("complainStatus")).equals("1")) {
                        view1.findViewById(R.id.btnViewTouSu).setVisibility(View.VISIBLE);
                        setTextView(R.id.btnViewTouSu, "取消投诉", view1);
                        view1.findViewById(R.id.btnViewTouSu).setTag(map);
                    } else if (map.get("complainStatus")!= null && ((String)map.get("complainStatus")).equals("2")) {
                        view1.findViewById(R.id.btnViewTouSu).setVisibility(View.VISIBLE);
                        setTextView(R.id.btnViewTouSu, "协商中", view1);
                        view1.findViewById(R.id.btnViewTouSu).setTag(map);
                    } else if (map.get("complainStatus")!= null && ((String)map.get("complainStatus")).equals("3")) {
                        view1.findViewById(R.id.btnViewTouSu).setVisibility(View.VISIBLE);
                        setTextView(R.id.btnViewTouSu, "已完成", view1);
                        view1.findViewById(R.id.btnViewTouSu).setTag(map);
                    } else {
                        view1.findViewById(R.id.btnTouSu).setVisibility(View.VISIBLE);
                        view1.findViewById(R.id.btnTouSu).setTag(map);
                    }
                    view1.findViewById(R.id.btnQueRen).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnQueRen).setTag(map);
                } else if (((String)map.get("status")).equals("3")) {
                    view1.findViewById(R.id.btnPingJia).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnPingJia).setTag(map);
                } else if (((String)map.get("status")).equals("4")) {
                    view1.findViewById(R.id.btnChaKanPingJia).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnChaKanPingJia).setTag(map);
                    view1.findViewById(R.id.btnXieRiJi).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnXieRiJi).setTag(map);
                } else if (((String)map.get("status")).equals("5") && ((String)map.get("payStatus")).equals("1")) {
                    view1.findViewById(R.id.btnChaKanPingJia).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnChaKanPingJia).setTag(map);
                } else if (((String)map.get("status")).equals("6")) {
                    view1.findViewById(R.id.btnChaKanDingDan).setVisibility(View.VISIBLE);
                    view1.findViewById(R.id.btnChaKanDingDan).setTag(map);
                }
                ImageView imgOrgLogo = (ImageView) view1.findViewById(R.id.imgOrgLogo);
                // A sport-user head image takes priority over the organisation logo in the same
                // ImageView.
                if (ToolUtil.stringNotNull((String) map.get("spUserImg"))) {
                    loaderUserHead.displayImage((String) map.get("spUserImg"), imgOrgLogo);
                } else {
                    loaderUserHead.displayImage((String) map.get("organLogo"), imgOrgLogo);
                }
                ImageView imgProductLogo = (ImageView) view1.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage((String) map.get("productLogo"), imgProductLogo);
                setTextView(R.id.txtBuyCount, "×" + (String) map.get("buyCount"), view1);
                // An empty money value or "0" counts as free. Because this runs after the status
                // block, it also hides the refund button that status "1" showed.
                if (ToolUtil.stringIsNull((String) map.get("money")) || ((String) map.get("money")).trim().equals("0")) {
                    setTextView(R.id.txtApplyMoneyTip, "金额：", view1);
                    setTextView(R.id.txtApplyMoney, "免费", view1);
                    view1.findViewById(R.id.btnTuiKuan).setVisibility(View.GONE);
                } else  {
                    // buyType "0" shows the deposit, productApplyPrice times buyCount; any other
                    // value shows the full productPrice times buyCount. For example, 500 and 3 are
                    // passed as 1500 to getMoneyName. Both values must parse as numbers.
                    if (((String) map.get("buyType")).equals("0")) {
                        setTextView(R.id.txtApplyMoneyTip, "预约金：", view1);
                        setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(Long.parseLong((String) map.get("productApplyPrice"))*Integer.parseInt((String) map.get("buyCount"))), view1);
                    } else {
                        setTextView(R.id.txtApplyMoneyTip, "全额：", view1);
                        setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(Long.parseLong((String) map.get("productPrice"))*Integer.parseInt((String) map.get("buyCount"))), view1);
                    }
                }
                // INVISIBLE keeps the space the row reserves for this block; only status "1" fills
                // it, with the balance due and the expiry time.
                view1.findViewById(R.id.contentPayMoney).setVisibility(View.INVISIBLE);
                if (((String)map.get("status")).equals("1")) {
                    setTextView(R.id.txtGroupMoneyTip, "待付尾款：", view1);
                    view1.findViewById(R.id.contentPayMoney).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtLestTime, "有效期至：" + ToolUtil.getTime("yyyy-MM-dd HH:mm:ss", (String) map.get("applyEndTime")), view1);
                }
                return view1;
            }
        };
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    /**
     * Null-checked because this can be called before onCreate has created loadMoreView.
     */
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    /**
     * Shows the empty-result panel in place of the list whenever dataList has no rows.
     */
    public void notifyDataSet() {
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            listView.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * page is zero-based, while the server's pageNum is one-based: page 0 is sent as "1".
     */
    public List getData(int page) {
        try {
            Map map = new HashMap();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (page + 1));
            map.put("status", params.get("status"));
            map.put("payStatus", params.get("payStatus"));
            map.put("userId", getCurrentUserId());
            ActionResult rs = HttpUtil.doPost("apiOrder/getOrderStatusListByUserId", map);
            // The first page resets loadMoreView's data count to a fixed large value; later pages
            // leave it as it is.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (rs.getResultList() != null && rs.getResultList().size() > 0) {
                for(int i =0; i < rs.getResultList().size(); i++) {
                    Map map1 = (Map)rs.getResultList().get(i);
                    // Adds fields the adapter reads: statusStr from status and payStatus, groupId
                    // copied from orderHeaderId, and groupMoney.
                    map1.put("statusStr", Order.getStatusName((String)map1.get("status"), (String)map1.get("payStatus")));
                    map1.put("groupId", map1.get("orderHeaderId"));
                    if (ToolUtil.stringNotNull((String) map1.get("money"))) {
                        // groupMoney is money minus payMoney, e.g. 10000 - 3000 is passed as 7000
                        // to getMoneyName. payMoney must then parse too, or the whole page fails
                        // into the catch below.
                        map1.put("groupMoney", "￥" + ToolUtil.getMoneyName(Long.parseLong((String)map1.get("money")) - Long.parseLong((String)map1.get("payMoney"))));
                    }
                }
            }
            // Returns the server's list itself, with the enriched maps; this is null when the
            // result carries no list.
            return rs.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
