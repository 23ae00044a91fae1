/*
 * Renders one paged ranking list of organisations inside the rank screen. onCreate inflates the
 * layout, shows the config's content2 image as a banner in a list header and in the page itself,
 * and hands a customised SimpleAdapter and the shared dataList to a SmartLoadMoreView. That view
 * calls getData for each page, which posts to the URL in content3. For the first three results of
 * each response, getData also parses each organisation's product list into productMap, keyed by
 * organId. getView reads productMap to draw product strips under the top three rows.
 * Pull-to-refresh and onRefresh both reload through loadMoreView.
 */
package com.lorrorix.kingsuper.activity.org.rank;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankOrganListItem extends BaseView {
    CustListView listView;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    PlaceHolder placeHolder = null;
    List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();
    BaseActivity baseActivity;
    AsyncLoader loaderBanner;
    /**
     * The context must be a BaseActivity, or the cast throws; the same activity is used for the
     * image loaders, the adapter and the navigation to organisation details.
     */
    public RankOrganListItem(Context context) {
        super(context);
        baseActivity = (BaseActivity)context;
    }
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    @Override
    public void onCreate() {
        super.onCreate();
        // screenWidth has to be set here, before the banner heights are worked out near the end of
        // this method.
        screenWidth = ToolUtil.getScreentWidth(baseActivity);//水平分辨率
        // content2 of this placeholder is the banner image and content3 is the URL that getData
        // posts to.
        placeHolder = new PlaceHolder(params);
        LayoutInflater.from(getContext()).inflate(R.layout.org_rank_list_item, this);
        listView = (CustListView)findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
        // The listener is registered before loadMoreView is assigned further down, which works
        // because the callback only runs once the user pulls to refresh.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadMoreView.reload();
            }
        });
        // There are three loaders, each with its own fallback drawable: user heads and
        // organisation logos, product images, and banners.
        loaderUserHead = new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);
        loaderImage = new AsyncLoader(baseActivity,R.drawable.default_image_01,false);
        loaderBanner = new AsyncLoader(baseActivity,R.drawable.default_banner_01,false);
        // The adapter binds only userNickName to txtNickName; every other field is filled by hand
        // in getView.
        adapter = new SimpleAdapter(
                baseActivity,
                dataList,
                R.layout.org_rank_list_item_list_org_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}){
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The base class may hand back a recycled convertView, so every field and
                // visibility below is set explicitly on each call rather than left from an earlier
                // row.
                View view = super.getView(position,convertView,parent );
                final Map<String,String> data = dataList.get(position);
                // Positions 0, 1 and 2 get medal images 01 to 03, and every later row hides the
                // medal.
                ImageView imgMingCi = (ImageView)view.findViewById(R.id.imgMingCi);
                imgMingCi.setVisibility(View.VISIBLE);
                if(position == 0) {
                    imgMingCi.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_01));
                }else if(position == 1){
                    imgMingCi.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_02));
                }else if(position == 2){
                    imgMingCi.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_03));
                }else {
                    imgMingCi.setVisibility(View.GONE);
                }
                setTextView(R.id.txtOrgName,data.get("name"),view);
                // Most values are written to two views, a plain one and one with a "2" suffix, so
                // that whichever layout block ends up visible shows them.
                setTextView(R.id.txtOrgName2,data.get("name"),view);
                // The displayed rank is the position plus one, with a leading zero below ten, so
                // position 0 shows "01".
                setTextView(R.id.txtOrderNo,(position + 1 < 10 ? "0" : "")+(position + 1),view);
                OrgStarView starView  = (OrgStarView)view.findViewById(R.id.starView);
                OrgStarView starView2  = (OrgStarView)view.findViewById(R.id.starView2);
                // A missing or non-numeric valStar shows no stars.
                double valStar = 0;
                try {
                    valStar = Double.parseDouble(data.get("valStar"));
                } catch (Exception e) {}
                starView.setValue(Double.valueOf(valStar));
                starView2.setValue(Double.valueOf(valStar));
                setTextView(R.id.txtCommentsCount2,data.get("commentsCount"),view);
                setTextView(R.id.txtCommentsCount,data.get("commentsCount"),view);
                setTextView(R.id.txtCaseCount,data.get("caseCount"),view);
                setTextView(R.id.txtCaseCount2,data.get("caseCount"),view);
                setTextView(R.id.txtCounselorCount2,data.get("counselorCount"),view);
                setTextView(R.id.txtCounselorCount,data.get("counselorCount"),view);
                setTextView(R.id.txtAddress,data.get("address"),view);
                // A missing or unparseable arrow value defaults to 1. A value above zero shows "↑"
                // in red, while zero or a negative value shows "↓" in green; for example,
                // salesArrows "-1" gives green "↓".
                int salesArrows = 1,popularityArrows = 1,reputationArrows = 1;
                try {
                    salesArrows = Integer.parseInt(data.get("salesArrows"));
                } catch (Exception e) {}
                try {
                    popularityArrows = Integer.parseInt(data.get("popularityArrows"));
                } catch (Exception e) {}
                try {
                    reputationArrows = Integer.parseInt(data.get("reputationArrows"));
                } catch (Exception e) {}
                if(salesArrows > 0){
                    //红色箭头
                    setTextView(R.id.txtSales,data.get("sales") + "↑",view);
                    setTextView(R.id.txtSales2,data.get("sales") + "↑",view);
                    getTextView(R.id.txtSales,view).setTextColor(getResources().getColor(R.color.text_red));
                    getTextView(R.id.txtSales2,view).setTextColor(getResources().getColor(R.color.text_red));
                }else {
                    //绿色箭头
                    setTextView(R.id.txtSales,data.get("sales") + "↓",view);
                    setTextView(R.id.txtSales2,data.get("sales") + "↓",view);
                    getTextView(R.id.txtSales,view).setTextColor(getResources().getColor(R.color.green_text));
                    getTextView(R.id.txtSales2,view).setTextColor(getResources().getColor(R.color.green_text));
                }
                if(popularityArrows > 0){
                    //红色箭头
                    setTextView(R.id.txtPopularity,data.get("popularity") + "↑",view);
                    setTextView(R.id.txtPopularity2,data.get("popularity") + "↑",view);
                    getTextView(R.id.txtPopularity,view).setTextColor(getResources().getColor(R.color.text_red));
                    getTextView(R.id.txtPopularity2,view).setTextColor(getResources().getColor(R.color.text_red));
                }else {
                    //绿色箭头
                    setTextView(R.id.txtPopularity,data.get("popularity") + "↓",view);
                    setTextView(R.id.txtPopularity2,data.get("popularity") + "↓",view);
                    getTextView(R.id.txtPopularity,view).setTextColor(getResources().getColor(R.color.green_text));
                    getTextView(R.id.txtPopularity2,view).setTextColor(getResources().getColor(R.color.green_text));
                }
                if(reputationArrows > 0){
                    //红色箭头
                    setTextView(R.id.txtReputation,data.get("reputation") + "↑",view);
                    setTextView(R.id.txtReputation2,data.get("reputation") + "↑",view);
                    getTextView(R.id.txtReputation,view).setTextColor(getResources().getColor(R.color.text_red));
                    getTextView(R.id.txtReputation2,view).setTextColor(getResources().getColor(R.color.text_red));
                }else {
                    //绿色箭头
                    setTextView(R.id.txtReputation,data.get("reputation") + "↓",view);
                    setTextView(R.id.txtReputation2,data.get("reputation") + "↓",view);
                    getTextView(R.id.txtReputation,view).setTextColor(getResources().getColor(R.color.green_text));
                    getTextView(R.id.txtReputation2,view).setTextColor(getResources().getColor(R.color.green_text));
                }
                ImageView imgOrgLogo = (ImageView)view.findViewById(R.id.imgOrgLogo);
                loaderUserHead.displayImage(data.get("logo"),imgOrgLogo);
                // Both layout blocks and the product strip are hidden first, so a recycled
                // top-three row cannot keep showing them when reused for a later position.
                view.findViewById(R.id.contentOne).setVisibility(View.GONE);
                view.findViewById(R.id.contentOther).setVisibility(View.GONE);
                LinearLayout contentProductList = (LinearLayout)view.findViewById(R.id.contentProductList);
                ((View)contentProductList.getParent()).setVisibility(View.GONE);
                //判断是否显示产品
                if(position < 3){
                    //独占一排
                    view.findViewById(R.id.contentOne).setVisibility(View.VISIBLE);
                    // Each of the three top rows gets its own background drawable and
                    // comment-panel colour.
                    if(position == 0){
                        view.findViewById(R.id.contentOrg).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bangdan_top_one));
                        view.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#4D36E5"));
                    }else if(position == 1){
                        view.findViewById(R.id.contentOrg).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bangdan_top_two));
                        view.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#C8914E"));
                    }else if(position == 2){
                        view.findViewById(R.id.contentOrg).setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_bangdan_top_three));
                        view.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#6681A2"));
                    }
                    // productMap only holds entries that getData stored for the first three
                    // results of a page, so rows below the top three never have products here.
                    final List<Map<String,String>> productList = productMap.get(data.get("organId"));
                    if(productList != null && productList.size() > 0){
                        ((View)contentProductList.getParent()).setVisibility(View.VISIBLE);
                        //隐藏掉
                        for (int j = 0; j < contentProductList.getChildCount(); j++){
                            contentProductList.getChildAt(j).setVisibility(View.GONE);
                        }
                        for (int j = 0; j < productList.size(); j++) {
                            Map<String,String> product = productList.get(j);
                            View layoutProduct = contentProductList.getChildAt(j);
                            // The product map is kept as the slot's tag, in the same shape that
                            // RankListActivity.toProductInfo reads back from a view's tag.
                            layoutProduct.setTag(product);
                            setTextView(R.id.txtProductTitle,product.get("title"),layoutProduct);
                            setTextView(R.id.txtPrice, "￥ "+ ToolUtil.getMoneyName(product.get("price")),layoutProduct);
                            //设置图片
                            ImageView imgProductLogo = (ImageView)layoutProduct.findViewById(R.id.imgProductLogo);
                            loaderImage.displayImage(product.get("logo"),imgProductLogo);
                            layoutProduct.setVisibility(View.VISIBLE);
                        }

                    }
                }else{
                    view.findViewById(R.id.contentOther).setVisibility(View.VISIBLE);
                }
                //显示评论
                view.findViewById(R.id.contentPingBottom).setVisibility(View.GONE);
                view.findViewById(R.id.contentPing).setVisibility(View.GONE);
                List<Map<String,String>> comments = null;
                Map<String,String> comment = null;
                try {
                    comments = ToolUtil.jsonToList(data.get("comments"));
                    comment = comments.get(0);
                } catch (Exception e) {}
                if(comment != null){
                    view.findViewById(R.id.contentPingBottom).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.contentPing).setVisibility(View.VISIBLE);
                    ImageView imgUserHead = (ImageView)view.findViewById(R.id.imgUserHead);
                    loaderUserHead.displayImage(comment.get("userImg"),imgUserHead);
                    setTextView(R.id.txtComment,comment.get("comment"),view);
                    setTextView(R.id.txtComment2,comment.get("comment"),view);
                }
                // Tapping a row opens the organisation's detail screen with its organId and the
                // whole row map.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrganInfoActivity.start(baseActivity,data.get("organId"),data);
                    }
                });
                return view;
            }
        };
        // The header is inflated without a parent and then added to the list. imgBanner2 lives in
        // the page layout itself and shows the same content2 image.
        View listViewHead = LayoutInflater.from(getContext()).inflate(R.layout.org_rank_list_item_head_view,null);
        ImageView imgBanner = (ImageView)listViewHead.findViewById(R.id.imgBanner);
        loaderBanner.displayImage(placeHolder.getContent2(),imgBanner);
        ImageView imgBanner2 = (ImageView)findViewById(R.id.imgBanner2);
        loaderBanner.displayImage(placeHolder.getContent2(),imgBanner2);
        ((LinearLayout.LayoutParams)imgBanner.getLayoutParams()).height = screenWidth / 2;
        ((LinearLayout.LayoutParams)imgBanner2.getLayoutParams()).height = screenWidth / 2;
        listView.addHeaderView(listViewHead);
        // loadMoreView is created only after the adapter and shares the same dataList, so rows it
        // loads appear in this adapter.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }
    /**
     * Does nothing until onCreate has created loadMoreView; after that it reloads from the first
     * page.
     */
    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }
    /**
     * After the base notification runs, contentNoResult is shown exactly when dataList is null or
     * empty.
     */
    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if(dataList != null && dataList.size() > 0){
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }else {
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int page_index) {
        List<Map<String, String>> value = new ArrayList<Map<String, String>>();
        try {
            ActionResult actionResult = null;
            Map<String, String> params = new HashMap<String, String>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            params.put("pageNum", "" + (page_index + 1));
            params.put("userId", getCurrentUserId());
            actionResult = HttpUtil.doPost(placeHolder.getContent3(), params);
            // The data count is set only when loading the first page.
            if (page_index == 0) {
                //设置总数
                loadMoreView.setDataCount(999999);
            }
            // Only indexes 0, 1 and 2 of each response have their productVoList parsed into
            // productMap, and an organId seen again overwrites its earlier entry.
            if(actionResult != null && actionResult.getResultList() != null && actionResult.getResultList().size() > 0){
                for (int i = 0;i < actionResult.getResultList().size();i++){
                    //获取每个机构下的产品
                    Map<String,String> rank = actionResult.getResultList().get(i);
                    productMap.put(rank.get("organId"),ToolUtil.jsonToList(rank.get("productVoList")));
                    if(i == 2){
                        break;
                    }
                }

            }
            // If any step throws, the exception is printed and the empty list created at the top
            // is returned instead.
            value = actionResult.getResultList();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }
    /**
     * Set in onCreate from the activity's screen width and used only to size the banners.
     */
    int screenWidth = 0;
    /**
     * Maps an organId to that organisation's parsed product list; it is filled by getData and read
     * by getView.
     */
    Map<String,List<Map<String,String>>> productMap = new HashMap<String,List<Map<String,String>>>();
}
