/*
 * Shows a one-page list of orders filtered by status "6". Taps on a row open comments, order
 * details, refund, rating or diary screens. Each handler first takes the row's data map from the
 * tapped view's tag into selectMap, and that map survives recreation through onSaveInstanceState
 * and onCreate. Screens opened for a result report back through onActivityResult, which writes a
 * new status into selectMap and refreshes the visible page. It can also chain straight into the
 * next step: a rating success opens the diary, and an order-info result with status "3" opens
 * rating.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderRepayApplyActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;

//订单完成和退款列表
public class OrderCompleteRefundListActivity extends BaseActivity {

    /**
     * Row data of the order last acted on. Handlers read it right after taking the tag, and
     * onActivityResult writes a new status into it before chaining to another screen.
     */
    Map<String, String> selectMap;
    private CustViewPager viewPager;
    private List<BaseView> viewList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null bundle means a fresh start, so selectMap stays null until a row is tapped.
        if (savedInstanceState != null) {
            selectMap = (Map<String, String>) savedInstanceState.getSerializable("selectMap");
        }
        setContentView(R.layout.org_order_complete_refund_list);
        viewPager = (CustViewPager) findViewById(R.id.viewPager);

        // This is the only page, with an empty payStatus. viewList.get(viewPager.getCurrentItem())
        // therefore always resolves to this item.
        viewList.add(new OrderListSinglePagerItem(this).addParam("status", "6").addParam("payStatus", ""));

        viewPager.init(viewList);
    }

    //查看评价
    public void toPingList(View view) {

        // When view is null, as in the calls chained from onActivityResult, getTag throws. The
        // empty catch swallows that, and the map from the earlier tap is reused.
        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Map<String, String> param = new HashMap<>();
        param.put("userId", getCurrentUserId());
        param.put("orderId", selectMap.get("orderId"));

        // The listener's text is shown while the request runs. On success every entry of the
        // returned map becomes a string extra for the comment screen; otherwise the server message
        // is toasted.
        HttpUtil.doPost("apiObjectComments/findCommentsByOrderId", param, new OnHttpResultListener("正在获取评价信息...") {

            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    Intent intent = new Intent(OrderCompleteRefundListActivity.this, OrgGoodsPingInfoActivity.class);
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

    //订单详情
    public void toOrderInfo(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtra("orderHeaderId", selectMap.get("orderHeaderId"));
        intent.putExtra("orderId", selectMap.get("orderId"));
        // Every launch here uses request code 100, so onActivityResult tells the screens apart by
        // resultCode alone.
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


    //订单详情
    public void toOrderDetail(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, OrderInfoActivity.class);
        intent.putExtra("orderHeaderId", selectMap.get("orderHeaderId"));
        intent.putExtra("orderId", selectMap.get("orderId"));
        startActivityForResult(intent, 100);
    }

    //评价
    public void toPingInfo(View view) {

        try {
            selectMap = (Map) view.getTag();
        } catch (Exception e) {

        }
        Intent intent = new Intent(this, OrgOrderPingActivity.class);
        // All row fields are forwarded, so the rating screen gets the whole order and not just its
        // IDs.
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
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (selectMap != null) {
            // Copying into a HashMap gives Bundle a Serializable object, whatever Map type the tag
            // held.
            outState.putSerializable("selectMap", new HashMap<String, String>(selectMap));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == OrderRepayApplyActivity.RESULT_CODE_APPLY_OK) {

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
            // map to carry a status key. Only "3" updates selectMap and opens rating; any other
            // status just refreshes the page.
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

}
