/*
 * Shows a counselor's profile page, with the counselor's details, recommended products, case
 * diaries and comments. onCreate records a visit and then sends four independent POST requests,
 * and each callback fills only its own section of the layout. The details response is stored in
 * the shared fields data and counselor, which the chat, share and navigation handlers read later,
 * so those handlers depend on that request having succeeded. The comment rows come from pingList.
 * Praise toggles and reply additions change those row maps in place and then rebuild the whole
 * comment section through initPing. Scrolling fades in a header and switches the status bar
 * colour, measured against the max distance set in onCreate.
 */
package com.lorrorix.kingsuper.activity.org.counselor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsDiaryListActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingListActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.util.ZiXunUtil;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.activity.org.view.OrgPingInputView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.ObjectComments;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.util.ZuJiUtil;
import com.lorrorix.kingsuper.view.CustScrollView;
import com.lorrorix.kingsuper.view.RecycleViewLayout;
import com.lorrorix.kingsuper.view.ShareView;
import com.githang.statusbar.StatusBarCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 顾问个人简介
 */
public class OrgCounselorInfoActivity extends BaseActivity {

    /**
     * Image loaders created in onCreate. loaderImage draws the dynamic thumbnails, loaderUserHead
     * draws avatars, and loaderCorner draws product logos and diary thumbnails. They differ in
     * their placeholder drawable and their third constructor argument.
     */
    AsyncLoader loaderImage = null;
    AsyncLoader loaderUserHead = null;
    int screenWidth = 0;
    /**
     * Null until the details request succeeds. zixun and toDynamic check it for null before they
     * use it.
     */
    Counselor counselor;
    /**
     * Read from the "counselorId" intent extra and sent as the id in all four requests.
     */
    String counselorId;
    /**
     * Raw details map from the details response. It is reused as share data, as intent extras and
     * as JSON for the list screens.
     */
    Map<String, String> data;
    SmartRefreshLayout refreshLayout;
    ImageView bgMine;
    CustScrollView scrollView;
    View headView;
    OrgAboutKeywordView contentFilterComment, contentFilterDiary;
    AsyncLoader loaderCorner;

    /**
     * Holds the list last passed to initPing. Praise and reply callbacks change its maps directly
     * and then redraw from this same reference.
     */
    List<Map<String, String>> pingList = null;

    /**
     * Replaced with a new input view each time showPing runs.
     */
    OrgPingInputView pingInputView = null;

    /**
     * Convenience overload that opens the page with no extra intent parameters.
     */
    public static void start(Context context, String counselorId){
        start(context, counselorId, null);
    }

    /**
     * Copies each params entry into the intent as a String extra. counselorId is put last, so a
     * "counselorId" key inside params is overwritten by the argument.
     */
    public static void start(Context context, String counselorId, Map<String, String> params){
        Intent intent = new Intent(context, OrgCounselorInfoActivity.class);
        if(params != null && params.size() > 0){
            Set<String> paramsKey = params.keySet();
            for (String key : paramsKey){
                intent.putExtra(key, params.get(key));
            }
        }
        intent.putExtra("counselorId", counselorId);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_counselor_info);
        // Reads the screen width once here. initProduct reads it again before it sizes the product
        // images.
        screenWidth = ToolUtil.getScreentWidth(this);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderCorner = new AsyncLoader(this, R.drawable.user_head_normal, 3);

        // Starts with a transparent status bar. onScrollChange switches it to white once the
        // header is fully shown.
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.transparent), true);
        Intent intent = getIntent();
        counselorId = intent.getStringExtra("counselorId"); // id

        // Records a visit with the fixed type code "11" before any network request is sent.
        ZuJiUtil.insert(this, counselorId, "11"); // 足迹记录

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is enabled. Each list here loads just its first page.
        refreshLayout.setEnableLoadMore(false);

        headView = findViewById(R.id.headView);
        scrollView = (CustScrollView) findViewById(R.id.scrollView);
        // Forwards scroll events to the activity's own onScrollChange, which drives the header
        // fade.
        scrollView.setOnScrollChangeListener(new CustScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                OrgCounselorInfoActivity.this.onScrollChange(v, scrollX, scrollY, oldScrollX, oldScrollY);
            }
        });

        bgMine = (ImageView) findViewById(R.id.bgMine);
        contentFilterComment = (OrgAboutKeywordView) findViewById(R.id.contentFilterComment);
        contentFilterDiary = (OrgAboutKeywordView) findViewById(R.id.contentFilterDiary);

        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        params.put("counselorId", counselorId);

        // Loads the counselor details. On success the response map becomes data and counselor, and
        // initView fills the header. On failure the server message is shown and the activity
        // closes.
        HttpUtil.doPost("apiCounselor/getCounselorDetails", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    data = result.getMapList();
                    counselor = new Counselor(data);
                    initView();
                }else {
                    showToast(result.getMessage());
                    finish();
                }
            }
        });
        // Must be set before the first scroll event, because onScrollChange divides by it. For
        // example, 120dp on a 3x-density screen gives 360px.
        max = ToolUtil.dip2px(this, 120);
        // If the details callback has not run yet, data is still null here, so initView returns at
        // once. The real fill happens inside the callback.
        initView();

        /* 获取成功案例列表 */
        Map<String, String> params2 = new HashMap<>();
        // Case diaries request: caseType "2" for this counselor id, page 1 with 4 items, and an
        // empty filterSum.
        params2.put("userId", getCurrentUserId());
        params2.put("caseType", "2");
        params2.put("id", counselorId);
        params2.put("filterSum", "");
        params2.put("pageSize", "4");
        params2.put("pageNum", "1");
        HttpUtil.doPost("apiDiary/findCaseListByFilter", params2, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    Map<String, String> data = result.getMapList();
                    // filterDiary is a comma-separated list of keyword labels. For example, "a,b"
                    // gives two filters, and the first is marked selected.
                    contentFilterDiary.init(data.get("filterDiary").split(","));
                    contentFilterDiary.setSelectIndex(0);
                    // The diary section is filled and made visible only when at least one case is
                    // returned. Otherwise it keeps the visibility set in the layout.
                    if(result.getResultList() != null && result.getResultList().size() > 0){
                        initDiary(findViewById(R.id.contentDiary), result.getResultList());
                    }
                }else {
                    showToast(result.getMessage());
                }
            }
        });

        /* 获取评论列表 */
        Map<String, String> params_a = new HashMap<>();
        // Comments request: commentsType "2" for this counselor id, first page, with the page size
        // taken from SysConstant.PAGE_LIMIT_SHORT.
        params_a.put("userId", getCurrentUserId());
        params_a.put("commentsType", "2");
        params_a.put("id", counselorId);
        params_a.put("filterSum", "");
        params_a.put("pageSize", SysConstant.PAGE_LIMIT_SHORT);
        params_a.put("pageNum", "1");
        HttpUtil.doPost("apiObjectComments/findComments", params_a, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    Map<String, String> data = result.getMapList();
                    // Unlike the diary filter, no index is selected on the comment filter after
                    // init.
                    contentFilterComment.init(data.get("filterComment").split(","));
                    if(result.getResultList() != null && result.getResultList().size() > 0){
                        initPing(findViewById(R.id.contentComment), result.getResultList());
                    }
                }else {
                    showToast(result.getMessage());
                }
            }
        });

        /* 商品列表 */
        Map<String, String> p_3 = new HashMap<>();
        // Recommended products request: page 1 with 4 items for this counselor.
        p_3.put("pageSize", "4");
        p_3.put("pageNum", "1");
        p_3.put("userId", getCurrentUserId());
        p_3.put("counselorId", counselorId);

        HttpUtil.doPost("apiProduct/getCounselorRecommendProduct", p_3, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    // The list is passed on even when it is empty. initProduct shows the container
                    // only when the list has items.
                    initProduct(findViewById(R.id.contentProduct), result.getResultList());
                }else {
                    showToast(result.getMessage());
                }
            }
        });

    }

    /**
     * 顾问详情 -> 私信
     * @param view
     */
    public void zixun(View view){
        // Does nothing until the details request has filled counselor.
        if(counselor == null) return;
        // Opens a RongIM private chat with the counselor's user id, using the counselor's name as
        // the title. It then logs the consultation through ZiXunUtil with type "2".
        RongIM.getInstance().startPrivateChat(OrgCounselorInfoActivity.this, counselor.getUserId(), counselor.getCounselorName());
        ZiXunUtil.insert(counselor.getCounselorId(), "2");
    }

    /**
     * Rebuilds the product cards inside contentProductList and then calls refresh so the
     * RecycleViewLayout lays them out.
     */
    private void initProduct(View container, List<Map<String, String>> data){
        screenWidth = ToolUtil.getScreentWidth(this);
        // Width of one of two columns after 45dp of margins. For example, a 1080px screen at 3x
        // density gives (1080 - 135) / 2 = 472px, which is then used as the image height.
        int imgSize = (screenWidth - ToolUtil.dip2px(this, 45)) / 2;
        if(data.size() > 0){
            container.setVisibility(View.VISIBLE);
        }
        RecycleViewLayout contentList = (RecycleViewLayout) findViewById(R.id.contentProductList);
        // Clears earlier cards so that calling this again does not duplicate them.
        contentList.removeAllViews();
        for(int i = 0; i < data.size(); i++){

            final Map<String, String> map = data.get(i);
            final Product product = new Product(map);
            View item = getLayoutInflater().inflate(R.layout.org_home_1_view_list_render, null);
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            ImageView imgIcon = (ImageView) item.findViewById(R.id.imgIcon);
            setTextView(R.id.txtDesc, map.get("title"), item);
            setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(map.get("price")), item);
            setTextView(R.id.txtPayCount, map.get("payCount") + "人付款", item);
            setTextView(R.id.txtOrgName, map.get("organName"), item);
            setTextView(R.id.txtDistance, ToolUtil.getDistance(map.get("distance")), item);

            loaderCorner.displayImage(map.get("logo"), imgIcon);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imgIcon.getLayoutParams();
            // Changes the image's existing LinearLayout params in place. Only the height is set,
            // so the cell's image area is as tall as the computed width.
            params.height = imgSize;

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the product page with the product id and the full row map.
                    OrgGoodsInfoActivity.start(OrgCounselorInfoActivity.this, product.getProductId(), map);
                }
            });

            contentList.addView(item);

        }
        contentList.refresh();
    }

    /**
     * Rebuilds the case diary cards inside the container's contentDiaryList and calls refresh at
     * the end, the same way initProduct does.
     */
    private void initDiary(View container, List<Map<String, String>> data){
        if(data.size() > 0){
            container.setVisibility(View.VISIBLE);
        }
        RecycleViewLayout contentList = (RecycleViewLayout) container.findViewById(R.id.contentDiaryList);
        contentList.removeAllViews();
        for(int i = 0; i < data.size(); i++){

            View item = null;
            item = getLayoutInflater().inflate(R.layout.app_default_page_diary_list_render, null);
            // Zero width with weight 1 makes the cards share the row width equally.
            item.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            final Map<String, String> map = data.get(i);
            setTextView(R.id.txtDiaryTitle, map.get("diaryTitle"), item);
            setTextView(R.id.txtNickName, map.get("userNickName"), item);
            setTextView(R.id.txtPraiseCount, map.get("praiseCount"), item);

            ImageView imgHead = (ImageView) item.findViewById(R.id.imgHead);
            loaderUserHead.displayImage(map.get("userImg"), imgHead);

            ImageView imgSmall = (ImageView) item.findViewById(R.id.imgSmall);
            // smdImgs is a comma-separated list of image paths, and only the first is shown. Any
            // exception, for example from an absent value, is caught so that the rest of the card
            // still builds.
            try {
                loaderCorner.displayImage(map.get("smdImgs").split(",")[0], imgSmall);
            }catch (Exception e){

            }
            item.findViewById(R.id.contentSmall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes every field of the row map as an extra and waits for a result with
                    // request code 100.
                    Intent intent = new Intent(OrgCounselorInfoActivity.this, DiaryDetailActivity.class);
                    for(String key : map.keySet()){
                        intent.putExtra(key, map.get(key));
                    }
                    startActivityForResult(intent, 100);
                }
            });

            // The tip area is shown on every card. The two text views below hold the school status
            // and the diary count.
            item.findViewById(R.id.contentDiaryTip).setVisibility(View.VISIBLE);
            TextView txtDiaryDesc = (TextView) item.findViewById(R.id.txtDiaryDesc);
            TextView txtDiaryDesc2 = (TextView) item.findViewById(R.id.txtDiaryDesc2);
            // Both branches show the school name followed by "| N篇日记". For example, diaryCount "5"
            // gives "| 5篇日记". The isGraduation check only changes what comes after the school
            // name.
            if(ToolUtil.stringNotNull(map.get("isGraduation"))){
                map.put("isGraduationStr", "");
                txtDiaryDesc.setText(map.get("schoolName") + map.get("isGraduationStr") + " ");
                txtDiaryDesc2.setText("| " + map.get("diaryCount") + "篇日记");
            }else {
                txtDiaryDesc.setText(map.get("schoolName") + "未知状态 ");
                txtDiaryDesc2.setText("| " + map.get("diaryCount") + "篇日记");
            }

            contentList.addView(item);

        }
        contentList.refresh();
    }

    /**
     * Stores the list reference, always makes the comment section visible, and rebuilds every row
     * from scratch. Praise and reply callbacks call it again so the rows show the changed maps.
     */
    private void initPing(View container, List<Map<String, String>> list){
        this.pingList = list;
        container.setVisibility(View.VISIBLE);
        View item = null;
        LinearLayout contentPing = (LinearLayout) container.findViewById(R.id.contentPing);
        contentPing.removeAllViews();
        for(int i = 0; i < list.size(); i++){
            item = getLayoutInflater().inflate(R.layout.org_goods_ping_list_render, null);
            final Map<String, String> map = list.get(i);
            final ObjectComments comments = new ObjectComments(map);

            setTextView(R.id.txtNickName, comments.getUserNickName(), item);

            ImageView imgHead = (ImageView) item.findViewById(R.id.imgHead);
            loaderUserHead.displayImage(comments.getUserImg(), imgHead);

            OrgStarView starView = (OrgStarView) item.findViewById(R.id.starView);
            starView.setItemClickable(false);
            starView.setValue(comments.getValStar());

            setTextView(R.id.txtUserNickName, comments.getUserNickName(), item);
            // Each score is printed through floatValue, so a stored 4 shows as "4.0".
            setTextView(R.id.txtValService, comments.getValService().floatValue() + "", item);
            setTextView(R.id.txtValProfessional, comments.getValMajor().floatValue() + "", item);
            setTextView(R.id.txtValPrice, comments.getValPrice().floatValue() + "", item);
            setTextView(R.id.txtComment, comments.getComment(), item);
            setTextView(R.id.txtPingTime, ToolUtil.timeToStr(comments.getCreateTime()), item);
            setTextView(R.id.txtCommentsCount, comments.getCommentsCount() + "", item);
            setTextView(R.id.txtPraiseCount, comments.getPraiseCount() + "", item);
            setTextView(R.id.txtViewCount, comments.getVisitCount() + "", item);

            ImageView imgZan = (ImageView) item.findViewById(R.id.imgZan);
            // An isPraise value of "1" selects the pressed icon. Any other value, or a missing
            // one, shows the normal icon. doZanPingLun uses the same test to choose its endpoint.
            if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));
            }else {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));
            }

            ArticlePingImageListView pingImages = (ArticlePingImageListView) item.findViewById(R.id.articlePingImageListView);
            // Hands the raw imgs value to the image strip, which renders the comment's pictures.
            pingImages.refresh(map.get("imgs"));

            // Tapping a row opens the comment detail page with every field of the row map as an
            // extra.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(OrgCounselorInfoActivity.this, OrgGoodsPingInfoActivity.class);
                    for(String key : map.keySet()){
                        intent.putExtra(key, map.get(key));
                    }
                    startActivity(intent);
                }
            });

            // Tapping the reply area opens the input view aimed at this comment.
            item.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showPing(map);
                }
            });

            // Copies the loop index into a final variable so the praise listener can capture it.
            final int index = i;
            item.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    doZanPingLun(index, map);
                }
            });

            contentPing.addView(item);
        }
    }

    /**
     * 弹出分享
     * @param view
     */
    public void showShare(View view){
        // Shares the raw details map. Before the details request succeeds this is null.
        ShareData data = new ShareData();
        data.counselor = this.data;
        new ShareView(this, data).show();
    }

    /**
     * Builds a new input view for the comment's objId and sets the reply target from the row map.
     * When a reply is sent, the same row map is passed to addPingLunItem.
     */
    public void showPing(final Map<String, String> map){
        final ObjectComments comments = new ObjectComments(map);
        pingInputView = new OrgPingInputView(this, map, comments.getObjId(), new OrgPingInputView.OnPingListener() {
            @Override
            public void onResult(String objId, Map<String, String> params) {
                addPingLunItem(map);
            }
        });
        pingInputView.setToUser(map);
        pingInputView.show(false);
    }

    /**
     * Increments commentsCount on the row map. For example, "3" becomes "4", and a missing or
     * non-numeric value is left as it is. Because the map is the same object held in pingList, the
     * rebuild shows the new count. notifyDataSet comes from BaseActivity.
     */
    public void addPingLunItem(Map<String, String> params){
        try {
            int commentsCount = Integer.parseInt(params.get("commentsCount"));
            params.put("commentsCount", (commentsCount + 1) + "");
        }catch (Exception e){

        }
        initPing(findViewById(R.id.contentComment), pingList);
        notifyDataSet();
    }

    /**
     * Chooses the cancel or the praise endpoint from the row's current isPraise value. The local
     * state changes only after the server succeeds. For example, isPraise "1" with praiseCount "7"
     * becomes "0" and "6", and the comment section is then redrawn.
     */
    private void doZanPingLun(final int index, final Map<String, String> map){
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        params.put("socId", map.get("socId"));

        String url = "apiObjectCommentsPraise/objectCommentsPraise";
        if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
            url = "apiObjectCommentsPraise/cancelObjectCommentsPraise";
        }

        HttpUtil.doPost(url, params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult result) {
                if(result.isSuccess()){
                    // The same isPraise test as before the request decides which way to flip. The
                    // map has not changed in between, so it matches the endpoint that was called.
                    if(map.get("isPraise") != null && map.get("isPraise").equals("1")){
                        map.put("isPraise", "0");
                        try {
                            int val = Integer.parseInt(map.get("praiseCount"));
                            map.put("praiseCount", (val - 1) + "");
                        }catch (Exception e){

                        }
                    }else {
                        map.put("isPraise", "1");
                        try {
                            int val = Integer.parseInt(map.get("praiseCount"));
                            map.put("praiseCount", (val + 1) + "");
                        }catch (Exception e){

                        }
                    }
                    initPing(findViewById(R.id.contentComment), pingList);
                }else {
                    showToast(result.getMessage());
                }
            }
        });
    }

    /**
     * 跳转服务列表
     * @param view
     */
    public void toProductList(View view){
        // Passes every field of the details map as an intent extra to the counselor's product
        // list.
        Intent intent = new Intent(this, OrgCounselorProductListActivity.class);
        Set<String> keys = data.keySet();
        for (String key : keys){
            intent.putExtra(key, data.get(key));
        }
        startActivity(intent);
    }

    /**
     * 跳转日记列表
     * @param view
     */
    public void toDiaryList(View view){
        Intent intent = new Intent(this, OrgGoodsDiaryListActivity.class);
        // The diary list and the comment list both receive the details map as JSON, with showType
        // "2".
        intent.putExtra("counselor", ToolUtil.mapToJson(data));
        intent.putExtra("showType", "2");
        startActivity(intent);
    }

    /**
     * 跳转评论列表
     * @param view
     */
    public void toPingList(View view){
        Intent intent = new Intent(this, OrgGoodsPingListActivity.class);
        intent.putExtra("counselor", ToolUtil.mapToJson(data));
        intent.putExtra("showType", "2");
        startActivity(intent);
    }

    public void toDynamic(View view){
        if(counselor == null) return;
        // Opens the counselor's dynamics page with the user id, counselor id and organization name
        // from the loaded details.
        OrgCounselorDynamicActivity2.startCounselor(this, counselor.getUserId(), counselor.getCounselorId(), counselor.getOrganName());
    }

    /**
     * 跳转到机构主页
     * @param view
     */
    public void toOrgInfo(View view){
        // Opens the home page of the counselor's organization, using the organId from the loaded
        // details.
        OrganInfoActivity.start(this, counselor.getOrganId());
    }

    /**
     * Fills the header and profile area from counselor and data. Everything runs inside a try
     * block, so any exception is printed and the views not yet set stay as they were.
     */
    private void initView(){
        try {
            // Returns early while details are missing. This is what happens when onCreate calls it
            // before the response arrives.
            if(data == null || data.size() <= 0) return;
            setTextView(R.id.txtCounselorName, counselor.getCounselorName());
            setTextView(R.id.txtCounselorName2, counselor.getCounselorName());
            setTextView(R.id.txtOrgName, counselor.getOrganName());
            setTextView(R.id.txtServiceUserCount, "服务" + counselor.getServicePersonCount() + "人");
            setTextView(R.id.txtServiceUserCount2, "服务" + counselor.getServicePersonCount() + "人");
            setTextView(R.id.txtCommentsCount, counselor.getCommentsCount() + "");
            setTextView(R.id.txtCaseCount, counselor.getCaseCount() + "");
            setTextView(R.id.txtFansCount, counselor.getFanCount() + "");
            setTextView(R.id.txtServiceCount, counselor.getServiceCount() + "");
            setTextView(R.id.txtAskRanking, counselor.getAskRanking() + "");

            // Each rate is shown as a percentage. For example, a rate of 98 shows as "98%".
            setTextView(R.id.txtRatePraise, counselor.getRatePraise() + "%");
            setTextView(R.id.txtRateComplaint, counselor.getRateComplaint() + "%");
            setTextView(R.id.txtRateRepay, counselor.getRateRepay() + "%");
            setTextView(R.id.txtProductCount, "查看全部" + counselor.getProductCount() + "个商品");

            OrgAboutKeywordView keywords = (OrgAboutKeywordView) findViewById(R.id.contentAutoKeyWords);
            // Resets isInit before each init call. initView runs from onCreate and again from the
            // details callback.
            keywords.isInit = false;
            // User tags arrive as one comma-separated string, and each part becomes one keyword.
            keywords.init(counselor.getUserTagString().split(","), 2);
            ImageView imgLogo = (ImageView) findViewById(R.id.imgLogo);
            loaderUserHead.displayImage(counselor.getCounselorImg(), imgLogo);

            findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
            setTextView(R.id.txtOrgName2, counselor.getOrganName());
            setTextView(R.id.txtAddress, counselor.getProvinceName() + counselor.getCityName() + counselor.getDisName());
            OrgStarView starView = (OrgStarView) findViewById(R.id.starView);
            starView.setItemClickable(false);
            starView.setValue(counselor.getValStar());
            OrgStarView starView2 = (OrgStarView) findViewById(R.id.starView2);
            starView2.setItemClickable(false);
            starView2.setValue(counselor.getValStar());
            LinearLayout contentDynamicImageList = (LinearLayout) findViewById(R.id.contentDynamicImageList);
            contentDynamicImageList.removeAllViews();
            // dynamicVoList is a JSON string parsed into a list. Each entry becomes a 60dp square
            // thumbnail with a 10dp right margin, and tapping any of them opens the dynamics page.
            List<Map<String, String>> dynamicList = ToolUtil.jsonToList(data.get("dynamicVoList"));
            if(dynamicList != null && dynamicList.size() > 0){

                int imgSize = ToolUtil.dip2px(this, 60);
                int dp10 = ToolUtil.dip2px(this, 10);

                // The "no result" placeholder is hidden only when at least one dynamic exists. The
                // else branch shows it again.
                findViewById(R.id.contentDynamicNoResult).setVisibility(View.GONE);

                for (int i = 0; i < dynamicList.size(); i++){
                    final Map<String, String> map = dynamicList.get(i);
                    ImageView imageView = new ImageView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgSize, imgSize);
                    params.rightMargin = dp10;
                    imageView.setLayoutParams(params);
                    imageView.setClickable(true);
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            toDynamic(view);
                        }
                    });
                    try {
                        // Shows the first path in smdImgs. A failure on one entry is caught so the
                        // remaining thumbnails are still added.
                        loaderImage.displayImage(map.get("smdImgs").split(",")[0], imageView);
                    }catch (Exception e){
                    }
                    contentDynamicImageList.addView(imageView);
                }
            }else {
                findViewById(R.id.contentDynamicNoResult).setVisibility(View.VISIBLE);
            }

            // 加载顾问头像，模糊处理后作为背景
            ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + counselor.getCounselorImg(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                    if(loadedImage != null){
                        // The handler receives the blurred Drawable in msg.obj and puts it on
                        // bgMine.
                        BitmapBlurUtil.addTask(loadedImage, new Handler(){
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                Drawable drawable = (Drawable) msg.obj;
                                bgMine.setImageDrawable(drawable);
                                // The source bitmap is recycled only after the blurred drawable
                                // has been set, because it is not needed after that.
                                loadedImage.recycle();
                            }
                        });
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });


        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * alpha is recomputed on every scroll event, and max is the scroll distance (set in onCreate)
     * over which the header fades in.
     */
    float alpha, max = 0;

    /**
     * Turns the vertical offset into the header opacity. For example, with max 360px, y 180 gives
     * 0.5, a half-visible header and a transparent status bar. y 360 or more gives 1 or above and
     * a white status bar. y 0 hides the header.
     */
    public void onScrollChange(View view, int x, int y, int i2, int i3) {
        // Logs every scroll event with all four offsets.
        Log.e("OrganInfo:", x + "  " + y + "  " + i2 + "  " + i3);
        alpha = (float) y / max;
        // The header is visible for any positive offset and hidden at the top, so a fully
        // transparent header does not cover the page.
        if (alpha > 0) {
            headView.setVisibility(View.VISIBLE);
        } else {
            headView.setVisibility(View.GONE);
        }
        if (alpha >= 1) {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white), true);
        } else {
            StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.transparent), true);
        }
        headView.setAlpha(alpha);
    }

}
