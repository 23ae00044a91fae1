/*
 * Shows the order chosen for a new diary entry, lets the user swap the product or pick a
 * counselor, and then hands the order back to the caller as string extras. The first order comes
 * from the JSON in the orderData extra. A new product, picked from a bottom sheet or returned by
 * another screen, clears the counselor, rebuilds the Order and redraws it. setOrder ends by
 * calling setCounselor, which copies the current counselor map into the order, so an emptied map
 * writes a null id and name. submit returns with RESULT_CODE_SELECT_OK only when its checks pass.
 */
package com.lorrorix.kingsuper.activity.daybook.diary;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.view.SelectBottomCounselorView;
import com.lorrorix.kingsuper.activity.daybook.diary.view.SelectBottomProductView;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.Map;
import com.lorrorix.kingsuper.activity.util.SelectProductActivity;

public class DiaryAddNextActivity extends BaseActivity {

    /**
     * Holds counselorId and counselorName for the current order and is emptied whenever the
     * product changes.
     */
    Map<String, String> counselor = new HashMap<>();
    AsyncLoader loaderImage;
    AsyncLoader loaderUserHead;
    Order order;

    Map<String, String> orderData = null;

    TextView txtProductTitleTip;

    public final static int RESULT_CODE_SELECT_OK = 321998;   // 回传状态码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.day_book_diary_add_next);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        txtProductTitleTip = findViewById(R.id.txtProductTitleTip);

        String orderJson = getIntent().getStringExtra("orderData");
        orderData = ToolUtil.jsonToMap(orderJson);
        order = new Order(orderData);
        setOrder();
    }

    public void selectProduct(View view) {
        new SelectBottomProductView().showBottomView(this, new SelectBottomProductView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> data) {
                // Clearing before setOrder means the redraw's setCounselor call wipes the previous
                // counselor from the new order.
                counselor.clear();
                order = new Order(data);
                setOrder();
            }
        });
    }

    public void selectCounselor(View view) {
        // The counselor sheet is built from the order's product id, so an order with a non-empty
        // order id must exist first.
        if (order == null || ToolUtil.stringIsNull(order.getOrderId())) {
            showToast("请先选择商品");
            return;
        }
        new SelectBottomCounselorView(order.getProductId()).showBottomView(this, new SelectBottomCounselorView.OnSelectListener() {
            @Override
            public void onSelect(Map<String, String> data) {
                counselor = data;
                setCounselor();
            }
        });
    }

    /**
     * 显示订单信息
     */
    private void setOrder() {
        // Every optional section is hidden first and only the one matching the order's data is
        // shown again, so a redraw after a product change leaves no section from the previous
        // order visible.
        View itemView = findViewById(R.id.contentProduct);
        itemView.findViewById(R.id.contentOrg).setVisibility(View.GONE);
        itemView.findViewById(R.id.contentProductActivity).setVisibility(View.GONE);
        itemView.findViewById(R.id.contentOrgName).setVisibility(View.GONE);

        Map<String, String> map = order.toMap();

        ImageView imgOrg = itemView.findViewById(R.id.imgOrgLogo);
        findViewById(R.id.contentOrgTip).setVisibility(View.VISIBLE);
        findViewById(R.id.contentCounselorTip).setVisibility(View.VISIBLE);

        // Three layouts are possible. productType "2" shows the organisation block. Otherwise, a
        // non-empty spRealName shows the service-provider details and hides both tip rows.
        // Otherwise, a non-empty organName shows the organisation with its logo. With none of
        // these, only the empty organisation block appears.
        if (map.get("productType") != null && map.get("productType").equals("2")) {
            itemView.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
            setTextView(R.id.txtRootOrgName, map.get("organName"));
            setTextView(R.id.txtGoodsName2, map.get("productTitle"), itemView);
            setTextView(R.id.txtProductTitle, order.getProductTitle());
        } else {
            if (ToolUtil.stringNotNull(map.get("spRealName"))) {
                findViewById(R.id.contentOrgTip).setVisibility(View.GONE);
                findViewById(R.id.contentCounselorTip).setVisibility(View.GONE);
                setTextView(R.id.txtOrgName, map.get("spRealName"), itemView);
                setTextView(R.id.txtBuyCount2, "×" + map.get("buyCount"), itemView);
                setTextView(R.id.txtGoodsName2, map.get("productTitle"), itemView);
                setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS(map.get("productServiceTime")) + "/次", itemView);
                setTextView(R.id.txtDescription, map.get("productDescription"), itemView);
                setTextView(R.id.txtPrice2, "￥" + ToolUtil.getMoneyName(map.get("productPrice")), itemView);
                itemView.findViewById(R.id.contentProductActivity).setVisibility(View.VISIBLE);
            } else if (ToolUtil.stringNotNull(map.get("organName"))) {
                loaderUserHead.displayImage(map.get("organLogo"), imgOrg);
                setTextView(R.id.txtRootOrgName, map.get("organName"));
                setTextView(R.id.txtProductTitle, order.getProductTitle());
                setTextView(R.id.txtBuyCount2, "×" + map.get("buyCount"), itemView);
                setTextView(R.id.txtGoodsName2, map.get("productTitle"), itemView);
                setTextView(R.id.txtDescription, map.get("productDescription"), itemView);
                setTextView(R.id.txtPrice2, "￥" + ToolUtil.getMoneyName(map.get("productPrice")), itemView);
                itemView.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
            } else {
                itemView.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
            }
        }

        ImageView imgProduct = itemView.findViewById(R.id.imgProductLogo);
        loaderImage.displayImage(map.get("productLogo"), imgProduct);

        setTextView(R.id.txtBuyCount, "×" + map.get("buyCount"), itemView);

        // A money value that stringIsNull accepts, or one that trims to "0", reads as free, but
        // "0.00" does not. Otherwise buyType "0" charges the reservation price and any other
        // buyType charges the full price, each multiplied by buyCount: productApplyPrice 500 with
        // buyCount 3 passes 1500 to getMoneyName. A missing buyType, or a missing or non-numeric
        // price or count, throws here.
        if (ToolUtil.stringIsNull(map.get("money")) || map.get("money").trim().equals("0")) {
            setTextView(R.id.txtApplyMoneyTip, "金额：", itemView);
            setTextView(R.id.txtApplyMoney, "免费", itemView);
        } else if (map.get("buyType").equals("0")) {
            setTextView(R.id.txtApplyMoneyTip, "预约金：", itemView);
            // The price is parsed as a long, so the multiplication by the int buyCount is done in
            // long arithmetic.
            setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(Long.parseLong(map.get("productApplyPrice")) * Integer.parseInt(map.get("buyCount"))), itemView);
        } else {
            setTextView(R.id.txtApplyMoneyTip, "全额：", itemView);
            setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(Long.parseLong(map.get("productPrice")) * Integer.parseInt(map.get("buyCount"))), itemView);
        }
        setTextView(R.id.txtProductTitleTip, order.getProductTitle());

        setCounselor();
    }

    private void setCounselor() {
        // Missing keys give null, so after the map is cleared the order's counselor id and name
        // are set to null.
        order.setCounselorId(counselor.get("counselorId"));
        order.setCounselorName(counselor.get("counselorName"));
        setTextView(R.id.txtCounselorName, counselor.get("counselorName"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The two branches mirror the bottom-sheet callbacks: a product result resets the
        // counselor before redrawing, while the other code only replaces the counselor.
        if (resultCode == SelectProductActivity.RESULT_CODE_SELECT_OK) {    // 选择商品
            counselor.clear();
            order = new Order(getIntentData(data));
            setOrder();
        } else if (resultCode == 342342334) {   // 选择咨询顾问
            counselor = getIntentData(data);
            setCounselor();
        }
    }


    public void submit(View view) {


        // A counselor is required only when the order has no sportUserId, and in that case its id
        // is written into the order again just before returning.
        if (order == null || ToolUtil.stringIsNull(order.getOrderId())) {
            showToast("请选择商品");
            return;
        }
        if (ToolUtil.stringIsNull(order.getSportUserId())) {
            if (counselor == null || counselor.size() <= 0) {
                showToast("请选择顾问");
                return;
            } else {
                order.setCounselorId(counselor.get("counselorId"));
            }
        }

        Intent intent = new Intent();
        if (order != null) {
            Map<String, String> intentMap = order.toMap();
            // Every entry of order.toMap becomes a String extra under the same key, so the caller
            // reads the order back field by field.
            for (String key : intentMap.keySet()) {
                intent.putExtra(key, intentMap.get(key));
            }
        }
        setResult(RESULT_CODE_SELECT_OK, intent);
        finish();
    }
}
