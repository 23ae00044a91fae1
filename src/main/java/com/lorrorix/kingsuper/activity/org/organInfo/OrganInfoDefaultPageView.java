/*
 * Renders the default tab of an organisation detail screen: header facts about the organisation
 * plus four sections fetched from the server (case diaries, comments, counselors and recommended
 * products). onCreate inflates the layout, creates the image loaders, wires pull-to-refresh and
 * forwards scroll events to the hosting OrganInfoActivity, then calls initView for the header and
 * refreshView for the network sections. The caller must set org and data before onCreate, because
 * initView and refreshView both read org. Comment rows keep their backing maps in pingList, and
 * the praise and reply actions change those maps in place and then rebuild the rows from them.
 */
package com.lorrorix.kingsuper.activity.org.organInfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryDetailActivity;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.activity.org.view.OrgPingInputView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.Counselor;
import com.lorrorix.kingsuper.model.ObjectComments;
import com.lorrorix.kingsuper.model.Organ;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.BitmapBlurUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustScrollView;
import com.lorrorix.kingsuper.view.RecycleViewLayout;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A BaseView whose lifecycle starts in onCreate rather than in the constructor, so every view
 * lookup and loader exists only after onCreate has run.
 */
public class OrganInfoDefaultPageView extends BaseView {

    CustScrollView scrollView;
    ImageView bgMine;
    OrgAboutKeywordView contentFilterComment;
    OrgAboutKeywordView contentFilterDiary;
    SmartRefreshLayout refreshLayout;

    /**
     * Read by initView and by the first two requests in refreshView, so it has to be assigned
     * before onCreate.
     */
    public Organ org;
    /**
     * Used only as a gate in initView: when it is null or empty, the whole header is left
     * unrendered.
     */
    public Map<String, String> data;
    public OrganInfoDefaultPageView(Context context) {
        super(context);
        // The cast means this view can only be built with an OrganInfoActivity as its context; any
        // other context throws ClassCastException here.
        this.baseActivity = (OrganInfoActivity) context;
    }

    OrganInfoActivity baseActivity;
    AsyncLoader loaderCorner;
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onCreate() {
        super.onCreate();
        // Cached here and computed again in initProduct, which sizes the product cells from it.
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        LayoutInflater.from(getContext()).inflate(R.layout.organ_info_default_page_view, this);
        // The three loaders must exist before initView and refreshView run, because both render
        // every image through them; user heads use their own placeholder drawable.
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderCorner = new AsyncLoader(baseActivity, R.drawable.default_image_01, 3);
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);

        scrollView = (CustScrollView) findViewById(R.id.scrollView);
        bgMine = (ImageView) findViewById(R.id.bgMine);
        contentFilterComment = (OrgAboutKeywordView) findViewById(R.id.contentFilterComment);
        contentFilterDiary = (OrgAboutKeywordView) findViewById(R.id.contentFilterDiary);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);//启用刷新
        refreshLayout.setEnableLoadMore(false);//关闭加载更多
        // Each pull runs refreshView again and fires all four requests; only the product callback
        // calls finishRefresh, so the spinner stops when that reply arrives, whatever state the
        // other three are in.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {//刷新事件
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                refreshView();
            }
        });

        scrollView.setOnScrollChangeListener(new CustScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Scroll positions are passed to the hosting activity unchanged, so the activity
                // can react to how far this page has scrolled.
                baseActivity.onScrollChange(view,scrollX,scrollY,oldScrollX,oldScrollY);
            }
        });

        // initView draws the header synchronously from org, while refreshView only starts
        // asynchronous requests that fill their sections later.
        initView();
        refreshView();

    }

    /**
     * Sends four independent POSTs whose callbacks can arrive in any order, and each callback
     * rebuilds only its own section. The first two requests read this view's org, and the last two
     * read the activity's org.
     */
    private void refreshView() {
        Map<String,String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        params.put("caseType", "1");
        params.put("id", org.getOrgId());
        params.put("filterSum", "");
        params.put("pageSize", "4");
        params.put("pageNum", "1");
        HttpUtil.doPost("apiDiary/findCaseListByFilter", params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult rs) {
                //刷新界面
                if(rs.isSuccess()) {
                    // The comma-separated filterDiary string becomes the keyword chips, so "a,b"
                    // produces two chips.
                    contentFilterDiary.init(rs.getMapList().get("filterDiary").split(","));
                    // With a null or empty list the section is left untouched and keeps whatever
                    // it showed before.
                    if(rs.getResultList()!=null&&rs.getResultList().size()>0) {
                        initDiary(findViewById(R.id.contentDiary), rs.getResultList());
                    }
                }else {
                    showToast(rs.getMessage());
                }
            }
        });
        Map<String,String> params2 = new HashMap<>();
        params2.put("userId", getCurrentUserId());
        params2.put("commentsType", "1");
        params2.put("id", org.getOrgId());
        params2.put("filterSum", "");
        // Comments are paged with the short page size, while diaries and products ask for 4 rows.
        params2.put("pageSize", SysConstant.PAGE_LIMIT_SHORT);
        params2.put("pageNum", "1");
        HttpUtil.doPost("apiObjectComments/findComments", params2, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult rs) {
                //刷新界面
                if(rs.isSuccess()) {
                    // Same pattern as the diary filter, with the tags read from the filterComment
                    // key.
                    contentFilterComment.init(rs.getMapList().get("filterComment").split(","));
                    if(rs.getResultList()!=null&&rs.getResultList().size()>0) {
                        initPing(findViewById(R.id.contentComment), rs.getResultList());
                    }
                }else {
                    showToast(rs.getMessage());
                }
            }
        });
        //辅导员
        Map<String,String> params3 = new HashMap<>();
        params3.put("pageSize", SysConstant.PAGE_LIMIT);
        params3.put("pageNum", "1");
        // These ids come from the activity's org, and userId here is the organisation's own user
        // id rather than the signed-in user's.
        params3.put("organId",baseActivity.org.getOrgId());
        params3.put("userId",baseActivity.org.getUserId());
        HttpUtil.doPost("apiCounselor/getCounselorListByOrganId", params3, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult rs) {
                //刷新界面
                if(rs.isSuccess()) {
                    List<Map<String,String>> dataList = rs.getResultList();
                    // Called even for an empty list, and initCounselor then shows the section with
                    // no rows.
                    initCounselor(findViewById(R.id.contentCounselor),dataList);
                }else {
                    showToast(rs.getMessage());
                }
            }
        });
        //商品推荐
        Map<String,String> params4 = new HashMap<>();
        params4.put("pageSize", "4");
        params4.put("pageNum", "1");
        params4.put("userId",getCurrentUserId());
        params4.put("organId",baseActivity.org.getOrgId());
        HttpUtil.doPost("apiProduct/getOrganRecommendProduct", params4, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult rs) {
                if(rs.isSuccess()) {
                    List<Map<String,String>> dataList = rs.getResultList();
                    initProduct(findViewById(R.id.contentProduct),dataList);
                }else {
                    showToast(rs.getMessage());
                }
                // Runs on both success and failure, so a failed product request still ends the
                // refresh animation.
                refreshLayout.finishRefresh();
            }
        });
    }
    /**
     * Lays out product cards two per row, with each image as tall as one column is wide. For
     * example, on a 1080px screen where 45dp is 135px, cellWidth is (1080 - 135) / 2 = 472px.
     */
    private void initProduct(View contentProduct, List<Map<String, String>> dataList) {

        screenWidth = ToolUtil.getScreentWidth(baseActivity);//拿的是屏幕宽度
        int margin = ToolUtil.dip2px(baseActivity, 45);
        int cellWidth = (screenWidth - margin)/2;


        // The section is only ever made visible here and never hidden, so a later empty result
        // leaves it showing with no cards.
        if(dataList.size()>0){
            contentProduct.setVisibility(View.VISIBLE);
        }
        RecycleViewLayout contentList = findViewById(R.id.contentProductList);
        contentList.removeAllViews();
        for(int i=0;i<dataList.size();i++) {
            Map<String,String> map = dataList.get(i);
            Product product = new Product(map);
            View view = baseActivity.getLayoutInflater().inflate(R.layout.org_home_1_view_list_render, null);
            LinearLayout.LayoutParams param;
            // A width of 0 with weight 1 makes sibling cards share the row width equally in a
            // LinearLayout.
            param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(param);
            ImageView imgIcon=view.findViewById(R.id.imgIcon);
            setTextView(R.id.txtDesc, map.get("title"), view);
            setTextView(R.id.txtPrice,"￥"+ ToolUtil.getMoneyName(map.get("price")), view);
            setTextView(R.id.txtPayCount,map.get("payCount")+"人付款", view);
            setTextView(R.id.txtOrgName,map.get("organName"), view);
            setTextView(R.id.txtDistance,ToolUtil.getDistance(map.get("distance")), view);
            // Logos go through the loader built with the extra argument 3, unlike the plain image
            // loader.
            loaderCorner.displayImage(map.get("logo"), imgIcon);

            ((LinearLayout.LayoutParams) imgIcon.getLayoutParams()).height = cellWidth;

            view.setOnClickListener(new View.OnClickListener() {//监听
                @Override
                public void onClick(View view) {
                    // A productType of 2 opens the activity detail screen, and every other type
                    // opens the goods detail screen; both are handed the raw row map.
                    if (product.getProductType()==2 )//活动
                    {
                        ProductActivityInfoActivity.start(baseActivity, product.getProductId(), map);
                    }
                    else
                    {
                        OrgGoodsInfoActivity.start(baseActivity, product.getProductId(), map);//商品

                    }

                }
            });
            contentList.addView(view);
        }
        // Called once, after every card has been added.
        contentList.refresh();
    }

    /**
     * Shows the section without any checks and rebuilds every counselor row from scratch.
     */
    private void initCounselor(View view, List<Map<String,String>> counselorList) {
        view.setVisibility(View.VISIBLE);
        LinearLayout contentList = findViewById(R.id.contentCounselorList);
        contentList.removeAllViews();
        for(int i=0;i<counselorList.size();i++) {
            Map<String,String> map = counselorList.get(i);
            Counselor counselor = new Counselor(map);
            View v2 = baseActivity.getLayoutInflater().inflate(R.layout.org_info_guwen_tuandui_item, null);
            setTextView(R.id.txtCounselorName, counselor.getCounselorName(),v2);
            setTextView(R.id.txtCaseCount,counselor.getCaseCount()+"个案例",v2);
            ImageView imgHead=v2.findViewById(R.id.imgHead);

            loaderUserHead.displayImage(counselor.getCounselorImg(), imgHead);
            v2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id comes straight from the row map, and the whole map is forwarded to
                    // the detail screen.
                    OrgCounselorInfoActivity.start(baseActivity, map.get("counselorId"), map);
                }
            });
            contentList.addView(v2);
        }

    }

    /**
     * Both are null until onCreate assigns them.
     */
    AsyncLoader loaderImage = null;
    AsyncLoader loaderUserHead = null;
    /**
     * Unlike the other sections, the list container is looked up inside the passed section view
     * rather than on this view.
     */
    private void initDiary(View view, List<Map<String,String>> diaryList) {
        if(diaryList.size()>0){
            view.setVisibility(View.VISIBLE);
        }
        RecycleViewLayout contentList = (RecycleViewLayout) view.findViewById(R.id.contentDiaryList);
        contentList.removeAllViews();
        for(int i=0;i<diaryList.size();i++) {
            View v2 = baseActivity.getLayoutInflater().inflate(R.layout.app_default_page_diary_list_render, null);
            LinearLayout.LayoutParams param;
            param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            v2.setLayoutParams(param);
            final Map<String, String> map = diaryList.get(i);
            setTextView(R.id.txtDiaryTitle,map.get("diaryTitle"),v2);
            setTextView(R.id.txtNickName,map.get("userNickName"),v2);
            setTextView(R.id.txtPraiseCount,map.get("praiseCount"),v2);
            ImageView imgHead = v2.findViewById(R.id.imgHead);
            loaderUserHead.displayImage(map.get("userImg"), imgHead);
            ImageView imgSmall=v2.findViewById(R.id.imgSmall);

            // Only the first entry of the comma-separated smdImgs is shown, so "a.jpg,b.jpg"
            // displays a.jpg. If the key is missing, split throws, the exception is swallowed and
            // the thumbnail stays as laid out.
            try {
                loaderImage.displayImage(map.get("smdImgs").split(",")[0], imgSmall);
            } catch (Exception e) {
            }
            v2.findViewById(R.id.contentSmall).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every entry of the row map is copied into the intent as a String extra, so
                    // the detail screen receives the whole row.
                    Intent intent = new Intent(baseActivity, DiaryDetailActivity.class);
                    for(String key : map.keySet()) {
                        intent.putExtra(key, map.get(key));
                    }
                    // Started with request code 100 through the BaseView helper.
                    startActivityForResult(intent, 100);

                }
            });
            v2.findViewById(R.id.contentDiaryTip).setVisibility(View.VISIBLE);
            TextView txtDiaryDesc=v2.findViewById(R.id.txtDiaryDesc);
            TextView txtDiaryDesc2=v2.findViewById(R.id.txtDiaryDesc2);
            // A non-empty isGraduation writes an empty isGraduationStr into the row map, so the
            // line shows the school name followed by a space. Otherwise a fixed unknown-status
            // label follows the school name.
            if(ToolUtil.stringNotNull(map.get("isGraduation"))) {
                map.put("isGraduationStr", "");
                txtDiaryDesc.setText(map.get("schoolName")+map.get("isGraduationStr")+" ");
                txtDiaryDesc2.setText("| "+map.get("diaryCount")+"篇日记");
            } else {
                txtDiaryDesc.setText(map.get("schoolName")+"未知状态"+" ");
                txtDiaryDesc2.setText("| "+map.get("diaryCount")+"篇日记");
            }
            contentList.addView(v2);
        }

    }

    /**
     * Holds the maps behind the comment rows now on screen. The indexes captured by the reply
     * handlers point into it, and the praise and reply actions change its maps in place.
     */
    List<Map<String,String>> pingList = new ArrayList<>();
    OrgPingInputView pingInputView = null;
    /**
     * Rebuilds every comment row. It is called for fresh server data and again after a local
     * praise or reply change, which works because each row is drawn entirely from its map.
     */
    private void initPing(View view, List<Map<String,String>> pingList) {
        // Only the list reference is stored, so later changes to these maps show up on the next
        // rebuild.
        this.pingList = pingList;
        view.setVisibility(View.VISIBLE);
        LinearLayout contentList = view.findViewById(R.id.contentPing);
        contentList.removeAllViews();
        for(int i=0;i<pingList.size();i++) {
            View v2 = baseActivity.getLayoutInflater().inflate(R.layout.org_goods_ping_list_render, null);
            final Map<String, String> map = pingList.get(i);
            ObjectComments ping = new ObjectComments(map);
            setTextView(R.id.txtNickName,ping.getUserNickName(),v2);
            ImageView imgHead = v2.findViewById(R.id.imgHead);
            loaderUserHead.displayImage(ping.getUserImg(), imgHead);
            OrgStarView orgStar=v2.findViewById(R.id.starView);
            orgStar.setItemClickable(false);
            orgStar.setValue(ping.getValStar());
            setTextView(R.id.txtUserNickName,ping.getUserNickName(),v2);
            // The scores are boxed numbers printed as floats, so a score of 4 reads "4.0".
            setTextView(R.id.txtValService,""+ping.getValService().floatValue(),v2);
            setTextView(R.id.txtValProfessional,""+ping.getValMajor().floatValue(),v2);
            setTextView(R.id.txtValPrice,""+ping.getValPrice().floatValue(),v2);
            setTextView(R.id.txtComment,ping.getComment(),v2);
            setTextView(R.id.txtViewCount,map.get("visitCount"),v2);
            setTextView(R.id.txtPingTime, ToolUtil.timeToStr(ping.getCreateTime()),v2);
            setTextView(R.id.txtCommentsCount,ping.getCommentsCount()+"",v2);
            setTextView(R.id.txtPraiseCount,ping.getPraiseCount()+"",v2);

            ImageView imgZan=v2.findViewById(R.id.imgZan);
            // Only the exact string "1" counts as already praised; a missing key or any other
            // value shows the un-praised icon, and doZanPingLun uses the same test.
            if(map.get("isPraise")!=null&& map.get("isPraise").equals("1")) //根据后台所传的参数，来改变imgZan图片
            { imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_pressed));//已点赞
            } else {
                imgZan.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu));//未点赞
            }
            /**图片列表渲染*/
            ArticlePingImageListView articlePingImageListView=v2.findViewById(R.id.articlePingImageListView);
            // The raw imgs string is passed on as it is, and the image list view splits it itself.
            articlePingImageListView.refresh(map.get("imgs"));
            v2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(baseActivity, OrgGoodsPingInfoActivity.class);
                        for(String key : map.keySet()) {
                            intent.putExtra(key, map.get(key));
                        }
                        startActivity(intent);
                }
            });
            // Captured as final for the listener. It stays in step with pingList because the rows
            // are always rebuilt from that same list.
            final int index = i;
            //pinglun
            v2.findViewById(R.id.contentPing2).setOnClickListener(new View.OnClickListener() {//旁边的点击，就有评论弹窗出来
                @Override
                public void onClick(View v) {

                    showPing(index);
                }
            });
            //点赞
            v2.findViewById(R.id.contentZan).setOnClickListener(new View.OnClickListener() {//点赞
                @Override
                public void onClick(View v) {
                    // The row map itself is passed, so the callback's changes land in the map held
                    // by pingList.
                    doZanPingLun(index, map);
                }
            });
            contentList.addView(v2);
        }
    }
    /**
     * Opens a reply input for the comment at index in pingList. When the input reports a submitted
     * reply, the comment's count is bumped locally instead of being reloaded.
     */
    public void showPing(int index) {
        final Map<String, String> map = pingList.get(index);
        ObjectComments ping = new ObjectComments(map);
        pingInputView = new OrgPingInputView(baseActivity, map,ping.getObjId(),
                new OrgPingInputView.OnPingListener() {
                    @Override
                    public void onResult(String comment,Map<String,String> toUser) {
                        addPingLunItem(map);
                    }
                });
        pingInputView.setToUser(map);
        pingInputView.show(false);
    }
    /** 添加评论 */
    public void addPingLunItem(Map<String, String> map) {
        try {
            // Raises the stored count by one, so "3" becomes "4". A missing or non-numeric count
            // throws, the exception is swallowed and the value stays as it was.
            map.put("commentsCount",""+(Integer.parseInt(map.get("commentsCount"))+1));
        } catch (Exception e) {
        }
        // Redraws all comment rows from pingList so that the new count appears.
        initPing(findViewById(R.id.contentComment), pingList);
        notifyDataSet();
    }
    /** 点赞操作*/
    private void doZanPingLun(int index, final Map<String, String> map) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", getCurrentUserId());
        // socId identifies the comment being praised or un-praised.
        params.put("socId", map.get("socId"));
        String doUrl = "";
        if(map.get("isPraise")!=null && map.get("isPraise").equals("1")) {
            doUrl = "apiObjectCommentsPraise/cancelObjectCommentsPraise";
        } else {
            doUrl = "apiObjectCommentsPraise/objectCommentsPraise";
        }
        HttpUtil.doPost(doUrl, params, new OnHttpResultListener() {
            @Override
            public void onResult(ActionResult rs) {
                //刷新界面
                if(rs.isSuccess()) {
                    // The flag is checked again when the reply arrives. For example, with isPraise
                    // "1" and praiseCount "5", the cancel call succeeds and the row map becomes
                    // "0" and "4".
                    if(map.get("isPraise")!=null && map.get("isPraise").equals("1")) {
                        map.put("isPraise", "0");
                        try {
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) - 1));
                        }catch (Exception e) {

                        }
                    } else {
                        map.put("isPraise", "1");
                        try {
                            // A count that cannot be parsed is left unchanged, but the flag still
                            // flips.
                            map.put("praiseCount", "" + (Integer.parseInt(map.get("praiseCount")) + 1));
                        }catch (Exception e) {

                        }
                    }
                    // Redraws from pingList, which already holds the updated map.
                    initPing(findViewById(R.id.contentComment), pingList);
                }else {
                    showToast(rs.getMessage());
                }
            }
        });
    }
    /**
     * Stays 0 until onCreate sets it.
     */
    int screenWidth = 0;
    public void initView() {
        // Any exception is printed, and the header steps after the failing one are skipped.
        try {
            if(data==null || data.size()<=0) {
                return;
            }
            //动态是否显示
            if(org.getDynamicVoModel()!=null && org.getDynamicVoModel().size()>0) {
                findViewById(R.id.contentDynamic).setVisibility(View.VISIBLE);
                setTextView(R.id.txtLastDynamic,(String) ((Map) org.getDynamicVoModel().get(0)).get("smdContent"));
            } else {
                findViewById(R.id.contentDynamic).setVisibility(View.GONE);
                setTextView(R.id.txtLastDynamic,"");
            }

            OrgStarView orgStar=findViewById(R.id.starViewOrg);
            orgStar.setValue(org.getValStar());
            setTextView(R.id.txtOrgName,org.getName());
            setTextView(R.id.txtCommentsCount,""+org.getCommentsCount());
            setTextView(R.id.txtCaseCount,""+org.getCaseCount());
            setTextView(R.id.txtReserveCount,""+org.getReserveCount());
            setTextView(R.id.txtServiceCount,""+org.getServiceCount());

            setTextView(R.id.txtAskRanking,""+org.getAskRanking());
            setTextView(R.id.txtRatePraise,org.getRatePraise()+"%");
            setTextView(R.id.txtRateComplaint,org.getRateComplaint()+"%");
            setTextView(R.id.txtRateRepay,org.getRateRepay()+"%");

            setTextView(R.id.txtCounselorCount,org.getCounselorCount()+"");
            setTextView(R.id.txtCounselorCount2,"共"+org.getCounselorCount()+"个顾问");
            setTextView(R.id.txtProductCount,"查看全部"+org.getProductCount()+"个商品");
            // The build time is formatted as yyyy-MM-dd.
            setTextView(R.id.txtBuildTime, ToolUtil.getTime("yyyy-MM-dd",org.getBuildTime()));//建立于
            setTextView(R.id.txtBuildArea,org.getBuildArea());//服务区域
            setTextView(R.id.txtDescription,org.getDescription());//介绍
            setTextView(R.id.txtAddress,org.getAddress());//地址

            setTextView(R.id.txtValProfessional,org.getValProfessional()+"");//存的是分数 专业度
            setTextView(R.id.txtValService,org.getValService()+"");//服务
            setTextView(R.id.txtValPrice,org.getValPrice()+"");//价格
            setTextView(R.id.txtValResponse,org.getValResponse()+"");

            ImageView imgLogo = findViewById(R.id.imgLogo);//头像
            loaderUserHead.displayImage(org.getLogo(), imgLogo);

            OrgAboutKeywordView orgKeyWord=findViewById(R.id.contentAutoKeyWords);
             //关键字
            orgKeyWord.isInit = false;
            // The user tags come as one comma-separated string, and each piece becomes a keyword.
            orgKeyWord.init(org.getUserTagString().split(",") , 2);//关键词
            ImageView imgFlagBussness = (ImageView) findViewById(R.id.imgFlagBusiness);
            ImageView imgFlagPhoto = (ImageView) findViewById(R.id.imgFlagPhoto);
            ImageView imgFlagMoney = (ImageView) findViewById(R.id.imgFlagMoney);
            ImageView imgFlagMoneyEnsure = (ImageView) findViewById(R.id.imgFlagMoneyEnsure);
            // The four label icons are always set to fixed drawables, whatever the organisation
            // data holds.
            imgFlagBussness.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_01));
            imgFlagPhoto.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_02));
            imgFlagMoney.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_03));
            imgFlagMoneyEnsure.setImageDrawable(getResources().getDrawable(R.drawable.icon_org_label_04));
            //商业资质
            initOrgImage(R.id.contentBusinessImgs, org.getQualificationImg());
            //荣誉展示
            if(org.getHonorStatus()==1) {
                findViewById(R.id.contentRongYuZhanShi).setVisibility(View.VISIBLE);
                initOrgImage(R.id.contentHonorImgs, org.getHonorImgs());
            }
            //机构环境
            if(org.getEnvStatus()==1) {//服务环境展示
                findViewById(R.id.contentJiGouHuanJing).setVisibility(View.VISIBLE);
                initOrgImage(R.id.contentEnvImgs, org.getEnvImgs());//服务环境图片
            }

            //设置高斯背景
            ImageLoader.getInstance().loadImage(SysConstant.SERVER_URL_SHOW_IMAGE + org.getLogo(),
                    new ImageLoadingListener() {//异步去拿图片
                        @Override
                        public void onLoadingStarted(String s, View view) {}
                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {}
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if(loadedImage!=null) {
                                // new Handler() binds to the Looper of the thread running
                                // onLoadingComplete, so handleMessage runs on that thread.
                                BitmapBlurUtil.addTask(loadedImage, new Handler(){
                                    public void handleMessage(Message msg) {
                                        super.handleMessage(msg);
                                        Drawable dw = (Drawable) msg.obj;
                                        bgMine.setImageDrawable(dw);
                                        // The source bitmap is recycled only after the blurred
                                        // drawable has been applied, that is, after the blur task
                                        // has delivered its result.
                                        loadedImage.recycle();
                                    }
                                });
                            }
                        }
                        @Override
                        public void onLoadingCancelled(String s, View view) {}
                    });

        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills one image strip from a comma-separated list of image paths and shows or hides the
     * section that contains it.
     */
    private void initOrgImage(int i, String qualification) {
        // Null is treated as an empty string. An empty string yields no images, so the section
        // is hidden.
        String fileStr = qualification==null?"":qualification;
        LinearLayout contentList = findViewById(i);
        contentList.removeAllViews();
        // The empty check is needed because "".split(",") returns one empty element, which would
        // add a blank cell. For example, "a.jpg,b.jpg" gives two cells.
        String[] ims = fileStr.isEmpty() ? new String[0] : fileStr.split(",");
        // Visibility is set on the list's parent, so the section's surrounding container is shown
        // or hidden together with the list.
        if(ims!=null && ims.length>0){
            ((View)contentList.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((View)contentList.getParent()).setVisibility(View.GONE);
        }
        // Each path gets its own inflated cell loaded through the plain image loader, in list
        // order.
        for(int j=0;j<ims.length;j++) {
            View v2 = baseActivity.getLayoutInflater().inflate(R.layout.org_info_image_item, null);
            ImageView imgIcon = v2.findViewById(R.id.imgIcon);
            loaderImage.displayImage(ims[j], imgIcon);
            contentList.addView(v2);
        }
    }

}
