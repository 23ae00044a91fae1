/*
 * Shows a ranked list of sport users in a pull-to-refresh list with a banner header, fetching each
 * page by POST to a URL taken from the placeholder. onCreate inflates the layout and builds a
 * SimpleAdapter over dataList whose getView fills every row by hand. It then hands the adapter,
 * list and dataList to SmartLoadMoreView, which owns reloading. getData(page) requests one page
 * and caches product lists for up to three results per page in productMap, keyed by sportUserId.
 * getView reads that cache only for the top three rows, which also get a medal, a rank-specific
 * background and skill tags, while all other rows show the plain contentOther panel.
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
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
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

/**
 *@Description:运动员排行榜，列表项
 */
public class RankSportUserListItem extends BaseView{
    /**
     * The host activity, used for loaders, screen width and starting the detail screen.
     */
    BaseActivity baseActivity;
    int screenWidth;
    CustListView listView;
    SimpleAdapter adapter;
    PlaceHolder placeHolder = null;
    SmartLoadMoreView loadMoreView;
    /**
     * One list shared by the adapter, getView and loadMoreView, so rows are read from it by
     * position.
     */
    List<Map<String, String>> dataList = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderBanner;
    /**
     * Product lists keyed by sportUserId, written in getData and read in getView for the top three
     * rows.
     */
    Map<String, List<Map<String, String>>> productMap = new HashMap<>();

    public RankSportUserListItem(Context context) {
        super(context);
        // The constructor requires a BaseActivity context; any other Context makes this cast throw
        // ClassCastException.
        baseActivity = (BaseActivity) context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        // getContent2 of this placeholder is used as the banner image and getContent3 as the
        // request URL in getData.
        placeHolder = new PlaceHolder(params);

        // Inflating into this view must come first, because the findViewById lookups below search
        // these inflated children.
        LayoutInflater.from(getContext()).inflate(R.layout.org_rank_list_item, this);

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Pull-to-refresh does no loading of its own and hands the whole reload to
                // loadMoreView.
                loadMoreView.reload();
            }

        });
        // User-head images are loaded with this loader both for row avatars and for the first
        // comment's avatar.
        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderBanner = new AsyncLoader(baseActivity, R.drawable.default_banner_01, false);

        //=====================================================================
        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_rank_list_item_list_sport_user_render,
                new String[]{"userNickName"},
                new int[]{R.id.txtNickName}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // The base adapter only binds userNickName to txtNickName, so every other view in
                // the row is set by hand below. Because convertView may be a recycled row, each
                // visibility and text is reset on every call.
                final View rowView = super.getView(position, convertView, parent);
                final Map item = dataList.get(position);
                //---------名次---------------
                ImageView mingCiView = (ImageView) rowView.findViewById(R.id.imgMingCi);
                // The medal is made visible first because a recycled row may still have it hidden
                // from an earlier position past the top three.
                mingCiView.setVisibility(View.VISIBLE);
                if (position == 0) {
                    mingCiView.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_01));
                } else if (position == 1) {
                    mingCiView.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_02));
                } else if (position == 2) {
                    mingCiView.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_03));
                } else {
                    mingCiView.setVisibility(View.GONE);
                }
                // Most values are written to a pair of views, the plain id and its "2" variant, so
                // both copies in the row show the same data.
                setTextView(R.id.txtCounselorName, (String)item.get("realName"), rowView);
                setTextView(R.id.txtCounselorName2, (String)item.get("realName"), rowView);
                setTextView(R.id.txtKeywords, (String)item.get("keywords"), rowView);
                setTextView(R.id.txtKeywords2, (String)item.get("keywords"), rowView);
                // The "0" prefix is added only below ten, so position 0 shows "01" and position 9
                // shows "10".
                setTextView(R.id.txtOrderNo, (position+1 < 10 ? "0" : "") + (position+1), rowView);
                OrgStarView starView = (OrgStarView) rowView.findViewById(R.id.starView);
                OrgStarView starView2 = (OrgStarView) rowView.findViewById(R.id.starView2);
                // A missing or non-numeric valStar shows no stars.
                double valStar = 0;
                try {
                    // A null value makes parseDouble throw as well, and that failure is also
                    // caught here, leaving valStar at 0.
                    valStar = Double.parseDouble((String) item.get("valStar"));
                } catch (Exception e) {
                }
                starView.setValue(Double.valueOf(valStar));
                starView2.setValue(Double.valueOf(valStar));

                setTextView(R.id.txtServiceCount, (String)item.get("serviceCount"), rowView);
                setTextView(R.id.txtServiceCount2, (String)item.get("serviceCount"), rowView);
                setTextView(R.id.txtAskRanking, (String)item.get("askRanking"), rowView);
                setTextView(R.id.txtAddress, (String)item.get("address"), rowView);
                // The arrow values default to 1, so a missing or unparsable value shows an up
                // arrow in red. Only a parsed value of 0 or less, such as "0" or "-1", switches to
                // the down arrow in green.
                int valSales = 1;
                int valPopularity = 1;
                int valReputation = 1;
                try {
                    valSales = Integer.parseInt((String) item.get("salesArrows"));
                } catch (Exception e) {
                }
                try {
                    valPopularity = Integer.parseInt((String) item.get("popularityArrows"));
                } catch (Exception e) {
                }
                try {
                    valReputation = Integer.parseInt((String) item.get("reputationArrows"));
                } catch (Exception e) {
                }
                //--------销量--------------------------
                if (valSales > 0) {
                    setTextView(R.id.txtSales, (String)item.get("sales") + "↑", rowView);
                    setTextView(R.id.txtSales2, (String)item.get("sales") + "↑", rowView);
                    getTextView(R.id.txtSales, rowView).setTextColor(getResources().getColor(R.color.text_red));
                    getTextView(R.id.txtSales2, rowView).setTextColor(getResources().getColor(R.color.text_red));
                } else {
                    setTextView(R.id.txtSales, (String)item.get("sales") + "↓", rowView);
                    setTextView(R.id.txtSales2, (String)item.get("sales") + "↓", rowView);
                    getTextView(R.id.txtSales, rowView).setTextColor(getResources().getColor(R.color.green_text));
                    getTextView(R.id.txtSales2, rowView).setTextColor(getResources().getColor(R.color.green_text));
                }
                //--------人气--------------------------
                if (valPopularity > 0) {
                    setTextView(R.id.txtPopularity, (String)item.get("popularity") + "↑", rowView);
                    setTextView(R.id.txtPopularity2, (String)item.get("popularity") + "↑", rowView);
                    getTextView(R.id.txtPopularity, rowView).setTextColor(getResources().getColor(R.color.text_red));
                    getTextView(R.id.txtPopularity2, rowView).setTextColor(getResources().getColor(R.color.text_red));
                } else {
                    setTextView(R.id.txtPopularity, (String)item.get("popularity") + "↓", rowView);
                    setTextView(R.id.txtPopularity2, (String)item.get("popularity") + "↓", rowView);
                    getTextView(R.id.txtPopularity, rowView).setTextColor(getResources().getColor(R.color.green_text));
                    getTextView(R.id.txtPopularity2, rowView).setTextColor(getResources().getColor(R.color.green_text));
                }
                //--------口碑--------------------------
                if (valReputation > 0) {
                    setTextView(R.id.txtReputation, (String)item.get("reputation") + "↑", rowView);
                    setTextView(R.id.txtReputation2, (String)item.get("reputation") + "↑", rowView);
                    getTextView(R.id.txtReputation, rowView).setTextColor(getResources().getColor(R.color.text_red));
                    getTextView(R.id.txtReputation2, rowView).setTextColor(getResources().getColor(R.color.text_red));
                } else {
                    setTextView(R.id.txtReputation, (String)item.get("reputation") + "↓", rowView);
                    setTextView(R.id.txtReputation2, (String)item.get("reputation") + "↓", rowView);
                    getTextView(R.id.txtReputation, rowView).setTextColor(getResources().getColor(R.color.green_text));
                    getTextView(R.id.txtReputation2, rowView).setTextColor(getResources().getColor(R.color.green_text));
                }
                //--------头像--------------------------
                ImageView headImage = (ImageView) rowView.findViewById(R.id.imgHead);
                ImageView headImage2 = (ImageView) rowView.findViewById(R.id.imgHead2);
                loaderUserHead.displayImage((String)item.get("userImg"), headImage);
                loaderUserHead.displayImage((String)item.get("userImg"), headImage2);
                // All three optional sections are hidden first, and the row's position then
                // decides which one is shown again.
                View contentOne = rowView.findViewById(R.id.contentOne);
                contentOne.setVisibility(View.GONE);
                View contentOther = rowView.findViewById(R.id.contentOther);
                contentOther.setVisibility(View.GONE);
                LinearLayout contentProductList = (LinearLayout) rowView.findViewById(R.id.contentProductList);
                contentProductList.setVisibility(View.GONE);
                //--------标签--------------------------
                AutoLinefeedLayout contentTag = (AutoLinefeedLayout) rowView.findViewById(R.id.contentDeptList); //擅长项目
                // Tag slots are fixed children of the layout, not created here, so each slot is
                // hidden and only the slots that are needed are shown again.
                for (int index=0; index<contentTag.getChildCount(); index++) {
                    contentTag.getChildAt(index).setVisibility(View.GONE);
                }
                AutoLinefeedLayout contentTag2 = (AutoLinefeedLayout) rowView.findViewById(R.id.contentDeptList2); //擅长项目
                for (int index=0; index<contentTag2.getChildCount(); index++) {
                    contentTag2.getChildAt(index).setVisibility(View.GONE);
                }
                if (position < 3) {
                    // Only the top three rows show tags. deptList must have no more entries than
                    // the layout has tag slots, or getChildAt returns null and the call to
                    // setVisibility throws.
                    List<String> deptList = ToolUtil.jsonToArray((String)item.get("sportUserAdeptList"));
                    for (int i = 0; i < deptList.size(); i++) {
                        String title = deptList.get(i);
                        contentTag.getChildAt(i).setVisibility(View.VISIBLE);
                        ViewGroup tagLayout = (ViewGroup) contentTag.getChildAt(i);
                        TextView txt = (TextView) tagLayout.getChildAt(0);
                        txt.setText(title);

                        contentTag2.getChildAt(i).setVisibility(View.VISIBLE);
                        ViewGroup tagLayout2 = (ViewGroup) contentTag2.getChildAt(i);
                        TextView txt2 = (TextView) tagLayout2.getChildAt(0);
                        txt2.setText(title);
                    }

                    contentOne.setVisibility(View.VISIBLE);
                    ImageView imgBackground = (ImageView) rowView.findViewById(R.id.imgBackground);
                    if (position == 0) {
                        imgBackground.setImageDrawable(getResources().getDrawable(R.drawable.bg_bangdan_top_one));
                        // Each of the top three ranks gets its own background image and
                        // comment-strip colour.
                        rowView.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#4D36E5"));
                    } else if (position == 1) {
                        imgBackground.setImageDrawable(getResources().getDrawable(R.drawable.bg_bangdan_top_two));
                        rowView.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#C8914E"));
                    } else if (position == 2) {
                        imgBackground.setImageDrawable(getResources().getDrawable(R.drawable.bg_bangdan_top_three));
                        rowView.findViewById(R.id.contentPing).setBackgroundColor(Color.parseColor("#6681A2"));
                    }
                    // The cache holds lists only for results that getData stored, so a row with no
                    // entry skips the product panel.
                    List<Map<String, String>> productList = productMap.get(item.get("sportUserId"));
                    if (productList != null && productList.size() > 0) {
                        contentProductList.setVisibility(View.VISIBLE);
                        // Every product slot is hidden, then filled from productList; the break at
                        // index 1 shows at most two. For example, five products show only the
                        // first two.
                        for (int i = 0; i < contentProductList.getChildCount(); i++) {
                            contentProductList.getChildAt(i).setVisibility(View.GONE);
                        }

                        for (int i = 0; i < productList.size(); i++) {
                            Map<String, String> map = productList.get(i);
                            View rowViewProduct = contentProductList.getChildAt(i);
                            // The product map is kept as the slot's tag alongside the text it
                            // shows.
                            rowViewProduct.setTag(map);

                            setTextView(R.id.txtProductTitle, map.get("title"), rowViewProduct);
                            setTextView(R.id.txtPrice, ToolUtil.getMoneyName(map.get("price")), rowViewProduct);

                            rowViewProduct.setVisibility(View.VISIBLE);
                            if (i == 1) {
                                break;
                            }
                        }
                    }
                } else {
                    contentOther.setVisibility(View.VISIBLE);
                }
                //----------第一条评论-----------------------------
                rowView.findViewById(R.id.contentPingBottom).setVisibility(View.GONE);
                // The comment strip stays hidden when comments is missing, cannot be parsed, or is
                // an empty list, because get(0) then throws and commentMap stays null.
                Map<String, String> commentMap = null;
                try {
                    List<Map<String, String>> commentsList = ToolUtil.jsonToList((String)item.get("comments"));
                    commentMap = commentsList.get(0);
                } catch (Exception e) {
                }
                if (commentMap != null) {
                    rowView.findViewById(R.id.contentPingBottom).setVisibility(View.VISIBLE);
                    ImageView imgUserHead = (ImageView) rowView.findViewById(R.id.imgUserHead);
                    loaderUserHead.displayImage(commentMap.get("userImg"), imgUserHead);
                    setTextView(R.id.txtComment, commentMap.get("comment"), rowView);
                }
                //--------点击事件--------------------------
                rowView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a row opens the shop info screen for that row's sportUserId,
                        // taken from the item captured above.
                        OrgSportUserShopInfoActivity.start(baseActivity, (String)item.get("sportUserId"));
                    }
                });
                return rowView;
            }
        };

        //--------广告位---------------
        View headListView = LayoutInflater.from(getContext()).inflate(R.layout.org_rank_list_item_head_view, null);
        ImageView bannerView = (ImageView) headListView.findViewById(R.id.imgBanner);
        // The same banner URL is loaded into the list header and into imgBanner2, which sits in
        // this view's own layout.
        loaderBanner.displayImage(placeHolder.getContent2(), bannerView);

        ImageView bannerView2 = (ImageView) findViewById(R.id.imgBanner2);
        loaderBanner.displayImage(placeHolder.getContent2(), bannerView2);

        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) bannerView.getLayoutParams();
        // Both banners are set to a 2:1 aspect, for example 540 pixels tall on a screen 1080
        // pixels wide. Their layout params must be LinearLayout.LayoutParams for these casts to
        // succeed.
        param.height = screenWidth/2;
        LinearLayout.LayoutParams param2 = (LinearLayout.LayoutParams) bannerView2.getLayoutParams();
        param2.height = screenWidth/2;

        listView.addHeaderView(headListView);

        // loadMoreView is created last, after the adapter and header exist, and takes over paging
        // and refresh of dataList.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // The null check covers a refresh request that arrives before onCreate has created
        // loadMoreView.
        if (loadMoreView != null)
            loadMoreView.reload();
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // The no-result view is shown when dataList is null or empty and hidden otherwise.
        if (dataList == null || dataList.size() < 1) {
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map param = new HashMap();
            param.put("pageSize", SysConstant.PAGE_LIMIT);
            // Pages are zero-based here but one-based on the server, so page 0 sends pageNum "1".
            param.put("pageNum", "" + (page+1));
            param.put("userId", getCurrentUserId());

            ActionResult actionResult = HttpUtil.doPost(placeHolder.getContent3(), param);
            // Only the first-page request resets the loader's data count, to a fixed large value.
            if (page == 0)
                loadMoreView.setDataCount(999999);
            if (actionResult.getResultList() != null && actionResult.getResultList().size()>0) {
                // The loop stops after index 2, so at most the first three results of each page
                // get a productMap entry. For example, a page of ten results caches indices 0, 1
                // and 2.
                for (int i=0; i<actionResult.getResultList().size(); i++) {
                    // productMap is cast to a raw Map so that the untyped sportUserId value can be
                    // used as a key.
                    Map itemMap = (Map) actionResult.getResultList().get(i);
                    ((Map) productMap).put(itemMap.get("sportUserId"), ToolUtil.jsonToList((String)itemMap.get("productVoList")));
                    if (i == 2) {
                        break;
                    }
                }
            }
            // The server's list is returned as is, even when it is null. Any exception from the
            // request or from parsing prints a stack trace, and the method then returns an empty
            // list instead.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList();
    }
}
