/*
 * Shows one product activity (an event) and lets the user share it, chat with a counselor, add it
 * to the cart or pick a session and go on to order confirmation. onCreate builds a provisional
 * model from the intent extras, then loadData fetches the full record and initView fills the
 * banner, session times, price, details and HTML content from it. When the record's status is 0,
 * initView also requests a short list of hot activities, and initProductActivity renders them as
 * clickable rows. Scrolling fades in a header whose opacity grows with the scroll offset.
 */
package com.lorrorix.kingsuper.activity.org.productActivity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.ShoppingCartListActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.view.ProductActivitySessionView;
import com.lorrorix.kingsuper.activity.org.util.ShoppingCartUtil;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.ShoppingCart;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.CustBannerView;
import com.lorrorix.kingsuper.view.CustScrollView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.ShoppingCartView;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductActivityInfoActivity extends BaseActivity {
    SmartRefreshLayout refreshLayout;
    View headView;
    CustScrollView scrollView;
    WebView webView;

    /**
     * Opens the screen with only a product id, using an empty extras map.
     */
    public static void start(Context context, String productId) {
        start(context,productId,new HashMap<String, String>());
    }
    /**
     * Each map entry is copied into the intent as a string extra before "productId" is added, so
     * the productId argument replaces any "productId" key in the map.
     */
    public static void start(Context context, String productId ,Map<String, String> map) {
        Intent intent = new Intent(context, ProductActivityInfoActivity.class);
        for(String key : map.keySet()){
            intent.putExtra(key,map.get(key));
        }
        intent.putExtra("productId", productId);
        context.startActivity(intent);
    }


    /**
     * Loader for user avatars; it uses the default head drawable as its placeholder.
     */
    AsyncLoader loaderUserHead = null;
    /**
     * Loader for product and banner images, with a default image placeholder; initProductActivity
     * uses it for each hot-activity logo.
     */
    AsyncLoader loaderImage = null;

    /**
     * Starts as the intent extras and is replaced by the server map once loadData succeeds; submit
     * later writes session fields into it.
     */
    Map<String,String> data=null;
    ProductActivity model;
    int screenWidth = 0;
    /**
     * Starts as the device clock and is later replaced with the value from ToolUtil.getServerTime
     * on a background thread; initProductActivity compares begin times against whatever value it
     * holds at that moment.
     */
    long serverTime = 0 ;
    /**
     * Filled only on the status-0 path of initView, from the hot-activity request.
     */
    List<Map<String,String>> hotActivityList = new ArrayList<>();

    /**
     * Scroll distance in pixels (120dp) over which the header goes from invisible to fully opaque.
     */
    float max = 0 ;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Gives serverTime a usable value in case the rows are drawn before the background request
        // below returns.
        serverTime = System.currentTimeMillis();

        max = ToolUtil.dip2px(this,120);
        setContentView(R.layout.org_product_activity_info);
        screenWidth = ToolUtil.getScreentWidth(this);
        data = this.getIntentData();

        // Built from the extras so that loadData has the activity id and product id to send.
        model = new ProductActivity(data);
        // Both loaders must exist before loadData runs, because its callback can reach
        // initProductActivity, which uses loaderImage.
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01,false);

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh is used without paging, so load-more is switched off.
        refreshLayout.setEnableLoadMore(false);

        headView = findViewById(R.id.headView);

        webView = findViewById(R.id.webView);

        scrollView = findViewById(R.id.scrollView);
        // Passes scroll events to the activity's own onScrollChange, which drives the header fade.
        scrollView.setOnScrollChangeListener(new CustScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View scrollView, int s, int y, int os, int oy) {
                ProductActivityInfoActivity.this.onScrollChange(scrollView,s,y,os,oy);
            }
        });

        // Runs on its own thread because getServerTime is called synchronously here and its result
        // is simply assigned to the field.
        new Thread(){
            @Override
            public void run(){
                serverTime = ToolUtil.getServerTime();
            }
        }.start();

        loadData();
        //获取购物车数量
        ShoppingCartUtil.getShoppingCount(this, new ShoppingCartUtil.OnShoppingCountListener() {
            @Override
            public void onResult(int count) {
                setTextView(R.id.txtShoppingCount, count + "");
            }
        });

    }

    /**
     * Shares the current data map, which holds either the intent extras or the full server record,
     * depending on whether loadData has finished.
     */
    public void showShare(View view){
        ShareData sd = new ShareData();
        sd.productActivity = data;
        ShareView view1 = new ShareView(this,sd);
        view1.show();
    }

    /**
     * Header opacity from the last scroll event, set as y divided by max.
     */
    float alpha = 0 ;
    /**
     * Posts the activity id and product id taken from the provisional model. On success, data and
     * model are replaced by the server map, a footprint is recorded with type "8", and the page is
     * built. On failure, only a toast is shown and the views stay unfilled.
     */
    private void loadData(){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("productActivityId", model.getProductActivityId());
        parameters.put("productId", model.getProductId());
        HttpUtil.doPost("apiProductActivity/selectProductActivityInfo", parameters, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult actionResult) {
                if (actionResult.isSuccess()) {
                    data = actionResult.getMapList();
                    model = new ProductActivity(data);

                    ZuJiUtil.insert(ProductActivityInfoActivity.this,model.getProductActivityId(),"8");

                    initView();
                } else {
                    showToast(actionResult.getMessage());
                }
            }
        });
    }

    private void initView(){
        // The banner field is a comma-separated list of image URLs, and the same array is passed
        // to the full-screen viewer so that the clicked index matches.
        final String[] banners = model.getBanners().split(",");
        CustBannerView bannerView = findViewById(R.id.banner_view);
        bannerView.init(banners, new CustBannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(int index, Map<String, String> model) {
                ImageViewActivity.start(ProductActivityInfoActivity.this,bannerView,ToolUtil.arrayToList(banners),index);
            }
        });
        // Setting the height to the screen width makes the banner square.
        bannerView.getLayoutParams().height = screenWidth;

        List<Map<String,String>> mapList = model.getActivitySessionListForMap();

        LinearLayout contentSessionList = findViewById(R.id.contentSessionList);
        // Rows are cleared first so the list is not duplicated if initView runs again.
        contentSessionList.removeAllViews();
        for(int i = 0 ; i < mapList.size() ; i++){
            Map<String,String> map = mapList.get(i);
            View itemView = this.getLayoutInflater().inflate(R.layout.org_product_activity_info_session_item,null);
            // Each session row shows its begin and end time, formatted and joined by " 至 ".
            String txt = ToolUtil.getTime("yyyy/MM/dd HH:mm",map.get("beginTime")) + " 至 " + ToolUtil.getTime("yyyy/MM/dd HH:mm",map.get("endTime"));
            setTextView(R.id.txtTime,txt,itemView);
            contentSessionList.addView(itemView);
        }

        setTextView(R.id.txtProductTitle,model.getTitle());
        setTextView(R.id.txtProductTitle2,model.getTitle());

        TextView txtPrice = findViewById(R.id.txtPrice);
        // A price of zero or less is shown as "免费" in orange; otherwise it is shown as a yuan
        // amount in red.
        if(model.getPrice() <= 0){
            txtPrice.setTextColor(this.getResources().getColor(R.color.orange));
            txtPrice.setText("免费");
        }else{
            txtPrice.setTextColor(this.getResources().getColor(R.color.text_red));
            setTextView(R.id.txtPrice,"￥"+ToolUtil.getMoneyName(model.getPrice()));
        }

        setTextView(R.id.txtZuZhiJiGou, model.getExtOrganization());
        setTextView(R.id.txtShiHeRenQun, model.getExtRangeUser());
        setTextView(R.id.txtAddress, model.getExtAddress());

        // The paid or free section is shown by price, but the status-0 branch below hides both of
        // them again.
        if(model.getPrice() > 0){
            findViewById(R.id.contentFuFei).setVisibility(View.VISIBLE);
        }else{
            findViewById(R.id.contentMianFei).setVisibility(View.VISIBLE);
        }

        showWebViewByHtml(webView,model.getContent());

        // Status 0 is the state that the hot-activity list labels "已结束". In that case the purchase
        // and detail sections are hidden, the sign-up button is greyed out and made unclickable,
        // and up to six related activities are requested to fill the recommendation section.
        if(model.getStatus() == Integer.parseInt("0")){
            findViewById(R.id.contentFuFei).setVisibility(View.GONE);
            findViewById(R.id.contentMianFei).setVisibility(View.GONE);
            findViewById(R.id.contentDetail).setVisibility(View.GONE);
            findViewById(R.id.contentTuiJian).setVisibility(View.VISIBLE);
            findViewById(R.id.contentBaoMing).setBackgroundColor(getResources().getColor(R.color.gray_text));
            findViewById(R.id.contentBaoMing).setClickable(false);

            Map<String, String> parameters = new HashMap<>();
            parameters.put("userId", this.getCurrentUserId());
            parameters.put("pageSize", "6");
            parameters.put("productActivityId", model.getProductActivityId());
            parameters.put("productId", model.getProductId());
            parameters.put("productTitle", model.getTitle());
            parameters.put("title", model.getTitle());

            HttpUtil.doPost("apiProductActivity/selectHotProductActivity", parameters, new OnHttpResultListener() {
                @Override
                public void onResult(ActionResult actionResult) {
                    if (actionResult.isSuccess()) {
                        hotActivityList = actionResult.getResultList();
                        initProductActivity();
                    } else {
                        showToast(actionResult.getMessage());
                    }
                }
            });


        }else{
            // For any other status, the details are shown, the recommendation section is hidden
            // and sign-up is enabled.
            findViewById(R.id.contentDetail).setVisibility(View.VISIBLE);
            findViewById(R.id.contentTuiJian).setVisibility(View.GONE);
            findViewById(R.id.contentBaoMing).setBackgroundColor(getResources().getColor(R.color.blue_text));
            findViewById(R.id.contentBaoMing).setClickable(true);
        }

    }

    /**
     * Builds one row per hot activity. The status label first comes from getStatusName, then codes
     * "2", "1" and "0" override it. For "1", the begin time is replaced by "进行中" once serverTime
     * has passed it; for example, beginTime 1000 with serverTime 2000 shows "进行中". If the begin
     * time does not parse, the formatted begin-time label stays.
     */
    private void initProductActivity(){
        LinearLayout contentProductActivityList = findViewById(R.id.contentProductActivityList);
        contentProductActivityList.removeAllViews();
        for(int i = 0 ; i <hotActivityList.size() ; i++){

            View itemView = this.getLayoutInflater().inflate(R.layout.org_product_activity_list_render,null);

            final Map<String,String> map = hotActivityList.get(i);

            // The overlay is hidden by default and shown again only for ended (status "0") rows.
            itemView.findViewById(R.id.touming).setVisibility(View.GONE);

            final ProductActivity productActivity = new ProductActivity(map);

            ImageView imgProductLogo = itemView.findViewById(R.id.imgProductLogo);
            loaderImage.displayImage(map.get("logo"),imgProductLogo);

            TextView txtPrice = itemView.findViewById(R.id.txtPrice);
            String price = ToolUtil.getMoneyName(map.get("price"));
            // The check is on the formatted price text, so only text exactly equal to "0" is shown
            // as free.
            if(price.equals("0")){
                txtPrice.setTextColor(this.getResources().getColor(R.color.orange));
                txtPrice.setText("免费");
            }else{
                txtPrice.setTextColor(this.getResources().getColor(R.color.text_red));
                setTextView(R.id.txtPrice,"￥ "+price,itemView);
            }

            setTextView(R.id.txtStatus, ProductActivity.getStatusName(map.get("status")),itemView);
            String desc = "";
            // Rows with no address are labelled "线上直播".
            if(ToolUtil.stringNotNull(productActivity.getExtAddress())){
                desc += productActivity.getExtAddress();
            }else{
                desc += "线上直播";
            }
            setTextView(R.id.txtProductActivityDesc,desc,itemView);
            if(map.get("status").equals("2")){
                String time = ToolUtil.getTime("yyyy-MM-dd HH:mm",productActivity.getBeginTime()) + " 开始";
                setTextView(R.id.txtStatus,time,itemView);
            }else if(map.get("status").equals("1")){
                String time = ToolUtil.getTime("yyyy-MM-dd HH:mm",productActivity.getBeginTime()) + " 开始";
                setTextView(R.id.txtStatus,time,itemView);
                try{
                    long bt = Long.parseLong(productActivity.getBeginTime());
                    long st = this.serverTime;
                    if(st>bt){
                        setTextView(R.id.txtStatus,"进行中",itemView);
                    }
                }catch (Exception e){

                }
            }else if(map.get("status").equals("0")){
                setTextView(R.id.txtStatus,"已结束",itemView);
                itemView.findViewById(R.id.touming).setVisibility(View.VISIBLE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens another copy of this screen, passing the row's map as extras, so
                    // its provisional model starts from the list data.
                    ProductActivityInfoActivity.start(ProductActivityInfoActivity.this,map.get("productId"),map);
                }
            });

            setTextView(R.id.txtProductTitle,map.get("title"),itemView);

            contentProductActivityList.addView(itemView);
        }
    }

    /**
     * Opens a private chat with the first listed counselor, or with the activity's publishing user
     * when there are no counselors. Either way, a consultation is recorded with type "2", using
     * the counselor id from the chosen source.
     */
    public void toChatDefaultCounselor(View view){
        List<Map<String,String>> counseloList = model.getCounselorVoListForModel();
        if(counseloList!=null && counseloList.size()>0){
            RongIM.getInstance().startPrivateChat(this,counseloList.get(0).get("userId"),counseloList.get(0).get("counselorName"));
            //记录咨询
            ZiXunUtil.insert(counseloList.get(0).get("counselorId"),"2");
        }else{
            RongIM.getInstance().startPrivateChat(this,model.getUserId(),model.getUserNickName());
            //记录咨询
            ZiXunUtil.insert(model.getCounselorId(),"2");
        }

    }

    public void toShoppingCart(View view){
        Intent intent = new Intent(this, ShoppingCartListActivity.class);
        // The cart screen is opened for a result with request code 100.
        this.startActivityForResult(intent, 100);
    }

    //加入购物车
    public void showShoppingCart(View view){
        // Opens the add-to-cart dialog for the current model.
        ShoppingCartView dialog = new ShoppingCartView(ProductActivityInfoActivity.this, model, new ShoppingCartView.OnShoppingCartListener() {
            @Override
            public void onResult(ShoppingCart shoppingCart) {

            }
        });
        dialog.show();
    }



    /**
     * Opens session selection. The chosen session's begin and end times and productType "2" are
     * written into data, every data entry is copied to the confirmation intent, and the session's
     * spasId is added separately. Because data is changed in place, a later selection overwrites
     * the earlier values.
     */
    public void submit(View view){
        ProductActivitySessionView dialog = new ProductActivitySessionView(ProductActivityInfoActivity.this, model,new ProductActivitySessionView.OnProductActivitySessionListener() {
            @Override
            public void onResult(Map<String, String> map) {
                Intent intent = new Intent(ProductActivityInfoActivity.this, OrgOrderConfirmActivity.class);
                data.put("beginTime",map.get("beginTime"));
                data.put("endTime",map.get("endTime"));
                data.put("productType","2");
                for (String key : data.keySet()) {
                    intent.putExtra(key, data.get(key));
                }
                intent.putExtra("spasId", map.get("spasId"));
                startActivity(intent);
            }
        });
        dialog.show();

    }

    /**
     * Maps the vertical offset y to header opacity. For example, with max equal to 360px, y = 180
     * gives alpha 0.5, so the header is visible at half opacity; y = 0 hides the header
     * completely.
     */
    public void onScrollChange(View scrollView, int s, int y, int os, int oy){

        alpha = y / max;
        if(alpha>0){
            headView.setVisibility(View.VISIBLE);
        }else{
            headView.setVisibility(View.GONE);
        }
        // The white status bar is applied only once the header is fully opaque, i.e. y at or past
        // max; below that it goes back to transparent.
        if(alpha >= 1){
            StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white),true);
        }else{
            StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.transparent),true);
        }
        headView.setAlpha(alpha);
    }
}
