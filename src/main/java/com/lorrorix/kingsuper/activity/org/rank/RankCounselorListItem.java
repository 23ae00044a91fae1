/*
 * Shows a paged, pull-to-refresh ranking list of counselors under a banner header, with the banner
 * image and the list URL taken from a PlaceHolder built from the view's params. getData posts one
 * page request to that URL, caches the product lists of at most three rows of the response in
 * productMap, and returns the rows. SmartLoadMoreView is given this view, the adapter and dataList
 * to drive the paging. The adapter's getView renders each row: positions 0 to 2 get a highlighted
 * block with a medal icon, adept tags and their cached products, and later positions get a compact
 * block. notifyDataSet shows the no-result view whenever dataList has no rows.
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
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgAboutKeywordView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.AutoLinefeedLayout;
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

public class RankCounselorListItem extends BaseView {
    CustListView listView;

    private SmartRefreshLayout refreshLayout;

    SmartLoadMoreView loadMoreView;

    /**
     * Binds only userNickName to txtNickName itself; every other field is filled by hand in
     * getView.
     */
    SimpleAdapter adapter;

    PlaceHolder placeHolder = null;

    /**
     * Row list shared with the adapter and SmartLoadMoreView; getView reads rows from it by
     * adapter position.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    AsyncLoader loaderUserHead = null;

    AsyncLoader loaderImage = null;

    AsyncLoader loaderBanner = null;

    /**
     * Read in onCreate to size both banners at half the screen width.
     */
    int screenWidth = 0;

    BaseActivity baseActivity;

    /**
     * Maps counselorId to that counselor's parsed productVoList; getData fills it and getView
     * reads it for the top three positions, and a repeated counselorId overwrites the earlier
     * entry.
     */
    java.util.Map<String,List<java.util.Map<String,String>>> productMap = new HashMap<>();

    /**
     * The context must be a BaseActivity, otherwise the cast throws ClassCastException.
     */
    public RankCounselorListItem(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.screenWidth = ToolUtil.getScreentWidth(baseActivity);
        // params comes from BaseView; the PlaceHolder supplies the banner image (content2) and the
        // list request URL (content3).
        placeHolder = new PlaceHolder(params);
        LayoutInflater.from(getContext()).inflate(
                R.layout.org_rank_list_item, this);
        listView = (CustListView) this.findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) this
                .findViewById(R.id.refreshLayout);
        // Pull-to-refresh hands the reload to loadMoreView.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout pRefreshLayout) {
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal,true); // 用户头像
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01 , false );
        loaderBanner = new AsyncLoader(baseActivity, R.drawable.default_banner_01 , false );

        adapter = new SimpleAdapter(baseActivity, dataList,
                R.layout.org_rank_list_item_list_counselor_render, new String[] {"userNickName"}, new int[] { R.id.txtNickName }) {

            public View getView(int position, View convertView, ViewGroup parent) {
                View orgCounselorItem = super.getView(position, convertView, parent);
                // Final so the click listener below can pass this row to the detail screen.
                final java.util.Map<String, String> itemMap = dataList.get(position);

                // The medal icon is shown only for positions 0 to 2 and hidden for every other
                // row, since a reused convertView may still show one.
                ImageView imgMingCi = (ImageView)orgCounselorItem.findViewById( R.id.imgMingCi );
                imgMingCi.setVisibility( View.VISIBLE );
                if (position == 0){
                    imgMingCi.setImageDrawable( getResources().getDrawable(R.drawable.icon_bangdan_mingci_01) );
                }else if (position == 1){
                    imgMingCi.setImageDrawable( getResources().getDrawable(R.drawable.icon_bangdan_mingci_02) );
                }else if (position == 2){
                    imgMingCi.setImageDrawable( getResources().getDrawable(R.drawable.icon_bangdan_mingci_03) );
                }else{
                    imgMingCi.setVisibility( View.GONE );
                }

                // userTagString is split on commas and shown with a limit of 3, with isInit
                // cleared so init runs again on this row; if the string is missing, split throws
                // and the empty catch leaves the tags unset.
                try {
                    OrgAboutKeywordView contentAutoKeyWords = (OrgAboutKeywordView)orgCounselorItem.findViewById( R.id.contentAutoKeyWords );
                    contentAutoKeyWords.isInit = false;
                    contentAutoKeyWords.init(itemMap.get("userTagString").split(","),3);
                }catch (Exception e) {}

                // Most fields are written to two views, ids with and without a 2 suffix, so both
                // are filled whichever block is made visible further down.
                setTextView(R.id.txtCounselorName,  itemMap.get("counselorName"), orgCounselorItem );
                setTextView(R.id.txtCounselorName2,  itemMap.get("counselorName"), orgCounselorItem );

                setTextView( R.id.txtOrgName,  itemMap.get("organName"), orgCounselorItem );
                setTextView( R.id.txtOrgName2,  itemMap.get("organName"), orgCounselorItem );
                // The rank label is the 1-based position, padded to two digits. Position 0 gives
                // "01", and position 11 gives "12".
                setTextView( R.id.txtOrderNo,  (position < 9 ? "0" : "") + (position+1), orgCounselorItem );
                OrgStarView starView = (OrgStarView) orgCounselorItem.findViewById( R.id.starView);
                OrgStarView starView2 = (OrgStarView) orgCounselorItem.findViewById( R.id.starView2);
                // A missing or non-numeric valStar shows no stars.
                double valStar = 0;
                try{
                    valStar = Double.parseDouble(itemMap.get("valStar"));
                }catch (Exception e){}
                starView.setValue(Double.valueOf(valStar));
                starView2.setValue(Double.valueOf(valStar));


                setTextView( R.id.txtServiceCount,  itemMap.get("serviceCount"), orgCounselorItem );
                setTextView( R.id.txtServiceCount2,  itemMap.get("serviceCount"), orgCounselorItem );

                setTextView( R.id.txtAskRanking,  itemMap.get("askRanking"), orgCounselorItem );

                setTextView( R.id.txtAddress,  itemMap.get("address"), orgCounselorItem );

                // The three arrow flags default to 1, so a missing or unparseable flag gives an up
                // arrow in red, and only a parsed value of 0 or less gives a down arrow in green;
                // for example salesArrows "-1" with sales "30" shows "30↓" in green.
                int salesArrows = 1;
                try{
                    salesArrows = Integer.parseInt(itemMap.get("salesArrows") );
                }catch (Exception e){}

                int popularityArrows = 1;
                try{
                    popularityArrows =  Integer.parseInt(itemMap.get("popularityArrows") );
                }catch (Exception e){}

                int reputationArrows = 1;
                try{
                    reputationArrows =  Integer.parseInt(itemMap.get("reputationArrows") );
                }catch (Exception e){}

                if ( salesArrows > 0 ){
                    setTextView( R.id.txtSales,  itemMap.get("sales") + "↑", orgCounselorItem );
                    setTextView( R.id.txtSales2,  itemMap.get("sales") + "↑", orgCounselorItem );
                    getTextView( R.id.txtSales , orgCounselorItem).setTextColor( getResources().getColor( R.color.text_red ));
                    getTextView( R.id.txtSales2 , orgCounselorItem).setTextColor( getResources().getColor( R.color.text_red ));
                }else {
                    setTextView( R.id.txtSales,  itemMap.get("sales") + "↓", orgCounselorItem );
                    setTextView( R.id.txtSales2,  itemMap.get("sales") + "↓", orgCounselorItem );
                    getTextView( R.id.txtSales , orgCounselorItem).setTextColor( getResources().getColor( R.color.green_text ) );
                    getTextView( R.id.txtSales2 , orgCounselorItem).setTextColor( getResources().getColor( R.color.green_text ) );
                }

                if ( popularityArrows > 0 ){
                    setTextView( R.id.txtPopularity,  itemMap.get("popularity") + "↑", orgCounselorItem );
                    setTextView( R.id.txtPopularity2,  itemMap.get("popularity") + "↑", orgCounselorItem );
                    getTextView( R.id.txtPopularity , orgCounselorItem).setTextColor( getResources().getColor( R.color.text_red ));
                    getTextView( R.id.txtPopularity2 , orgCounselorItem).setTextColor( getResources().getColor( R.color.text_red ));
                }else {
                    setTextView( R.id.txtPopularity,  itemMap.get("popularity") + "↓", orgCounselorItem );
                    setTextView( R.id.txtPopularity2,  itemMap.get("popularity") + "↓", orgCounselorItem );
                    getTextView( R.id.txtPopularity , orgCounselorItem).setTextColor( getResources().getColor( R.color.green_text ) );
                    getTextView( R.id.txtPopularity2 , orgCounselorItem).setTextColor( getResources().getColor( R.color.green_text ) );
                }

                if ( reputationArrows > 0 ){
                    setTextView( R.id.txtReputation,  itemMap.get("reputation") + "↑", orgCounselorItem );
                    setTextView( R.id.txtReputation2,  itemMap.get("reputation") + "↑", orgCounselorItem );
                    getTextView( R.id.txtReputation , orgCounselorItem).setTextColor( getResources().getColor( R.color.text_red ) );
                    getTextView( R.id.txtReputation2 , orgCounselorItem).setTextColor( getResources().getColor( R.color.text_red ) );
                }else {
                    setTextView( R.id.txtReputation,  itemMap.get("reputation") + "↓", orgCounselorItem );
                    setTextView( R.id.txtReputation2,  itemMap.get("reputation") + "↓", orgCounselorItem );
                    getTextView( R.id.txtReputation , orgCounselorItem).setTextColor( getResources().getColor( R.color.green_text ) );
                    getTextView( R.id.txtReputation2 , orgCounselorItem).setTextColor( getResources().getColor( R.color.green_text ) );
                }

                ImageView imgHead = (ImageView)orgCounselorItem.findViewById( R.id.imgHead );
                ImageView imgHead2 = (ImageView)orgCounselorItem.findViewById( R.id.imgHead2 );
                loaderUserHead.displayImage(itemMap.get("counselorImg"),imgHead);
                loaderUserHead.displayImage(itemMap.get("counselorImg"),imgHead2);

                // Both blocks and the product area are hidden first because convertView may carry
                // the state of another position; the branch below then makes exactly one block
                // visible.
                orgCounselorItem.findViewById( R.id.contentOne ).setVisibility( View.GONE );
                orgCounselorItem.findViewById( R.id.contentOther ).setVisibility( View.GONE );

                LinearLayout contentProductList = (LinearLayout) orgCounselorItem.findViewById(R.id.contentProductList);
                ((View) contentProductList.getParent()).setVisibility( View.GONE );

                // Every adept slot is hidden, and only the top three rows show slots again below.
                AutoLinefeedLayout contentDeptList = (AutoLinefeedLayout)orgCounselorItem.findViewById( R.id.contentDeptList );
                for (int j = 0; j < contentDeptList.getChildCount(); j++) {
                    contentDeptList.getChildAt(j).setVisibility( View.GONE );
                }

                // Adept names fill the children of contentDeptList in order, so the layout must
                // hold at least as many children as counselorAdeptList has entries.
                if ( position < 3) {
                    List<String> adeptList = ToolUtil.jsonToArray(itemMap.get("counselorAdeptList"));
                    for (int j = 0; j < adeptList.size(); j++) {
                        String itemName = adeptList.get(j);
                        contentDeptList.getChildAt(j).setVisibility( View.VISIBLE );
                        TextView tv = (TextView)((ViewGroup)contentDeptList.getChildAt(j)).getChildAt(0);
                        tv.setText( itemName );
                    }

                    orgCounselorItem.findViewById( R.id.contentOne ).setVisibility( View.VISIBLE );

                    ImageView imgBackground = (ImageView)orgCounselorItem.findViewById( R.id.imgBackground );
                    // Each of the top three positions has its own background image and header
                    // color.
                    if (position == 0){
                        imgBackground.setImageDrawable( getResources().getDrawable(R.drawable.bg_bangdan_top_one) );
                        orgCounselorItem.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#4D36E5"));

                    }else  if (position == 1){
                        imgBackground.setImageDrawable( getResources().getDrawable(R.drawable.bg_bangdan_top_two) );
                        orgCounselorItem.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#C8914E"));
                    }else  if (position == 2){
                        imgBackground.setImageDrawable( getResources().getDrawable(R.drawable.bg_bangdan_top_three) );
                        orgCounselorItem.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#6681A2"));
                    }

                    // Products come from the productMap entry getData stored for this counselor;
                    // the children of contentProductList are fixed slots, all hidden first and
                    // then one shown per product, so the product list must not be longer than the
                    // slot count.
                    List<java.util.Map<String,String>> list = productMap.get( itemMap.get("counselorId") );
                    if( list !=null && list.size() > 0 ){
                        ((View) contentProductList.getParent()).setVisibility( View.VISIBLE );
                        for (int j = 0; j <  contentProductList.getChildCount(); j++) {
                            contentProductList.getChildAt(j).setVisibility( View.GONE );
                        }

                        for (int j = 0; j < list.size(); j++) {
                            java.util.Map<String,String> itemMap2 = list.get(j);

                            View orgProductItem = contentProductList.getChildAt(j);
                            orgProductItem.setTag( itemMap2 );

                            setTextView( R.id.txtProductTitle,  itemMap2.get("title"), orgProductItem );
                            // The price string is formatted by getMoneyName and shown after a yuan
                            // sign and a space.
                            setTextView( R.id.txtPrice,  "￥ " + ToolUtil.getMoneyName(itemMap2.get("price")), orgProductItem );

                            ImageView imgProductLogo = ( ImageView )orgProductItem.findViewById( R.id.imgProductLogo );

                            loaderImage.displayImage( itemMap2.get("logo") , imgProductLogo );
                            orgProductItem.setVisibility( View.VISIBLE );
                        }
                    }
                }else{
                    // Positions from 3 on show only the compact block.
                    orgCounselorItem.findViewById( R.id.contentOther ).setVisibility( View.VISIBLE );
                }

                // Only the first entry of the comments JSON is shown; if parsing or get(0) throws,
                // as with an empty list, pingMap stays null and the comment block remains hidden.
                orgCounselorItem.findViewById( R.id.contentPingBottom ).setVisibility( View.GONE );
                java.util.Map<String,String> pingMap = null;

                try{
                    pingMap = ToolUtil.jsonToList(itemMap.get("comments")).get(0);
                }catch (Exception e){}

                if( pingMap != null ){
                    orgCounselorItem.findViewById( R.id.contentPingBottom ).setVisibility( View.VISIBLE );
                    ImageView imgUserHead = ( ImageView )orgCounselorItem.findViewById( R.id.imgUserHead );
                    loaderUserHead.displayImage(  pingMap.get("userImg"),imgUserHead );
                    setTextView( R.id.txtComment ,pingMap.get("comment"), orgCounselorItem );
                }

                // Opens the counselor detail screen with the counselor id and the whole row map.
                orgCounselorItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        OrgCounselorInfoActivity.start(baseActivity,itemMap.get("counselorId"),itemMap);
                    }
                });
                return orgCounselorItem;
            }
        };

        // The header banner scrolls with the list, while imgBanner2 belongs to this view's own
        // layout; both show the same image at half the screen width, so a 1080-pixel-wide screen
        // gives banners 540 pixels tall.
        View headView = LayoutInflater.from(getContext()).inflate(R.layout.org_rank_list_item_head_view, null);


        ImageView imgBanner = (ImageView)headView.findViewById( R.id.imgBanner );
        loaderBanner.displayImage(placeHolder.getContent2(), imgBanner );

        ImageView imgBanner2 = (ImageView)this.findViewById( R.id.imgBanner2 );
        loaderBanner.displayImage(placeHolder.getContent2(), imgBanner2 );
        ((LinearLayout.LayoutParams)imgBanner.getLayoutParams()).height = screenWidth / 2;
        ((LinearLayout.LayoutParams)imgBanner2.getLayoutParams()).height = screenWidth / 2;

        // The header is not counted in getView positions, which cover adapter rows only, so the
        // first counselor is still position 0 and gets the first medal.
        listView.addHeaderView(headView);

        loadMoreView = new SmartLoadMoreView(this, baseActivity , listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        if (dataList != null && dataList.size() > 0) {
            this.findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            this.findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public List getData(int pageIndex) {
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            param.put("pageNum", pageIndex + 1 + "");
            param.put("userId", getCurrentUserId());
            ActionResult result = HttpUtil.doPost(placeHolder.getContent3(),param);
            // The data count is set only on the first page.
            if(pageIndex == 0){
                loadMoreView.setDataCount( 999999 );
            }
            if( result.getResultList() !=null && result.getResultList().size() > 0 ){
                // The break after j == 2 caches products for at most three rows per response, the
                // rows that getView gives a product area when the response is the first page.
                for (int j = 0; j < result.getResultList().size(); j++) {
                    java.util.Map<String,String> itemMap2 = result.getResultList().get(j);
                    productMap.put(itemMap2.get("counselorId") , ToolUtil.jsonToList(itemMap2.get("productVoList"))  );
                    if( j == 2 ) break;
                }
            }
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }


}
