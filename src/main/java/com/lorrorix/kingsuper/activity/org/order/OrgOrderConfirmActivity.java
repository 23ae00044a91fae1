/*
 * Confirms an order for a single product: it builds a Product from the intent data and lets the
 * user pick a quantity and choose deposit or full payment, keeping the totals current. initView
 * adapts the layout to the product type. Type 1 with a sport user id loads coach details
 * asynchronously and forces full payment with the quantity hidden, type 2 shows the session times,
 * and free items hide the payment choice. submit checks the contact fields and posts the order
 * with buyType. The response leads to payment when money is positive, to
 * OrderConfirmSuccessActivity for free type-2 items, and otherwise to a toast. The contact phone
 * can be replaced through OrgOrderConfirmUpdatePhoneActivity under request code 100.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgTipListView;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.SportUser;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.JiaJianView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OrgOrderConfirmActivity extends BaseActivity {

    User user;
    UserInfo userInfo;
    Map<String, String> data;
    AsyncLoader loader = null;

    OrgTipListView orgTipListView;
    AsyncLoader loaderHead = null;

    JiaJianView txtValue;
    TextView txtLinkUserPhone;
    EditText txtLinkUserName;
    /**
     * Holds the request fields while submitting, then is replaced by the server's response map.
     */
    Map<String,String> order = new HashMap<>();
    Product model;
    public final static int RESULT_CODE_CONFIRM_OK = 234234;
    /**
     * "0" means deposit and "1" means full payment; only setTab(int) changes it, and submit sends
     * it as is.
     */
    String buyType="0";
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_order_confirm);
        orgTipListView = (OrgTipListView) findViewById(R.id.orgTipListView);
        loaderHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        txtValue = (JiaJianView) this.findViewById(R.id.txtValue);
        loader = new AsyncLoader(this, R.drawable.default_image_01,false);
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();
        this.txtLinkUserPhone=(TextView)findViewById(R.id.txtLinkUserPhone);
        this.txtLinkUserName=(EditText)findViewById(R.id.txtLinkUserName);
        // Prefilled from the current user, so getCurrentUser and getCurrentUserInfo must return
        // objects here or onCreate fails.
        this.txtLinkUserName.setText(userInfo.getRealName());
        this.txtLinkUserPhone.setText(user.getUserPhone());
        data = this.getIntentData();
        model = new Product(data);
        orgTipListView.init(data);
        // Deposit is the default selection; initView may switch to tab 2 afterwards, which is why
        // this call comes first.
        setTab(this.findViewById(R.id.contentTab1));
        initView();
    }
    /**
     * Example: price 200, apply 50 and quantity 3 give a total of 600, a deposit of 150 and a
     * remainder of 450.
     */
    private void refreshMoney(){
        setTextView(R.id.txtTotalMoney,"￥"+ToolUtil.getMoneyName(model.getPrice()*txtValue.getValue()));
        setTextView(R.id.txtTotalApplyMoney,"￥"+ToolUtil.getMoneyName(model.getApplyPrice()*txtValue.getValue()));
        setTextView(R.id.txtTotalLestMoney,"￥"+ToolUtil.getMoneyName((model.getPrice()-model.getApplyPrice())*txtValue.getValue()));
        // These three copy text from the fields set just above, so they must stay after them.
        setTextView(R.id.txtApplyMoney,getTextView(R.id.txtTotalApplyMoney).getText().toString());
        setTextView(R.id.txtLestMoney,getTextView(R.id.txtTotalLestMoney).getText().toString());
        setTextView(R.id.txtTotalMoney2,getTextView(R.id.txtTotalMoney).getText().toString());
    }

    private void initView() {
        ImageView imgIcon = (ImageView) findViewById(R.id.imgIcon);

        // A missing or zero type is treated as type 1.
        if (model.getProductType() == null || model.getProductType() == 0){
            model.setProductType(Integer.parseInt("1"));
        }

        if (model.getProductType() == Integer.parseInt("1")){
            if (ToolUtil.stringNotNull(model.getSportUserId())){
                //私教
                HttpUtil.doPost("apiSportUser/selectSportUserInfo?sportUserId="+model.getSportUserId(), new OnHttpResultListener() {
                    @Override
                    public void onResult(ActionResult result) {
                        if (result.isSuccess()) {
                            SportUser sportUser = new SportUser(result.getMapList());
                            ImageView imgHead = (ImageView)findViewById(R.id.imgHead);
                            loaderHead.displayImage(sportUser.getUserImg(), imgHead);

                            findViewById(R.id.contentSportUser).setVisibility(View.VISIBLE);
                            findViewById(R.id.splitTitle).setVisibility(View.GONE);
                            setTextView(R.id.txtSportUserName,sportUser.getRealName());
                            setTextView(R.id.txtKeywords,sportUser.getKeywords());
                        }
                    }
                });

                imgIcon.setVisibility(View.GONE);
                if (ToolUtil.stringNotNull(model.getDescription())){
                    FolderTextView txtDescription = (FolderTextView)findViewById(R.id.txtDescription);
                    txtDescription.setText(model.getDescription());
                    txtDescription.setUnFoldText("[更多]");
                    txtDescription.setFoldText("[收起]");
                }

                showWebViewByHtml((WebView) findViewById(R.id.webView),model.getContent());
                findViewById(R.id.contentFuwuShuoMing).setVisibility(View.VISIBLE);
                setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS(model.getServiceTime()) + "/次");
                // Coach services hide the tab row and force full payment, and they hide the
                // quantity control so the user cannot change it.
                findViewById(R.id.contentTab).setVisibility(View.GONE);
                setTab(this.findViewById(R.id.contentTab2));
                txtValue.setVisibility(View.GONE);
            }
        }else if (model.getProductType() == Integer.parseInt("2")){
            //活动
            findViewById(R.id.contentSession).setVisibility(View.VISIBLE);
            // The session range is formatted from beginTime and endTime with the same pattern on
            // both ends.
            setTextView(R.id.txtSessionTime,ToolUtil.getTime("yyyy/MM/dd HH:mm",data.get("beginTime")) + " 至 " + ToolUtil.getTime("yyyy/MM/dd HH:mm",data.get("endTime")));
        }

        // The minimum quantity is 1, and every change in quantity recalculates all totals.
        txtValue.setMinValue(1);
        txtValue.setOnValueChangeListener(new JiaJianView.OnValueChangeListener() {
            @Override
            public void onValueChange(int value, boolean hasLimited) {
                refreshMoney();
            }
        });

        setTextView(R.id.txtProductTitle, model.getTitle());
        TextView txtPrice = (TextView) findViewById(R.id.txtPrice);
        // Priced items get red text and live totals. Free items force full payment, hide the
        // quantity and the whole tab container, show a zero total and never call refreshMoney.
        if (model.getPrice() > 0) {
            txtPrice.setTextColor(getResources().getColor(R.color.text_red));
            setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(model.getPrice()));
            refreshMoney();
        }else{
            txtPrice.setTextColor(getResources().getColor(R.color.orange));
            setTab(this.findViewById(R.id.contentTab2));
            txtValue.setVisibility(View.GONE);
            ((View)findViewById(R.id.contentTab2).getParent()).setVisibility(View.GONE);
            setTextView(R.id.txtPrice, "免费");
            setTextView(R.id.txtTotalMoney2,"￥0.00");
        }
        loader.displayImage(model.getLogo(), imgIcon);
    }

    public void submit(View view) {
        // Both contact fields must be non-empty before anything is sent.
        if (ToolUtil.stringIsNull(txtLinkUserName.getText().toString())){
            showToast("请输入姓名");return;
        }
        if (ToolUtil.stringIsNull(txtLinkUserPhone.getText().toString())){
            showToast("请输入手机号");return;
        }
        order = new HashMap<>();
        order.put("productId",model.getProductId());
        order.put("createUserId",getCurrentUserId());
        order.put("linkName",txtLinkUserName.getText().toString());
        order.put("linkPhone",txtLinkUserPhone.getText().toString());
        order.put("buyCount", "" + txtValue.getValue());
        order.put("buyType",buyType);

        // The optional ids are passed on only when present in the incoming data.
        if (ToolUtil.stringNotNull(data.get("spasId"))){
            order.put("spasId",data.get("spasId"));
        }
        if (ToolUtil.stringNotNull(data.get("productActivityId"))){
            order.put("productActivityId",data.get("productActivityId"));
        }

        HttpUtil.doPost("apiOrder/submitOrder",order, new OnHttpResultListener("正在生成订单信息...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()){
                    order = result.getMapList();
                    try {
                        setResult(RESULT_CODE_CONFIRM_OK);
                        try {
                            // A missing or non-numeric money value throws here; the inner catch
                            // then shows a toast, and finish is skipped so the screen stays open.
                            if (Integer.parseInt(order.get("money"))>0){
                                // The single order is wrapped in a list so OrgOrderPayActivity
                                // receives the same "data" shape as from the batch screen.
                                List<Map<String,String>> list = new ArrayList<>();
                                list.add(order);
                                Intent intent = new Intent(OrgOrderConfirmActivity.this,OrgOrderPayActivity.class);
                                intent.putExtra("data", ToolUtil.listToJson(list));
                                intent.putExtra("orderHeaderId",list.get(0).get("orderHeaderId"));
                                intent.putExtra("orderHeaderNo",list.get(0).get("orderHeaderNo"));
                                startActivity(intent);
                            }else{
                                // When money is not positive, type "2" goes to the success screen
                                // with every response key copied into an extra; other types only
                                // get a toast.
                                if (order.get("productType").equals("2")){
                                    Intent intent = new Intent(OrgOrderConfirmActivity.this,OrderConfirmSuccessActivity.class);
                                    Iterator iterator = order.keySet().iterator();
                                    while (iterator.hasNext()){
                                        String key = (String) iterator.next();
                                        intent.putExtra(key,order.get(key));
                                    }
                                    startActivity(intent);
                                }else{
                                    showToast("商品价格为0，请联系后台处理，确认订单失败");
                                }

                            }
                            // finish runs after either zero-money branch as well, including the
                            // one that only shows a toast.
                            finish();
                        }catch (Exception e){
                            e.printStackTrace();
                            showToast("解析数据异常");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        showDialogTip("提示","订单创建成功，但未能解析订单信息，请到个人中心处理订单信息");
                    }
                }else{
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * Request code 100 is the one checked in onActivityResult.
     */
    public void toUpdatePhone(View v){
        Intent intent = new Intent(this,OrgOrderConfirmUpdatePhoneActivity.class);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the helper's OK code is accepted, and the new number is read from its "phone"
        // extra.
        if (requestCode == 100 && resultCode == OrgOrderConfirmUpdatePhoneActivity.RESULT_CODE_UPDATE_OK) {
            txtLinkUserPhone.setText(data.getStringExtra("phone"));
        }
    }
    public void setTab(View view){
        // The view's tag string is parsed as the tab id, so it must hold an integer.
        int id = Integer.parseInt(view.getTag().toString());
        setTab(id);
    }

    /**
     * All four sections are reset first, then 1 reveals the deposit pair and 2 the full-payment
     * pair. Any other id leaves everything hidden and buyType unchanged.
     */
    private void setTab(int id) {
        ImageView imgItem1=(ImageView)findViewById(R.id.imgItem1);
        ImageView imgItem2=(ImageView)findViewById(R.id.imgItem2);
        findViewById(R.id.contentApplyMoneyTip).setVisibility(View.GONE);
        findViewById(R.id.contentTotalMoneyTip).setVisibility(View.GONE);
        findViewById(R.id.contentYuYueJinContainer).setVisibility(View.GONE);
        findViewById(R.id.contentQuanKuan).setVisibility(View.GONE);
        if (id==1){
            buyType="0";
            imgItem1.setImageDrawable(this.getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
            imgItem2.setImageDrawable(this.getResources().getDrawable(R.drawable.rc_ic_checkbox_none));
            findViewById(R.id.contentApplyMoneyTip).setVisibility(View.VISIBLE);
            findViewById(R.id.contentYuYueJinContainer).setVisibility(View.VISIBLE);
        }else if (id==2){
            buyType="1";
            imgItem2.setImageDrawable(this.getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
            imgItem1.setImageDrawable(this.getResources().getDrawable(R.drawable.rc_ic_checkbox_none));
            findViewById(R.id.contentTotalMoneyTip).setVisibility(View.VISIBLE);
            findViewById(R.id.contentQuanKuan).setVisibility(View.VISIBLE);
        }
    }
}
