/*
 * Lists orders across six pager pages, each filtered by a status/payStatus pair, with a tab strip
 * kept in step with the pager. The status intent extra picks the starting tab by its first
 * character. Row buttons pass the tapped view, and its tag map becomes selectMap, which drives the
 * detail, pay, refund, complaint, rating, comment and diary screens. Their results return through
 * onActivityResult, which refreshes the current page. After a rating, or an order-info result with
 * status "3", it also chains into the next screen with the same selectMap. selectMap is saved and
 * restored across recreation.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderRepayApplyActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;

//订单列表
public class OrderListActivity extends BaseActivity {
    /**
     * Row data of the order last acted on. Handlers read it right after taking the tag, and
     * onActivityResult updates its status and reuses it when chaining with a null view.
     */
    Map<String, String> selectMap;
    private CustViewPager viewPager;
    private List<BaseView> viewList = new ArrayList<>();
    LinearLayout contentTab;
    /**
     * Raw intent extra. Only its first character is used, to choose the opening tab.
     */
    String status;

    String payStatus;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectMap = (Map<String, String>) savedInstanceState.getSerializable("selectMap");
        }
        setContentView(R.layout.org_order_list);
        contentTab = (LinearLayout) findViewById(R.id.contentTab);
        status=getIntent().getStringExtra("status");
        payStatus=getIntent().getStringExtra("payStatus");
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        // Page index must match the child index in contentTab, because setTab and changeTab both
        // rely on it. The first two pages use OrderListPagerItem and the other four
        // OrderListSinglePagerItem.
        viewList.add(new OrderListPagerItem(this).addParam("status", "").addParam("payStatus", ""));
        viewList.add(new OrderListPagerItem(this).addParam("status", "0").addParam("payStatus", "0"));
        viewList.add(new OrderListSinglePagerItem(this).addParam("status", "1").addParam("payStatus", "3"));
        viewList.add(new OrderListSinglePagerItem(this).addParam("status", "2").addParam("payStatus", "1"));
        viewList.add(new OrderListSinglePagerItem(this).addParam("status", "3").addParam("payStatus", ""));
        viewList.add(new OrderListSinglePagerItem(this).addParam("status", "4").addParam("payStatus", ""));

        viewPager.init(viewList, new CustViewPager.OnPageListener() {
            @Override
            public void onPageSelected(int position) {

                // Each page change reloads the page just shown and recolours the tabs, including
                // the change made by setTab below.
                viewList.get(position).onRefresh();
                changeTab(position);
            }
        });
        // startsWith matches the first character, so both "2" and "21" pick child 3. A null or
        // empty status, or an unmatched first character, picks child 0.
        if(ToolUtil.stringIsNull(status)){
            setTab(contentTab.getChildAt(0));
        }else if(status.startsWith("0")) {
            setTab(contentTab.getChildAt(1));
        }else if(status.startsWith("1")) {
            setTab(contentTab.getChildAt(2));
        }else if(status.startsWith("2")) {
            setTab(contentTab.getChildAt(3));
        }else if(status.startsWith("3")) {
            setTab(contentTab.getChildAt(4));
        }else if(status.startsWith("4")) {
            setTab(contentTab.getChildAt(5));
        }else{
            setTab(contentTab.getChildAt(0));
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectMap != null) {
            // Copying into a HashMap gives Bundle a Serializable object, whatever Map type the tag
            // held.
            outState.putSerializable("selectMap", new HashMap<>(selectMap));
        }
    }

    //订单详情
    public void toOrderInfo(View view) {

        // When view is null, getTag throws and the empty catch keeps the previous selectMap. Every
        // handler below behaves the same way.
        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtra("orderHeaderId", selectMap.get("orderHeaderId"));
        // An order with payStatus "0" gets only orderHeaderId. Any other payStatus also sends
        // orderId.
        if (!new Order(selectMap).getPayStatus().equals("0")) {
            intent.putExtra("orderId", selectMap.get("orderId"));
        }
        startActivityForResult(intent, 100);
    }

    //申请退款
    public void toRepayApply(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, OrderRepayApplyActivity.class);
        intent.putExtra("orderHeaderId", selectMap.get("orderHeaderId"));
        intent.putExtra("orderId", selectMap.get("orderId"));
        startActivityForResult(intent, 100);
    }

    public void cancelComplain(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        // Only complainStatus "1" shows the dialog. A missing key or any other value makes the tap
        // do nothing.
        if(selectMap.get("complainStatus")!=null){
            if(selectMap.get("complainStatus").equals("1")) {
                showOrderDialog(R.drawable.icon_order_confirm_01, "确定要取消投诉吗？","取消投诉", "继续投诉",  new BaseActivity.onDialogClick() {
                    @Override
                    public void onClick() {
                        //取消投诉
                        Map<String, String> param = new HashMap<>();
                        // Runs from the dialog's click callback, so ocId is read from selectMap
                        // when the callback fires, not when the dialog opened. A success reloads
                        // the current page so the row shows its new complaint state.
                        param.put("userId", getCurrentUserId());
                        param.put("ocId", selectMap.get("ocId"));

                        HttpUtil.doPost("apiOrder/orderCancelComplain", param, new OnHttpResultListener() {
                            @Override
                            public void onResult(ActionResult result) {
                                if (result.isSuccess()) {
                                    showToast("已成功取消投诉");
                                    viewList.get(viewPager.getCurrentItem()).onRefresh();
                                } else {
                                    showToast(result.getMessage());
                                }
                            }
                        });
                    }
                });


            }
        }


    }

    //投诉
    public void complainOrder(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, OrderComplainActivity.class);

        // All row fields are forwarded, so the complaint screen gets the whole order.
        for (String key : selectMap.keySet()) {
            intent.putExtra(key, selectMap.get(key));
        }
        startActivityForResult(intent, 100);
    }

    //查看评价
    public void toPingList(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }

        Map<String, String> param = new HashMap<>();
        param.put("userId", getCurrentUserId());
        param.put("orderId", selectMap.get("orderId"));

        // The listener's text is shown while the request runs. On success each returned entry
        // becomes a string extra for the comment screen; otherwise the server message is toasted.
        HttpUtil.doPost("apiObjectComments/findCommentsByOrderId", param, new OnHttpResultListener("正在获取评价信息...") {

            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    Intent intent = new Intent(OrderListActivity.this, OrgGoodsPingInfoActivity.class);
                    Map<String, String> map = result.getMapList();
                    for (String key : map.keySet()) {
                        intent.putExtra(key, map.get(key));
                    }
                    startActivity(intent);
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    //去支付
    public void toPay(View view) {
        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(OrderListActivity.this, OrgOrderPayActivity.class);
        // The products list holds the row map only when the order's status is "1"; otherwise an
        // empty list is sent. If the JSON conversion throws, the data extra is left unset but the
        // pay screen still opens.
        List<Map<String, String>> products = new ArrayList<>();
        intent.putExtra("orderHeaderId", selectMap.get("orderHeaderId"));
        intent.putExtra("orderHeaderNo", selectMap.get("orderHeaderNo"));
        if (new Order(selectMap).getStatus().equals("1")) {
            products.add(selectMap);
        }
        try {
            intent.putExtra("data", ToolUtil.listToJson(products));
        } catch (Exception e) {

        }
        startActivityForResult(intent, 100);

    }

    //评价
    public void toPingInfo(View view) {
        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, OrgOrderPingActivity.class);
        // All row fields are forwarded, so the rating screen gets the whole order.
        for (String key : selectMap.keySet()) {
            intent.putExtra(key, selectMap.get(key));
        }
        startActivityForResult(intent, 100);
    }


    //写日记
    public void toWriteDiary(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, DayBookManagerActivity.class);
        // The autoDiary flag goes along with every row field, so the day-book screen receives the
        // same order data.
        intent.putExtra("autoDiary", true);

        for (String key : selectMap.keySet()) {
            intent.putExtra(key, selectMap.get(key));
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every launch uses request code 100, so the branch is chosen by resultCode alone. Pay and
        // complaint results only reload the current page and leave selectMap as it is.
        if (resultCode == OrgOrderPayActivity.RESULT_CODE_PAY_SUCCESS) {
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        } else if (resultCode == OrderComplainActivity.RESULT_CODE_COMPLAIN_OK) {

            viewList.get(viewPager.getCurrentItem()).onRefresh();
        } else if (resultCode == OrderRepayApplyActivity.RESULT_CODE_APPLY_OK) {

            // A successful refund request marks the remembered order as status "6" before the page
            // reloads.
            selectMap.put("status", "6");
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        } else if (resultCode == DiaryAddActivity.RESULT_CODE_ADD_SUCCESS) {
            selectMap.put("status", "5");
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        } else if (resultCode == OrgOrderPingActivity.RESULT_CODE_PING_SUCCESS) {//写日记
            // After a rating the order becomes status "4" and the page reloads. toWriteDiary(null)
            // then falls back to selectMap and opens the diary at once.
            selectMap.put("status", "4");
            viewList.get(viewPager.getCurrentItem()).onRefresh();
            toWriteDiary(null);
        } else if (resultCode == OrderInfoActivity.RESULT_CODE_SUCCESS) {//评价
            // map.get("status") is cast and compared directly, so this branch needs the returned
            // map to carry a status key. Only "3" updates selectMap and opens rating, but the page
            // reloads in every case.
            Map map = getIntentData(data);
            if (map != null && map.size() > 0) {
                if (((String) map.get("status")).equals("3")) {
                    ((Map) selectMap).put("status", map.get("status"));
                    toPingInfo(null);
                }
            }
            viewList.get(viewPager.getCurrentItem()).onRefresh();
        }
    }

    public void setTab(View view) {
        // The tab's tag is parsed as the page index, so each tab child needs a numeric tag; a
        // non-numeric tag throws NumberFormatException. For example, a tag of "3" selects the
        // status "2" page.
        viewPager.setCurrentItem(Integer.parseInt(view.getTag().toString()));
    }

    private void changeTab(int position) {
        // Each tab child is expected to be a ViewGroup with a TextView at index 0 and an indicator
        // at index 1. All tabs are reset to black text with the indicator hidden.
        for (int i = 0; i < contentTab.getChildCount(); i++) {
            ViewGroup vg = (ViewGroup) contentTab.getChildAt(i);

            ((TextView) vg.getChildAt(0)).setTextColor(getResources().getColor(R.color.black_text));
            vg.getChildAt(1).setVisibility(View.GONE);
        }
        // Only after the reset does the selected tab get its visible indicator and blue text, so
        // exactly one tab stays highlighted.
        ViewGroup vg = (ViewGroup) contentTab.getChildAt(position);
        vg.getChildAt(1).setVisibility(View.VISIBLE);
        ((TextView) vg.getChildAt(0)).setTextColor(getResources().getColor(R.color.blue_text));
    }
}
