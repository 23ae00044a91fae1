/*
 * Shows the confirmation for a newly created order. It builds an Order from the intent's data map
 * and fills the product image, title, session time range, price, contact details and order number.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.Map;

//订单创建成功页面
public class OrderConfirmSuccessActivity extends BaseActivity {
    Map<String, String> data;
    AsyncLoader loader;
    Order order;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_order_confirm_success);
        loader = new AsyncLoader(this, R.drawable.default_image_01, false);
        data = this.getIntentData();
        order = new Order(data);


        ImageView imgProductLogo = (ImageView) findViewById(R.id.imgProductLogo);
        //显示图片
        loader.displayImage(order.getProductLogo(), imgProductLogo);

        setTextView(R.id.txtProductTitle, order.getProductTitle());
        // Start and end times are formatted with the same "yyyy/MM/dd HH:mm" pattern and joined by
        // "至".
        setTextView(R.id.txtSessionTime, ToolUtil.getTime("yyyy/MM/dd HH:mm", order.getBeginTime()) + "至" + ToolUtil.getTime("yyyy/MM/dd HH:mm", order.getEndTime()));

        // A positive amount is shown in red through ToolUtil.getMoneyName. Zero or a negative
        // amount shows the "免费" label in orange instead, so the colour and the text always change
        // together.
        if(order.getMoney()>0) {
            ((TextView) findViewById(R.id.txtMoney)).setTextColor(getResources().getColor(R.color.text_red));
            setTextView(R.id.txtMoney, ToolUtil.getMoneyName(order.getMoney()));
        }else{
            ((TextView) findViewById(R.id.txtMoney)).setTextColor(getResources().getColor(R.color.orange));
            setTextView(R.id.txtMoney, "免费");
        }

        setTextView(R.id.txtLinkUserPhone, order.getLinkPhone());
        setTextView(R.id.txtLinkUserName, order.getLinkName());
        setTextView(R.id.txtOrderNo, order.getOrderHeaderNo());

    }
}
