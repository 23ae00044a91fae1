/*
 * Shows a confirmation screen for several cart entries that arrive as JSON in the "data" extra. It
 * renders one row per entry and sums the amount due now and the amount remaining into the bottom
 * bar. Tapping a row's contact area opens ShoppingCartView for that entry; the edited values are
 * merged back into shoppingList by shoppingCartId, and initView rebuilds every row. submit posts
 * all cart ids together, and on a non-empty order list it reports RESULT_CODE_CONFIRM_OK and moves
 * to OrgOrderPayActivity.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.ShoppingCart;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.ShoppingCartView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgOrderBatchConfirmActivity extends BaseActivity {
    User user;
    UserInfo userInfo;
    /**
     * Parsed once in onCreate and then edited in place by the ShoppingCartView callbacks; initView
     * and submit both read from it, so it always reflects the latest edits.
     */
    List<Map<String, String>> shoppingList = null;
    AsyncLoader loaderImage;
    LinearLayout contentList;
    View bottomView;
    /**
     * Set just before leaving for the payment screen so the caller can tell that an order was
     * created; OrgOrderConfirmActivity uses the same value.
     */
    public final static int RESULT_CODE_CONFIRM_OK = 234234;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_order_batch_confirm);
        contentList=findViewById(R.id.contentList);
        bottomView=findViewById(R.id.bottomView);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01,false);
        user = getCurrentUser();
        userInfo = getCurrentUserInfo();
        // contentList, bottomView and loaderImage must be assigned before initView runs, because
        // it uses all three.
        String data = this.getIntent().getStringExtra("data");
        shoppingList = ToolUtil.jsonToList(data);
        initView();
    }

    private void initView() {
        // initView is re-run after every edit, so clearing first keeps rows from being appended
        // twice.
        contentList.removeAllViews();
        // minMoney collects what is paid now: the deposit for buyType 0, the full price otherwise.
        // totalMoney collects the full price of every row.
        int minMoney = 0;
        int totalMoney = 0;
        for (int i = 0; i < shoppingList.size(); i++) {
            final Map<String, String> map = shoppingList.get(i);
            ShoppingCart shoppingCart = new ShoppingCart(map);
            View view = getLayoutInflater().inflate(R.layout.org_order_batch_confirm_item, null);
            ImageView imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            setTextView(R.id.txtProductTitle, shoppingCart.getProductName(), view);
            setTextView(R.id.txtLinkUserName, shoppingCart.getLinkName(), view);
            setTextView(R.id.txtLinkUserPhone, shoppingCart.getLinkPhone(), view);

            setTextView(R.id.txtOrgName, shoppingCart.getOrganName(), view);
            setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(shoppingCart.getProductPrice().intValue()), view);
            setTextView(R.id.txtBuyCount, "×" + shoppingCart.getBuyCount(), view);
            // Per row, the deposit is applyPrice × count and the remainder is (price − applyPrice)
            // × count; for example, price 300, apply 100 and count 2 give 200, 400 and a total of
            // 600.
            setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(shoppingCart.getApplyPrice().intValue() * shoppingCart.getBuyCount()), view);
            setTextView(R.id.txtLestMoney, "￥" + ToolUtil.getMoneyName((shoppingCart.getProductPrice().intValue()-shoppingCart.getApplyPrice().intValue()) * shoppingCart.getBuyCount()), view);
            setTextView(R.id.txtTotalMoney, "￥" + ToolUtil.getMoneyName(shoppingCart.getProductPrice().intValue() * shoppingCart.getBuyCount()), view);


            // Both payment-mode sections are hidden first, and exactly one is shown again below
            // according to buyType.
            view.findViewById(R.id.contentQuanKuan).setVisibility(View.GONE);
            view.findViewById(R.id.contentYuYueJin).setVisibility(View.GONE);


            // For entries with a sport user id, the icon is hidden and the organisation-name slot
            // is overwritten with the service time per session.
            if (ToolUtil.stringNotNull(shoppingCart.getSportUserId())){
                //私教
                imgIcon.setVisibility(View.GONE);
                setTextView(R.id.txtOrgName,"服务时间："+ToolUtil.getTimeNameByS(shoppingCart.getServiceTime())+"/次",view);
            }else{
                if (shoppingCart.getProductType().equals("2")){
                    //活动
                }else{
                    //商品
                }
            }


            // Only buyType 0 counts as deposit; any other value is treated as full payment.
            if (shoppingCart.getBuyType() == Integer.parseInt("0")){
                //预约金
                view.findViewById(R.id.contentYuYueJin).setVisibility(View.VISIBLE);
                minMoney +=shoppingCart.getApplyPrice().intValue() * shoppingCart.getBuyCount();
            }else{
                //全款
                view.findViewById(R.id.contentQuanKuan).setVisibility(View.VISIBLE);
                minMoney +=shoppingCart.getProductPrice().intValue() * shoppingCart.getBuyCount();
            }
            loaderImage.displayImage(shoppingCart.getProductLogo(), imgIcon);

            // The listener captures this row's own map, so the edit dialog and the merge both
            // target the right entry.
            view.findViewById(R.id.contentLinkUser).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showUpdate(map);
                }
            });

            contentList.addView(view);
            totalMoney +=shoppingCart.getProductPrice().intValue() * shoppingCart.getBuyCount();
        }

        //底部刷新
        setTextView(R.id.txtApplyMoney,"￥"+ToolUtil.getMoneyName(minMoney),bottomView);
        // Example: row A (deposit, price 300, apply 100, ×2) adds 200 to min and 600 to total; row
        // B (full, 50, ×1) adds 50 to each. That gives min 250, total 650 and remaining 400.
        int lestMoney = totalMoney - minMoney ;
        setTextView(R.id.txtLestMoney,"￥"+ToolUtil.getMoneyName(lestMoney),bottomView);

        // When everything is paid in full, the remainder is 0 and the whole parent row of
        // txtLestMoney is hidden rather than showing ￥0.
        View v = (View)bottomView.findViewById(R.id.txtLestMoney).getParent();
        v.setVisibility(lestMoney <= 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * productType "2" is wrapped as a ProductActivity and anything else as a Product. Both take
     * logo, title and price from the map, and Long.parseLong throws NumberFormatException if
     * productPrice is missing or not numeric.
     */
    private void showUpdate(Map<String,String> map) {
        if (map.get("productType").equals("2")){
            //调用购物车
            ProductActivity productActivity=new ProductActivity(map);
            productActivity.setLogo(map.get("productLogo"));
            productActivity.setTitle(map.get("productName"));
            productActivity.setPrice(Long.parseLong(map.get("productPrice")));
            new ShoppingCartView(OrgOrderBatchConfirmActivity.this, productActivity, new ShoppingCartView.OnShoppingCartListener() {
                @Override
                public void onResult(ShoppingCart sc) {
                    for(int i=0;i<shoppingList.size();i++){
                        // putAll overwrites the returned keys and keeps the others; every entry
                        // with a matching id is updated, and the list is then redrawn.
                        if (shoppingList.get(i).get("shoppingCartId").equals(sc.getShoppingCartId())){
                            shoppingList.get(i).putAll(sc.toMap());
                        }
                    }
                    initView();
                }
            }).show();
        }else{
            //调用购物车
            Product product=new Product(map);
            product.setLogo(map.get("productLogo"));
            product.setTitle(map.get("productName"));
            product.setPrice(Long.parseLong(map.get("productPrice")));
            new ShoppingCartView(OrgOrderBatchConfirmActivity.this, product, new ShoppingCartView.OnShoppingCartListener() {
                @Override
                public void onResult(ShoppingCart sc) {
                    for(int i=0;i<shoppingList.size();i++){
                        if (shoppingList.get(i).get("shoppingCartId").equals(sc.getShoppingCartId())){
                            shoppingList.get(i).putAll(sc.toMap());
                        }
                    }
                    initView();
                }
            }).show();
        }
    }

    /**
     * The ids are joined with commas and the trailing comma is cut off at the end; for example,
     * "a" and "b" become "a,b," and then "a,b".
     */
    public void submit(View view){
        String ids="";
        for (int i = 0; i < shoppingList.size(); i++) {
            Map<String, String> map = shoppingList.get(i);
            String id = map.get("shoppingCartId");
            ids+=id+",";
        }
        ids = ids.substring(0,ids.length()-1);
        Map<String,String>  query = new HashMap<>();
        query.put("userId",getCurrentUserId());
        query.put("shoppingCartIds",ids);

        HttpUtil.doPost("apiOrder/submitOrderList", query, new OnHttpResultListener("正在生成订单信息...") {
            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()){
                    // The server returns one map per created order; the first one supplies the
                    // header id and number passed to the payment screen.
                    List<Map<String,String>> list = result.getResultList();
                    if (list!=null && list.size()>0){
                        try {
                            // setResult comes before finish so the caller receives the code when
                            // this screen closes.
                            setResult(RESULT_CODE_CONFIRM_OK);
                            Intent intent = new Intent(OrgOrderBatchConfirmActivity.this,OrgOrderPayActivity.class);
                            intent.putExtra("data", ToolUtil.listToJson(list));
                            intent.putExtra("orderHeaderId",list.get(0).get("orderHeaderId"));
                            intent.putExtra("orderHeaderNo",list.get(0).get("orderHeaderNo"));
                            startActivity(intent);
                            finish();
                        }catch (Exception e){
                            e.printStackTrace();
                            showDialogTip("提示","订单创建成功，但未能解析订单信息，请到个人中心处理订单信息");
                        }
                    }else{
                        showDialogTip("提示","订单创建成功，但未能获取到订单信息，请到个人中心处理订单信息");
                    }
                }else{
                    // On failure, the server's message is shown and the screen stays open so the
                    // user can resubmit.
                    showToast(result.getMessage());
                }
            }
        });
    }

}
