/*
 * Shows one product's detail page, first from the Intent extras and then again when the server
 * detail arrives. Two requests run from onCreate: product detail, whose callback replaces `data`
 * and `model` and re-renders, and organ detail, whose callback fills the organ and counselor
 * block. Scrolling the collapsing app bar measures section headers against a 50dp line to show and
 * highlight a sticky tab strip, and tapping a tab moves the app bar offset to that section. The
 * `data` map is shared state: the favourite toggle mutates it, and doBuy forwards all of it to the
 * order screen. A two-column staggered list below is backed by `dataList`, with pages supplied by
 * the getData override.
 */
package com.lorrorix.kingsuper.activity.org;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.activity.org.util.ShoppingCartUtil;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.activity.util.ImageViewActivity;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.ShoppingCart;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
import com.lorrorix.kingsuper.view.CoordRecycleView;
import com.lorrorix.kingsuper.view.CustBannerView;
import com.lorrorix.kingsuper.view.ShoppingCartView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.githang.statusbar.StatusBarCompat;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrgGoodsInfoActivity extends BaseActivity  implements AppBarLayout.OnOffsetChangedListener {
    /**
     * Backing list handed to both the adapter and the load-more view, so all three see the same
     * rows; notifyDataSet reads its size to choose between the list and the empty view.
     */
    List<Map<String,String>> dataList = new ArrayList<>();

    /**
     * Built first from Intent extras and rebuilt from the server map in the detail callback;
     * initView always renders whichever Product is current.
     */
    Product model;
    Organ org;

    private SmartRefreshLayout refreshLayout;
    SmartRecycleLoadMoreView loadMoreView;

    CoordRecycleView listView;
    OrgRecyclerAdapter adapter;

    AppBarLayout mAppbarLayout;

    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    int screenWidth = 0;
    int dp10 = 0;

    /**
     * Raw key/value form of the product, read directly for isCollect and productId and copied
     * wholesale into the order Intent.
     */
    Map<String, String> data = null;

    public static void start(Context context, String productId){
        start(context,productId,null);
    }
    /**
     * Each entry of args becomes a string extra, and productId is put last, so it wins over any
     * "productId" key in args.
     */
    public static void start(Context context, String productId,Map<String,String> args){
        Intent intent = new Intent(context, OrgGoodsInfoActivity.class);
        if(args != null){
            for(String field:args.keySet()){
                intent.putExtra(field,args.get(field));
            }
        }
        intent.putExtra("productId", productId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_goods_info);

        // Rendering from the extras first lets the page show something before the network answers;
        // the detail callback later overwrites the same views.
        data = getIntentData();
        model = new Product(data);
        StatusBarCompat.setStatusBarColor(this,getResources().getColor(R.color.white),true);

        screenWidth = ToolUtil.getScreentWidth(this);
        dp10 = ToolUtil.dip2px(this,10);
        listView = (CoordRecycleView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        mAppbarLayout = (AppBarLayout) findViewById(R.id.appbar_layout);
        mAppbarLayout.addOnOffsetChangedListener(this);

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);

        // Two columns, vertical; item heights may differ because the grid is staggered.
        listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new OrgRecyclerAdapter(this,dataList);
        // The load-more view takes the same dataList instance as the adapter, so rows it adds are
        // the ones the adapter shows.
        loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);


        Map<String,String> params = new HashMap<>();
        params.put("userId",getCurrentUserId());
        params.put("productId",model.getProductId());
        // On success the server map replaces both data and model before initView runs again; on
        // failure only a toast appears and the Intent-based rendering stays.
        HttpUtil.doPost("apiProduct/getProductDetail",params,new OnHttpResultListener(){
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    data = result.getMapList();
                    model = new Product(data);
                    initView();
                }else{
                    showToast(result.getMessage());
                }
            }
        });
        // The same params map is reused, so this request also carries the productId put above.
        params.put("userId",getCurrentUserId());
        // The organ id is read from whatever model holds when this line runs, so it relies on
        // organId being among the start extras or already set by the detail callback.
        params.put("organId",model.getOrganId());
        HttpUtil.doPost("apiOrgan/getOrganDetails",params,new OnHttpResultListener(){
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    org = new Organ(result.getMapList());
                    initOrganView();
                }else{
                    showToast(result.getMessage());
                }
            }
        });

        // Renders immediately from Intent data; any field missing there throws inside initView and
        // is caught.
        initView();
    }


    private void initView(){
        // One try covers all steps, so an exception in an early step (say getPrice returning null)
        // skips every later step, including the banner and the shopping count.
        try {
            refreshCollect();
            setTextView(R.id.txtPrice, ToolUtil.getMoneyName(model.getPrice().longValue()));
            TextView txtOldPrice = (TextView) findViewById(R.id.txtOldPrice);
            txtOldPrice.setText("原价 ￥" + ToolUtil.getMoneyName(model.getOldPrice().longValue()));
            // Setting the paint flag draws a line through the old price.
            txtOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

            setTextView(R.id.txtTitle, model.getTitle());
            setTextView(R.id.txtCity, model.getProvinceName() + model.getCityName());
            setTextView(R.id.txtReserveOrderCount, "" + (model.getReserveOrderCount()));
            setTextView(R.id.txtDiaryCount, "" + model.getDiaryCount());
            setTextView(R.id.txtBuyReason, model.getBuyReason());

            // A comma-separated list of image URLs; a value with no comma yields a single banner.
            String[] banners = model.getBanners().split(",");
            CustBannerView bannerView = (CustBannerView) findViewById(R.id.banner_view);
            bannerView.init(banners, new CustBannerView.OnBannerClickListener() {
                @Override
                public void onBannerClick(int index, Map<String, String> map) {
                    // Opens the full-screen viewer at the tapped index, passing the banner view
                    // and the same URL array as a list.
                    ImageViewActivity.start(OrgGoodsInfoActivity.this, bannerView,ToolUtil.arrayToList(banners),index);
                }
            });
            // Height equal to screen width makes the banner square, e.g. 1080 px wide gives 1080
            // px tall.
            bannerView.getLayoutParams().height = screenWidth;

            setTextView(R.id.txtCommentsCount2, "" + (model.getCommentsCount()));
            AutoLinefeedLayout contentFilterComment = (AutoLinefeedLayout)findViewById(R.id.contentFilterComment);
            // Cleared first because initView can run twice (Intent data, then server data), and
            // otherwise the tags would be added twice.
            contentFilterComment.removeAllViews();
            String[] datas = model.getFilterComment().split(",");
            for(int i = 0;i < datas.length;i ++){
                View item = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_key_words_item_01,null);
                // Each tag is shown with the literal text " 0" after it, e.g. "good" becomes "good
                // 0".
                setTextView(R.id.txtDesc,datas[i]+" 0",item);
                contentFilterComment.addView(item);
            }

            // Result arrives through a callback and only fills the cart badge text.
            ShoppingCartUtil.getShoppingCount(this, new ShoppingCartUtil.OnShoppingCountListener() {
                @Override
                public void onResult(int shoppingCount) {
                    setTextView(R.id.txtShoppingCount,""+shoppingCount);
                }
            });

        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private void refreshCollect(){
        final ImageView imgFav = (ImageView)findViewById(R.id.imgFav);
        final ImageView imgFav2 = (ImageView)findViewById(R.id.imgFav2);
        // Only the exact string "1" counts as collected; null, empty or any other value shows the
        // uncollected icons, and the two image views then get different drawables.
        if (ToolUtil.stringNotNull(data.get("isCollect")) && data.get("isCollect").equals("1")) {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
            imgFav2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
        } else {
            imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_02));
            imgFav2.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_04));
        }
    }
    private void initOrganView(){
        // The default counselor arrives as a JSON string inside the organ record and is turned
        // into a map before building the Counselor.
        Map<String,String> map = ToolUtil.jsonToMap(org.getDefaultCounselorVo());
        Counselor counselor = new Counselor(map);

        final ImageView imgFlagMoney = (ImageView)findViewById(R.id.imgFlagMoney);
        // Any positive flag shows the filled checkbox, zero or less the grey tick; the block at
        // 216 uses the same rule.
        if(org.getFlagMoney()>0){
            imgFlagMoney.setImageDrawable(getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
        }else{
            imgFlagMoney.setImageDrawable(getResources().getDrawable(R.drawable.icon_gou_gray_02));
        }

        final ImageView imgFlagMoneyEnsure = (ImageView)findViewById(R.id.imgFlagMoneyEnsure);
        if(org.getFlagMoneyEnsure()>0){
            imgFlagMoneyEnsure.setImageDrawable(getResources().getDrawable(R.drawable.rc_ic_checkbox_full));
        }else{
            imgFlagMoneyEnsure.setImageDrawable(getResources().getDrawable(R.drawable.icon_gou_gray_02));
        }

        setTextView(R.id.txtOrgName,org.getName());
        setTextView(R.id.txtAddress,org.getAddress());
        LinearLayout contentStar = (LinearLayout)findViewById(R.id.contentStar);
        // Every star is hidden first, then the first valStar are shown. For a rating of 3 with
        // five star views, stars 0–2 show and 3–4 stay hidden. The rating is expected to stay
        // between 0 and the number of star views.
        for(int i = 0;i < contentStar.getChildCount();i ++){
            contentStar.getChildAt(i).setVisibility(View.GONE);
        }
        for(int i = 0;i < org.getValStar();i ++){
            contentStar.getChildAt(i).setVisibility(View.VISIBLE);
        }

        // The counselor block appears only when the parsed map yields a non-empty counselorId;
        // otherwise the whole block is hidden.
        if(ToolUtil.stringNotNull(counselor.getCounselorId())){
            findViewById(R.id.contentCounselor).setVisibility(View.VISIBLE);

            ImageView imgHeadCounselor = (ImageView)findViewById(R.id.imgHeadCounselor);
            loaderUserHead.displayImage(counselor.getCounselorImg(),imgHeadCounselor);
            setTextView(R.id.txtCounselorName,counselor.getCounselorName());
            setTextView(R.id.txtServiceCount,""+counselor.getServiceCount());
            setTextView(R.id.txtCaseCount,""+counselor.getCaseCount());

            AutoLinefeedLayout contentAutoKeyWords = (AutoLinefeedLayout)findViewById(R.id.contentAutoKeyWords);
            // Cleared for the same reason as the comment tags, in case the organ view is rendered
            // more than once.
            contentAutoKeyWords.removeAllViews();
            String[] datas = counselor.getKeywords().split(",");
            for(int i = 0;i < datas.length;i ++){
                View item = getLayoutInflater().inflate(R.layout.public_content_auto_line_feed_item_02,null);
                setTextView(R.id.txtDesc,datas[i],item);
                contentAutoKeyWords.addView(item);
            }

            LinearLayout contentStar2 = (LinearLayout)findViewById(R.id.contentStar2);
            for(int i = 0;i < contentStar2.getChildCount();i ++){
                contentStar2.getChildAt(i).setVisibility(View.GONE);
            }
            for(int i = 0;i < counselor.getValStar();i ++){
                contentStar2.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }else{
            findViewById(R.id.contentCounselor).setVisibility(View.GONE);
        }
    }
    public void showShoppingCart(View view){
        // The callback ignores the cart result, so nothing on this page updates after the dialog
        // closes.
        ShoppingCartView shoppingCartView = new ShoppingCartView(this, model, new ShoppingCartView.OnShoppingCartListener() {
            @Override
            public void onResult(ShoppingCart shoppingCart) {
            }
        });
        shoppingCartView.show();
    }
    public void doFav(View view) {
        // Returns without action until product data exists.
        if(data==null || data.size()==0)return;

        // The current isCollect value goes to FavUtil along with the type code "5". On "success"
        // the flag is flipped locally and the icons repainted, with no refetch; any other message
        // is shown as a toast.
        FavUtil.doFav(this, data.get("productId"), data.get("isCollect"), "5", new FavUtil.OnResultListener() {
            @Override
            public void onResult(String msg) {
                if (msg.equals("success")) {
                    if ("1".equals(data.get("isCollect"))) {
                        data.put("isCollect", "0");
                    } else {
                        data.put("isCollect", "1");
                    }
                    refreshCollect();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    public void toChatDefaultCounselor(View view){
        // Both chat and dial depend on the organ request having returned; before that, the taps do
        // nothing.
        if(org == null) return;
        RongIM.getInstance().startPrivateChat(this, org.getDefaultUserId(), org.getCounselorName());
    }
    public void toTel(View view) {
        if(org == null) return;
        if(ToolUtil.stringIsNull(org.getPhone()) ) {
            showToast("手机号码错误");
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        this.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + org.getPhone())));
    }
    public void toDiaryList(View view){
        startActivity(new Intent(this,OrgGoodsDiaryListActivity.class));
    }
    public void toPingList(View view){
        startActivity(new Intent(this,OrgGoodsPingListActivity.class));
    }
    public void toOrgInfo(View view){
        // The product's map form is passed as extras along with the organ id.
        OrganInfoActivity.start(this,model.getOrganId(), model.toMap());
    }
    public void doBuy(View view){
        Intent intent = new Intent(this,OrgOrderConfirmActivity.class);
        // Every key of the current product map becomes a string extra, so the order screen
        // receives the server version once the detail call has returned. The request code is 100.
        for(String field:data.keySet()) {
            intent.putExtra(field,data.get(field));
        }
        startActivityForResult(intent, 100);
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        try {
            // An empty list swaps in the no-result view. Exceptions here are swallowed so a
            // missing view cannot break the refresh.
            if (dataList.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                findViewById(R.id.contentNoResult).setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
            }
        }catch(Exception ex){
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        // Called on every app bar offset change; the tab strip shows once the organ header is
        // within 50dp of the area below the status bar. Example: with a 3x density, 50dp is 150
        // px; a header at window y 220 with a 72 px status bar gives 148, so the strip shows.
        LinearLayout contentTopTab = (LinearLayout)findViewById(R.id.toolbar);

        int[] location = new int[2];
        // Window coordinates include the status bar, so its height is subtracted before comparing.
        findViewById(R.id.contentJiGouTip).getLocationInWindow(location);
        int orgLineTop = location[1] - ToolUtil.getStatusBarHeight(this);
        if(orgLineTop<=ToolUtil.dip2px(this,50)){
            contentTopTab.setVisibility(View.VISIBLE);
            refreshTab();
        }else{
            contentTopTab.setVisibility(View.GONE);
        }
    }


    /**
     * Sections are checked from the lowest on the page (5) up to the first (1). Headers further
     * down reach the line last, so the first match is the deepest section scrolled to. If no
     * header has reached the line, the current highlight stays as it is.
     */
    private void refreshTab(){
        if(getTop(findViewById(R.id.contentTuiJianTip)) - ToolUtil.getStatusBarHeight(this)<=ToolUtil.dip2px(this,50)){
            changeTab(5);
            return;
        }
        if(getTop(findViewById(R.id.contentXiangQingTip)) - ToolUtil.getStatusBarHeight(this)<=ToolUtil.dip2px(this,50)){
            changeTab(4);
            return;
        }
        if(getTop(findViewById(R.id.contentDiaryTip)) - ToolUtil.getStatusBarHeight(this)<=ToolUtil.dip2px(this,50)){
            changeTab(3);
            return;
        }
        if(getTop(findViewById(R.id.contentPingJiaTip)) - ToolUtil.getStatusBarHeight(this)<=ToolUtil.dip2px(this,50)){
            changeTab(2);
            return;
        }
        if(getTop(findViewById(R.id.contentJiGouTip)) - ToolUtil.getStatusBarHeight(this)<=ToolUtil.dip2px(this,50)){
            changeTab(1);
            return;
        }
    }
    /**
     * index runs from 1 to 5. All plain buttons are reset to visible and all "b" variants to gone
     * before the chosen pair is swapped, so exactly one tab looks selected. The indicators use
     * INVISIBLE rather than GONE, so each keeps its width and the visible one stays under its tab;
     * index - 1 picks the matching indicator child.
     */
    public void changeTab(int index){
        findViewById(R.id.btnTab1).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab2).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab3).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab4).setVisibility(View.VISIBLE);
        findViewById(R.id.btnTab5).setVisibility(View.VISIBLE);

        findViewById(R.id.btnTab1b).setVisibility(View.GONE);
        findViewById(R.id.btnTab2b).setVisibility(View.GONE);
        findViewById(R.id.btnTab3b).setVisibility(View.GONE);
        findViewById(R.id.btnTab4b).setVisibility(View.GONE);
        findViewById(R.id.btnTab5b).setVisibility(View.GONE);

        LinearLayout contentZhiShiQi = (LinearLayout)findViewById(R.id.contentZhiShiQi);
        for(int i = 0;i < contentZhiShiQi.getChildCount();i ++){
            contentZhiShiQi.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        contentZhiShiQi.getChildAt(index - 1).setVisibility(View.VISIBLE);

        if(index==1){
            findViewById(R.id.btnTab1).setVisibility(View.GONE);
            findViewById(R.id.btnTab1b).setVisibility(View.VISIBLE);
        }else if(index==2){
            findViewById(R.id.btnTab2).setVisibility(View.GONE);
            findViewById(R.id.btnTab2b).setVisibility(View.VISIBLE);
        }else if(index==3){
            findViewById(R.id.btnTab3).setVisibility(View.GONE);
            findViewById(R.id.btnTab3b).setVisibility(View.VISIBLE);
        }else if(index==4){
            findViewById(R.id.btnTab4).setVisibility(View.GONE);
            findViewById(R.id.btnTab4b).setVisibility(View.VISIBLE);
        }else if(index==5){
            findViewById(R.id.btnTab5).setVisibility(View.GONE);
            findViewById(R.id.btnTab5b).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the y position in window coordinates, which still includes the status bar; callers
     * subtract its height.
     */
    private int getTop(View view){
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    /**
     * The tapped view's tag must hold an integer 1–5 that maps to a section header; a non-numeric
     * tag throws from parseInt. Any other number scrolls nowhere but still refreshes the
     * highlight.
     */
    public void setTab(View view){
        int index = Integer.parseInt(view.getTag().toString());
        if(index==1){
            scrollToView(findViewById(R.id.contentJiGouTip));
        }else if(index==2){
            scrollToView(findViewById(R.id.contentPingJiaTip));
        }else if(index==3){
            scrollToView(findViewById(R.id.contentDiaryTip));
        }else if(index==4){
            scrollToView(findViewById(R.id.contentXiangQingTip));
        }else if(index==5){
            scrollToView(findViewById(R.id.contentTuiJianTip));
        }
        // Refreshing right after the jump updates the highlight without waiting for the next
        // offset callback.
        refreshTab();
    }

    /**
     * Moves the app bar by changing its behavior's offset instead of scrolling a view. The offset
     * is minus the header's y plus 45dp, so the header lands 45dp from the top, below the tab
     * strip. Example: y 900 px and 45dp = 135 px give an offset of -765.
     */
    public void scrollToView(View view){
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams)mAppbarLayout.getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        // A layout with some other behavior class is left unchanged.
        if(behavior instanceof AppBarLayout.Behavior){
            ((AppBarLayout.Behavior)behavior).setTopAndBottomOffset((int)-view.getY() + ToolUtil.dip2px(this,45));
        }
    }
    @Override
    public List getData(int pageNum) {
        try{
            Map params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", (pageNum + 1) + "");
            params.put("type", "1");
            params.put("userId", getCurrentUserId());
            ActionResult ar = HttpUtil.doPost("apiMyDynamic/dynamicHome", params);
            // The load-more view's data count is reset only when page 0 is fetched.
            if (pageNum == 0) {
                loadMoreView.setDataCount(999999);
            }

            if (ar.getResultList() != null && ar.getResultList().size() > 0) {
                for(Map<String,String> db:ar.getResultList()){

                }
            }
            // Returns the server list as is, which may be null or empty; any exception yields an
            // empty list instead.
            return ar.getResultList();
        }catch(Exception ex){
            ex.printStackTrace();
            return new ArrayList();
        }
    }
}
