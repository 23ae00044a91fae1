/*
 * Pays for one or more orders under an order header and routes the outcome to a confirmation
 * screen. onCreate builds a comma-joined orderIds string and asks sumOrderMoney for the amount,
 * pay status, title and organisation name, showing the goods and organisation sections only when
 * those names are present. submit asks createPayOrderList for an order string, and requestAli runs
 * the Alipay PayTask on a worker thread. mHandler receives the SDK result on the main thread and
 * opens OrgOrderPayDealActivity with either the stored payStatus or -100. When that screen returns
 * RESULT_CODE_PAY_SUCCESS, this one opens OrderInfoActivity, reports a purchase event and passes
 * the same code to its own caller.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.alipay.demo.PayResult;
import com.bytedance.applog.GameReportHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单支付
 */
public class OrgOrderPayActivity extends BaseActivity {

    /**
     * Parsed from the "data" extra; the "orderId" of each entry is joined into orderIds.
     */
    List<Map<String, String>> orderList = null;

    String orderId, orderHeaderId;

    String productTitle;
    String organName;
    /**
     * Set from sumOrderMoney and forwarded to OrgOrderPayDealActivity, which keeps polling while
     * the server still reports this value.
     */
    int payStatus;

    /**
     * Amount as the server's integer, formatted for display by ToolUtil.getMoneyName and reused in
     * the purchase event.
     */
    int payMoney = 0;
    //支付方式
    String payType = "ALI";
    /**
     * Comma-separated ids sent to both sumOrderMoney and createPayOrderList.
     */
    String orderIds = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_order_pay);
        //获取传递过来的参数
        orderHeaderId = getIntent().getStringExtra("orderHeaderId");
        setTextView(R.id.txtOrderNo, getIntent().getStringExtra("orderHeaderNo"));
        this.orderList = ToolUtil.jsonToList(getIntent().getStringExtra("data"));
        // Example: entries with orderId "a" and "b" build "a,b,", then substring removes the
        // trailing comma to give "a,b". The non-empty check guarantees that comma exists. A null
        // or empty list falls back to the single "orderId" extra.
        if (this.orderList != null && this.orderList.size() > 0) {
            //拼接订单
            for (int i = 0; i < this.orderList.size(); i++) {
                this.orderIds += this.orderList.get(i).get("orderId") + ",";
            }
            this.orderIds = this.orderIds.substring(0, this.orderIds.length() - 1);
        } else {
            this.orderIds = getIntent().getStringExtra("orderId");
        }

        Map<String, String> map = new HashMap<String, String>();
        map.put("orderHeaderId", orderHeaderId);
        map.put("orderIds", orderIds);
        map.put("userId",getCurrentUserId());

        // Both sections stay hidden unless the response carries a non-empty product title or
        // organisation name.
        findViewById(R.id.contentGoods).setVisibility(View.GONE);
        findViewById(R.id.contentOrg).setVisibility(View.GONE);

        HttpUtil.doPost("apiOrder/sumOrderMoney", map, new OnHttpResultListener("正在计算支付信息...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // Integer.parseInt throws on a missing or non-numeric value, so the response
                    // must include numeric payMoney and payStatus.
                    payMoney = Integer.parseInt(result.getMapList().get("payMoney"));
                    payStatus = Integer.parseInt(result.getMapList().get("payStatus"));
                    orderId = result.getMapList().get("orderId");
                    productTitle = result.getMapList().get("productTitle");
                    organName = result.getMapList().get("organName");

                    setTextView(R.id.txtOrderNo, result.getMapList().get("orderHeaderNo"));
                    setTextView(R.id.txtPayMoney, "￥" + ToolUtil.getMoneyName(payMoney));

                    // Only status 3 swaps the label to the balance-due text; every other status
                    // keeps the layout's default label.
                    if (payStatus != Integer.parseInt("0")) {
                        if (payStatus == Integer.parseInt("3")) {
                            setTextView(R.id.txtPayMoneyTip, "待付尾款：");
                        }
                    }

                    if (ToolUtil.stringNotNull(productTitle)) {
                        setTextView(R.id.txtProductTitle, productTitle);
                        findViewById(R.id.contentGoods).setVisibility(View.VISIBLE);
                    }

                    if (ToolUtil.stringNotNull(organName)) {
                        setTextView(R.id.txtOrgName, organName);
                        findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                    }
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    //定义支付方式
    public void setTab(View v) {
        // The clicked view's tag becomes payType; only "ALI" and "WX" move the checkmark, so any
        // other tag changes payType but not the icons.
        payType = v.getTag().toString();
        ImageView imgItem1 = (ImageView) findViewById(R.id.imgItem1);
        ImageView imgItem2 = (ImageView) findViewById(R.id.imgItem2);
        if (payType.equals("ALI")) {
            imgItem1.setImageDrawable(getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
            imgItem2.setImageDrawable(getResources().getDrawable(R.drawable.rc_ic_checkbox_none));
        } else if (payType.equals("WX")) {
            imgItem2.setImageDrawable(getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
            imgItem1.setImageDrawable(getResources().getDrawable(R.drawable.rc_ic_checkbox_none));
        }
    }

    //提交支付
    public void submit(View btn) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("payType", payType);
        map.put("orderIds", orderIds);
        map.put("orderHeaderId", orderHeaderId);
        HttpUtil.doPost("apiOrder/createPayOrderList", map, new OnHttpResultListener("正在创建支付订单...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // The orderString from the response is what the Alipay SDK consumes in
                    // requestAli.
                    requestAli(result.getMapList().get("payNo"), result.getMapList().get("orderString"));
                } else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * payV2 blocks until the payment UI finishes, so it runs on a new thread; the result map is
     * posted to mHandler 500 ms later to be handled on the main thread.
     */
    private void requestAli(final String payNo, final String orderString) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(OrgOrderPayActivity.this);
                // 调用支付接口，获取支付结果
                Map<String, String> result = alipay.payV2(orderString, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.obj = result;
                mHandler.sendMessageDelayed(msg, 500);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Created on the main thread; msg.obj is always the map from payV2, posted by requestAli.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            @SuppressWarnings("unchecked")
            PayResult payResult = new PayResult((Map<String, String>) msg.obj);

            // 对于异步处理的结果的判断是以服务端的异步通知为准，
            // 因为涉及到用户权益，服务端有可能会根据该状态发放虚拟货币等内容，
            // 而该异步结果处理在用户的手机终端，有可能由于各种原因不能执行
            String resultInfo = payResult.getResult();

            String resultStatus = payResult.getResultStatus();

            // 判断resultStatus 为9000则代表支付成功， 其他状态码具体信息可参考接口文档
            if (TextUtils.equals(resultStatus, "9000")) {

                Log.e("OrderPayActivity", "开始跳转");
                //支付成功，跳转验证页面
                Intent intent = new Intent(OrgOrderPayActivity.this, OrgOrderPayDealActivity.class);
                intent.putExtra("orderId", orderId);
                intent.putExtra("payStatus", payStatus);
                startActivityForResult(intent, 100);
            } else {
                Intent intent = new Intent(OrgOrderPayActivity.this, OrgOrderPayDealActivity.class);
                intent.putExtra("orderId", orderId);
                // -100 makes OrgOrderPayDealActivity show the failure panel at once, without
                // polling.
                intent.putExtra("payStatus", -100);
                startActivityForResult(intent, 100);
                // Finishing right after starting the screen means this activity is gone and never
                // receives that screen's result.
                finish();
            }
        }
    };

    /**
     * Same value that OrgOrderPayDealActivity sets once payment is confirmed; this screen also
     * hands it to its own caller.
     */
    public static final int RESULT_CODE_PAY_SUCCESS = 433221;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the confirmation screen without a success code,
        // just closes this screen.
        if (resultCode == RESULT_CODE_PAY_SUCCESS) {
            //支付成功
            Intent intent1 = new Intent(this,OrderInfoActivity.class);
            intent1.putExtra("orderHeaderId", orderHeaderId);
            intent1.putExtra("orderId", orderId);
            startActivity(intent1);
            // Reports productTitle, orderId and payMoney as received from sumOrderMoney.
            GameReportHelper.onEventPurchase("product", productTitle, orderId, 1, "wechat", "¥", true, payMoney);
            setResult(RESULT_CODE_PAY_SUCCESS);
            finish();
        } else {
            finish();
        }
    }


}
