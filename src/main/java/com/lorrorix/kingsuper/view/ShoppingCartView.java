/*
 * Shows a bottom popup for adding a product, or a product activity with time sessions, to the
 * shopping cart, or for editing an existing entry. show() first posts the user and product ids to
 * look up any saved cart entry, then showPop() inflates the layout, fills product details and
 * totals, and pre-fills contact fields from the current user or the saved cart. For activities it
 * loads the session list and lets the user pick one into selectSession. Exactly one of
 * productModel and productActivity is set by the constructor and chooses the branch in every
 * method. submit() checks the inputs and runs SubmitTask, which posts the cart and, on success,
 * passes it to the listener and closes the popup.
 */
package com.lorrorix.kingsuper.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderBatchConfirmActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgTipListView;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.ShoppingCart;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.task.AsyncTask;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShoppingCartView {

    /**
     * Image loader for the product logo; created in showPop() with a default placeholder image.
     */
    AsyncLoader loader = null;
    /**
     * Created and shown in showPop(); set back to null after dismissal from the close button or
     * after a successful submit.
     */
    PopupWindow popupWindow = null;
    View popLayout = null;
    /**
     * Created in showPop() with a user-head placeholder, but not used for any image here.
     */
    AsyncLoader loaderUserHead = null;
    /**
     * Map of the chosen session row; set either when the row's spasId matches the saved cart's
     * spasId or when a session button is clicked; required non-empty by submit() for activities.
     */
    Map<String, String> selectSession = null;
    /**
     * 认筹 认购
     */
    int buyType = 0;
    /**
     * Holds the entry returned by the lookup in show(); a non-empty shoppingCartId means editing
     * an existing entry rather than adding one.
     */
    ShoppingCart cart;

    /**
     * Container of the session buttons; each child holds a contentButton whose tag is the
     * session's map.
     */
    AutoLinefeedLayout contentSessionList;
    EditText txtUserNickName, txtPhone;
    //添加到购物车回调
    private OnShoppingCartListener onShoppingCartListener;
    BaseActivity baseActivity;
    Product productModel;
    ProductActivity productActivity;
    JiaJianView txtValue;

    /**
     * Constructor for a plain product; productActivity stays null, so every later branch takes the
     * productModel path.
     */
    public ShoppingCartView(BaseActivity baseActivity, Product productModel,
                            OnShoppingCartListener onShoppingCartListener) {
        this.baseActivity = baseActivity;
        this.productModel = productModel;
        this.onShoppingCartListener = onShoppingCartListener;
    }

    /**
     * Constructor for a product activity; productModel stays null, so the activity path with
     * session selection is used throughout.
     */
    public ShoppingCartView(BaseActivity baseActivity, ProductActivity productActivity,
                            OnShoppingCartListener onShoppingCartListener) {
        this.baseActivity = baseActivity;
        this.productActivity = productActivity;
        this.onShoppingCartListener = onShoppingCartListener;
    }


    /**
     * Looks up the user's existing cart entry for this product, then opens the popup; on failure
     * only the server message is shown and no popup appears.
     */
    public void show(){
        Map<String, String> map = new HashMap<>();
        map.put("userId",baseActivity.getCurrentUserId());
        if(productModel != null) {
            map.put("productId", productModel.getProductId());
        }else{
            // Both product kinds expose the productId that the lookup is keyed by.
            map.put("productId", productActivity.getProductId());
        }
        HttpUtil.doPost("apiShoppingCart/getByProductIdAndUserId", map, new OnHttpResultListener("正在获取商品信息...") {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    // The popup is built only after the cart is known, because showPop() uses it
                    // for the title, defaults and preselected session.
                    cart = new ShoppingCart(result.getMapList());
                    showPop();
                }else{
                    baseActivity.showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 刷新价格
     */
    private void refreshMoney() {
        // Each total is the unit amount times the counter value, e.g. price 100, applyPrice 20 and
        // count 3 give 300 total, 60 apply and (100 - 20) * 3 = 240 remaining, each passed to
        // getMoneyName for display.
        if (productModel != null) {
            baseActivity.setTextView(R.id.txtTotalMoney, "￥" + ToolUtil.getMoneyName(productModel.getPrice()
                    * txtValue.getValue()), popLayout);
            baseActivity.setTextView(R.id.txtTotalApplyMoney, "￥" + ToolUtil.getMoneyName(productModel
                    .getApplyPrice() * txtValue.getValue()), popLayout);
            baseActivity.setTextView(R.id.txtTotalLestMoney, "￥" + ToolUtil.getMoneyName((productModel.getPrice() - productModel
                    .getApplyPrice()) * txtValue.getValue()), popLayout);
        } else {
            baseActivity.setTextView(R.id.txtTotalMoney, "￥" + ToolUtil.getMoneyName(productActivity.getPrice()
                    * txtValue.getValue()), popLayout);
            baseActivity.setTextView(R.id.txtTotalApplyMoney, "￥" + ToolUtil.getMoneyName(productActivity
                    .getApplyPrice() * txtValue.getValue()), popLayout);
            baseActivity.setTextView(R.id.txtTotalLestMoney, "￥" + ToolUtil.getMoneyName((productActivity.getPrice() - productActivity
                    .getApplyPrice()) * txtValue.getValue()), popLayout);
        }
    }

    /**
     * Restores every session button to the unselected gray look; callers then highlight only the
     * chosen one, so at most one button looks selected.
     */
    private void resetSessionList() {
        for (int i = 0; i < contentSessionList.getChildCount(); i++) {
            // Each child is an inflated item layout, so the button is looked up inside it before
            // its text and background are changed.
            View v = contentSessionList.getChildAt(i).findViewById(R.id.contentButton);
            TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
            txtTime.setTextColor(baseActivity.getResources().getColor(R.color.gray_text));
            v.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_gray_border_touming_15dp_normal));
        }
    }

    /**
     * Must run after cart is loaded; builds the whole popup and dims the activity while it is
     * shown.
     */
    private void showPop() {
        final User currentUser = baseActivity.getCurrentUser();
        final UserInfo currentUserInfo = baseActivity.getCurrentUserInfo();
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loader = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        popLayout = LayoutInflater.from(baseActivity).inflate(R.layout.shopping_cart_view, null);
        final OrgTipListView view = (OrgTipListView) popLayout.findViewById(R.id.orgTipListView);
        if(productModel != null) {
            view.init(productModel.toMap());
        }else if(productActivity != null){
            Map<String, String> map = productActivity.toMap();
            // A zero or negative activity price sets flagApply to 0 in the map handed to the tip
            // list.
            if(productActivity.getPrice() <= 0){
                map.put("flagApply","0");
            }
            view.init(map);
        }
        contentSessionList = (AutoLinefeedLayout) popLayout.findViewById(R.id.contentSessionList);
        contentSessionList.removeAllViews();
        txtValue = (JiaJianView) popLayout.findViewById(R.id.txtValue);
        // The count cannot go below 1, so the totals never show zero items.
        txtValue.setMinValue(1);
        // Every count change recomputes the three totals in the popup.
        txtValue.setOnValueChangeListener(new JiaJianView.OnValueChangeListener() {
            @Override
            public void onValueChange(int value, boolean fromUser) {
                refreshMoney();
            }
        });
        ImageView imgIcon = (ImageView) popLayout.findViewById(R.id.imgIcon);
        if (productModel != null) {
            //设置产品信息
            baseActivity.setTextView(R.id.txtProductTitle, productModel.getTitle(), popLayout);
            baseActivity.setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(productModel.getPrice()), popLayout);
            if (ToolUtil.stringIsNull(productModel.getOrganId()) && ToolUtil.stringNotNull(productModel.getSportUserId())) {
                imgIcon.setVisibility(View.GONE);
                popLayout.findViewById(R.id.contentTab1).setVisibility(View.GONE);
                popLayout.findViewById(R.id.contentYuYueJin).setVisibility(View.GONE);
                baseActivity.setTextView(R.id.txtServiceTime, "服务时间：" + ToolUtil.getTimeNameByS(productModel.getServiceTime()) + "/次", popLayout);
            }
            loader.displayImage(productModel.getLogo(), imgIcon);
        } else {
            // Only activities show the session area; its buttons are filled when the session list
            // request answers.
            popLayout.findViewById(R.id.contentSession).setVisibility(View.VISIBLE);
            Map<String, String> map = new HashMap<>();
            map.put("productActivityId", productActivity.getProductActivityId());
            HttpUtil.doPost("apiProductActivitySession/selectProductActivitySessionList", map, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult result) {
                    if (result.isSuccess()) {
                        List<Map<String, String>> list = result.getResultList();
                        View flagSelectSessionView = null;
                        for (int i = 0; i < list.size(); i++) {
                            View view = baseActivity.getLayoutInflater().inflate(R.layout.org_product_activity_info_session_item_button, null);
                            final Map<String, String> m = list.get(i);
                            // Remembers the row matching the saved cart's spasId so the edit
                            // starts with that session selected.
                            if(cart != null && ToolUtil.stringNotNull(cart.getShoppingCartId()) && cart.getSpasId() != null && m.get("spasId").equals(cart.getSpasId())){
                                selectSession = m;
                                flagSelectSessionView = view;
                            }
                            baseActivity.setTextView(R.id.txtTime, ToolUtil.getTime("yyyy/MM/dd HH:mm", m.get("beginTime")) +
                                    "-" + ToolUtil.getTime("yyyy/MM/dd HH:mm", m.get("endTime")), view);
                            final LinearLayout contentButton = (LinearLayout) view.findViewById(R.id.contentButton);
                            // The row's map is stored as the tag so the click handler can read
                            // back which session was picked.
                            contentButton.setTag(m);
                            contentButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clears all highlights first so only the clicked button stays
                                    // highlighted.
                                    resetSessionList();
                                    v.setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
                                    TextView txtTime = (TextView) v.findViewById(R.id.txtTime);
                                    txtTime.setTextColor(baseActivity.getResources().getColor(R.color.white));
                                    selectSession = (Map<String, String>) v.getTag();
                                }
                            });
                            contentSessionList.addView(view);
                        }
                        // Puts every new button in the unselected state before the saved session,
                        // if any, is highlighted below.
                        resetSessionList();
                        if(flagSelectSessionView!=null && selectSession!=null && selectSession.size()>0) {
                            flagSelectSessionView.findViewById(R.id.contentButton).setBackgroundDrawable(baseActivity.getResources().getDrawable(R.drawable.bg_blue_corner_15dp_normal));
                            TextView txtTime = (TextView) flagSelectSessionView.findViewById(R.id.txtTime);
                            txtTime.setTextColor(baseActivity.getResources().getColor(R.color.white));
                        }
                    } else {
                        baseActivity.showToast(result.getMessage());
                    }
                }
            });
            //设置产品活动信息
            baseActivity.setTextView(R.id.txtProductTitle, productActivity.getTitle(), popLayout);
            baseActivity.setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(productActivity.getPrice()), popLayout);
            loader.displayImage(productActivity.getLogo(), imgIcon);
        }

        // An existing cart id turns the title into an edit title, worded for order editing when
        // the host is the batch order confirm screen.
        if (cart != null && ToolUtil.stringNotNull(cart.getShoppingCartId())){
            if(baseActivity instanceof OrgOrderBatchConfirmActivity){
                baseActivity.setTextView(R.id.txtTitle,"修改订单",popLayout);
            }else{
                baseActivity.setTextView(R.id.txtTitle,"修改购物车",popLayout);
            }
        }

        txtUserNickName = (EditText) popLayout.findViewById(R.id.txtUserNickName);
        txtPhone = (EditText) popLayout.findViewById(R.id.txtPhone);
        // Contact fields default to the current user's real name and phone; a saved cart
        // overwrites them further down.
        txtUserNickName.setText(currentUserInfo.getRealName());
        txtPhone.setText(currentUser.getUserPhone());

        popLayout.findViewById(R.id.imgClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the reference after dismiss keeps it tied to the popup currently on
                // screen.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });

        popLayout.findViewById(R.id.btnSubmit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(v);
            }
        });
        // Both tab views share setTab(), which tells them apart by their numeric tag.
        popLayout.findViewById(R.id.contentTab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(v);
            }
        });
        popLayout.findViewById(R.id.contentTab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab(v);
            }
        });

        if (productModel != null && ToolUtil.stringIsNull(productModel.getOrganId()) && ToolUtil.stringNotNull(productModel.getSportUserId())){
            setTab(popLayout.findViewById(R.id.contentTab2));
        }
        popupWindow = new PopupWindow(popLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the keyboard for the three input fields 200 ms after dismissal, through a
                // Handler created in this callback.
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        baseActivity.hideInput(txtValue.txtNumberTemp);
                        baseActivity.hideInput(txtUserNickName);
                        baseActivity.hideInput(txtPhone);
                    }
                }.sendEmptyMessageDelayed(0, 200);
                // Undoes the 0.6 dimming applied when the popup was shown.
                baseActivity.setBackgroundAlpha(1f);
            }
        });
        // Lets the popup take keyboard input and resize for the soft keyboard so the counter and
        // contact fields stay reachable.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A fully transparent background drawable is set so the window gets a background while the
        // activity behind stays visible apart from the dimming.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setAnimationStyle(R.style.pop_anim);
        // Anchored to the activity's rootView and placed at the bottom, centered horizontally,
        // across the full width.
        popupWindow.showAtLocation((View) baseActivity.findViewById(R.id.rootView), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        baseActivity.setBackgroundAlpha(0.6f);

        // Fills the totals once with the counter's current value; later count changes recompute
        // them through the value-change listener.
        refreshMoney();

        //默认值
        if (cart != null && ToolUtil.stringNotNull(cart.getShoppingCartId())) {
            txtValue.setValue(cart.getBuyCount());
            txtPhone.setText(cart.getLinkPhone());
            txtUserNickName.setText(cart.getLinkName());
            buyType = cart.getBuyType();
            if (buyType == 0) {
                setTab(popLayout.findViewById(R.id.contentTab1));
            } else {
                setTab(popLayout.findViewById(R.id.contentTab2));
            }
        }
    }

    /**
     * Reads the clicked view's tag as an integer; 1 sets buyType 0 and shows the apply-money tip,
     * 2 sets buyType 1 and shows the total-money tip, and any other value leaves buyType and the
     * checkboxes unchanged with both tips hidden. A non-numeric tag makes parseInt throw.
     */
    public void setTab(View v) {
        int flag = Integer.parseInt(v.getTag().toString());
        final ImageView imgItem1 = (ImageView) popLayout.findViewById(R.id.imgItem1);
        final ImageView imgItem2 = (ImageView) popLayout.findViewById(R.id.imgItem2);
        // Both tips are hidden first so that only the one for the selected tab ends up visible.
        popLayout.findViewById(R.id.contentApplyMoneyTip).setVisibility(View.GONE);
        popLayout.findViewById(R.id.contentTotalMoneyTip).setVisibility(View.GONE);
        if (flag == 1) {
            buyType = 0;
            imgItem1.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
            imgItem2.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.rc_ic_checkbox_none));
            popLayout.findViewById(R.id.contentApplyMoneyTip).setVisibility(View.VISIBLE);
        } else if (flag == 2) {
            buyType = 1;
            imgItem2.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
            imgItem1.setImageDrawable(baseActivity.getResources().getDrawable(R.drawable.rc_ic_checkbox_none));
            popLayout.findViewById(R.id.contentTotalMoneyTip).setVisibility(View.VISIBLE);
        }
    }


    /**
     * Checks phone, then name, then for activities a chosen session, stopping at the first missing
     * item with a toast; only when all pass are keyboards hidden and the upload started.
     */
    public void submit(View view) {
        if (ToolUtil.stringIsNull(txtPhone.getText().toString())) {
            baseActivity.showToast("请输入手机号");
            return;
        }
        if (ToolUtil.stringIsNull(txtUserNickName.getText().toString())) {
            baseActivity.showToast("请输入您的姓名");
            return;
        }
        if (productActivity != null) {
            // Activities cannot be added without a session, because SubmitTask reads spasId from
            // selectSession.
            if(selectSession==null || selectSession.size() <= 0){
                baseActivity.showToast("请选择场次");
                return;
            }
        }

        baseActivity.hideInput(txtValue.txtNumberTemp);
        baseActivity.hideInput(txtUserNickName);
        baseActivity.hideInput(txtPhone);
        SubmitTask task = new SubmitTask();
        // The wait overlay shown here is removed in onPostExecute whatever the outcome.
        baseActivity.showWaitTranslate("正在添加到购物车...");
        task.execute();
    }

    /**
     * 提交
     */
    class SubmitTask extends AsyncTask {

        ActionResult actionResult = null;

        @Override
        public String doInBackground(String... params) {
            try {
                // The cart from the lookup is updated in place, so fields it already held and not
                // set below keep their values; a new cart is made only when none exists.
                if (cart == null) {
                    cart = new ShoppingCart();
                }
                cart.setBuyCount(txtValue.getValue());
                cart.setBuyType(buyType);
                cart.setUserId(baseActivity.getCurrentUserId());
                cart.setLinkName(txtUserNickName.getText().toString());
                cart.setLinkPhone(txtPhone.getText().toString());
                // Every submitted entry is sent with status 1.
                cart.setStatus(1);
                //普通产品
                if (productModel != null) {
                    cart.setCounselorId(productModel.getCounselorId());
                    cart.setOrganId(productModel.getOrganId());
                    cart.setProductId(productModel.getProductId());
                    cart.setSportUserId(productModel.getSportUserId());
                    cart.setUserType("" + productModel.getUserType());
                } else {
                    // Safe to read here because submit() refuses activities without a selected
                    // session.
                    cart.setSpasId(selectSession.get("spasId"));
                    cart.setCounselorId(productActivity.getCounselorId());
                    cart.setOrganId(productActivity.getOrganId());
                    cart.setProductId(productActivity.getProductId());
                    cart.setSportUserId(productActivity.getSportUserId());
                    cart.setUserType("" + productActivity.getUserType());
                    cart.setProductActivityId(productActivity.getProductActivityId());
                }
                // The whole cart is posted as a map; a failure returns the server message, which
                // onPostExecute shows.
                actionResult = HttpUtil.doPost("apiShoppingCart/addShoppingCart", cart.toMap());
                if (actionResult.isSuccess()) {
                    return "success";
                } else {
                    return actionResult.getMessage();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "操作异常";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            baseActivity.hideWait();
            // Any result other than "success" is treated as an error message and shown as a toast.
            if (result.equals("success")) {
                if(baseActivity instanceof OrgOrderBatchConfirmActivity){
                    baseActivity.showToast("修改订单成功");
                }else{
                    baseActivity.showToast("加入购物车成功");
                }
                // The listener receives the same cart object that was just posted, before the
                // popup is closed.
                onShoppingCartListener.onResult(cart);
                popupWindow.dismiss();
                popupWindow = null;
            } else {
                baseActivity.showToast(result);
            }
        }
    }


    /**
     * Callback through which the caller learns of the saved cart entry after a successful submit.
     */
    public interface OnShoppingCartListener {
        // onResult为自定义的回调方法
        void onResult(ShoppingCart productSpas);
    }
}
