/*
 * Confirms a payment by polling the server for the order's pay status and shows one of three
 * panels: in progress, success or failure. onCreate reads orderId and the starting payStatus; -100
 * shows failure at once, otherwise toIng starts ValidateThread. The thread requests
 * getOrderDetails every 200 ms or so and stops when the status changes to 1 or 3, after 60
 * seconds, or when validate is cleared. It reports through handler message codes: 1 success, 2
 * timeout, 3 error, 999 exception. The handler switches panels on the main thread and sets
 * RESULT_CODE_PAY_SUCCESS, which successViewOrder hands back to OrgOrderPayActivity.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付回写并验证订单是否支付成功
 */
public class OrgOrderPayDealActivity extends BaseActivity {

    LinearLayout contentPayIng, contentPaySuccess, contentPayFail;

    /**
     * Status when payment started; polling keeps going while the server reports this same value,
     * and -100 means fail immediately.
     */
    int payStatus = -1;

    String orderId = "";
    /**
     * 60,000 ms, measured from the moment ValidateThread starts.
     */
    long timeout = 1000 * 60;//1分钟
    /**
     * volatile so the polling thread sees onDestroy's write from the main thread.
     */
    volatile boolean validate = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderId = getIntent().getStringExtra("orderId");
        payStatus = getIntent().getIntExtra("payStatus", -1);
        setContentView(R.layout.org_order_pay_deal);

        contentPayIng = (LinearLayout) findViewById(R.id.contentPayIng);
        contentPaySuccess = (LinearLayout) findViewById(R.id.contentPaySuccess);
        contentPayFail = (LinearLayout) findViewById(R.id.contentPayFail);

        if (payStatus == -100) {
            toFail("支付失败");
        } else {
            toIng();
        }
        //验证不超过60秒
    }

    @Override
    protected void onDestroy() {
        // The flag is cleared first so the loop exits, then queued messages are dropped so no
        // panel updates arrive after destruction.
        validate = false;
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Returns the success code, which OrgOrderPayActivity turns into opening the order details.
     */
    public void successViewOrder(View btn) {
        setResult(OrgOrderPayActivity.RESULT_CODE_PAY_SUCCESS);
        finish();
    }

    private void toSuccess() {
        resest();
        contentPaySuccess.setVisibility(View.VISIBLE);
    }

    private void toFail(String msg) {
        resest();
        setTextView(R.id.txtErrorMsg, msg);
        contentPayFail.setVisibility(View.VISIBLE);
    }

    private void toIng() {
        resest();
        validate = true;
        new ValidateThread().start();
        contentPayIng.setVisibility(View.VISIBLE);
    }

    /**
     * All panels are hidden before one is shown, so at most one is visible.
     */
    private void resest() {
        contentPayIng.setVisibility(View.GONE);
        contentPaySuccess.setVisibility(View.GONE);
        contentPayFail.setVisibility(View.GONE);
    }

    class ValidateThread extends Thread {
        @Override
        public void run() {
            long start = System.currentTimeMillis();
            // Each pass waits 200 ms plus the time of the blocking doPost, so real spacing exceeds
            // 200 ms.
            while (validate) {
                try {
                    sleep(200);//每200毫秒验证一次

                    if (System.currentTimeMillis() - start > timeout) {
                        Message msg = handler.obtainMessage();
                        msg.what = 2;
                        msg.obj = "验证超时，请稍后前往我的订单中查看订单";
                        handler.sendMessage(msg);
                        break;
                    }

                    Map<String, String> map = new HashMap<String, String>();
                    map.put("orderId", orderId);
                    ActionResult result = HttpUtil.doPost("apiOrder/getOrderDetails", map);
                    // Checked again after the blocking request, since onDestroy may have run while
                    // it was in flight.
                    if (!validate) {
                        break;
                    }

                    // A failed request shows the failure panel but keeps polling, so a later paid
                    // status can still switch to success.
                    if (!result.isSuccess()) {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = "订单验证失败";
                        handler.sendMessage(msg);
                        continue;
                    }

                    Order order = new Order(result.getMapList());

                    //支付状态未变化时继续轮询
                    if (payStatus == order.getPayStatusInt()) {
                        continue;
                    }

                    if (order.getPayStatus().equals("1") || order.getPayStatus().equals("3")) {
                        handler.sendEmptyMessage(1);
                        break;
                    } else {
                        Message msg = handler.obtainMessage();
                        msg.what = 3;
                        msg.obj = "订单状态错误，错误码：00" + order.getPayStatus();
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Any exception, including a null or unparsable response, shows "未知异常", and
                    // the loop retries after the next sleep.
                    handler.sendEmptyMessage(999);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Created on the main thread, so messages from ValidateThread update views safely.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == 0) {
                finish();
            } else if (msg.what == 999) {
                toFail("未知异常");
            } else if (msg.what == 1) {
                // The result is set before the panel changes, so even leaving with back returns
                // the success code.
                setResult(OrgOrderPayActivity.RESULT_CODE_PAY_SUCCESS);
                toSuccess();
            } else if (msg.what == 2) {
                // Codes 2 and 3 act only when obj carries a String message.
                if (msg.obj != null && msg.obj instanceof String) {
                    toFail(msg.obj.toString());
                }
            } else if (msg.what == 3) {
                if (msg.obj != null && msg.obj instanceof String) {
                    toFail(msg.obj.toString());
                    showToast(msg.obj.toString());
                }
            }
        }
    };

    /**
     * Same value as OrgOrderPayActivity.RESULT_CODE_PAY_SUCCESS, which is the constant this class
     * actually passes to setResult.
     */
    public static final int RESULT_CODE_PAY_SUCCESS = 433221;


}
