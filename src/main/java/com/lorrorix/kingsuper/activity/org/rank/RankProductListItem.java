/*
 * Shows a ranked list of products or sport users inside a pull-to-refresh list, with a banner
 * header and an empty-result panel. onCreate builds the views, the three image loaders and a
 * SimpleAdapter over dataList, then hands the list, adapter and dataList to SmartLoadMoreView,
 * which pages through getData. getData posts to the URL held in placeHolder's content3 and returns
 * one page of rows. notifyDataSet toggles the no-result panel from dataList's size, and a pull
 * gesture or onRefresh restarts loading through loadMoreView.reload.
 */
package com.lorrorix.kingsuper.activity.org.rank;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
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

public class RankProductListItem extends BaseView {

    PlaceHolder placeHolder = null;
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView listView;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;

    AsyncLoader loaderUserHead = null, loaderImage = null;
    AsyncLoader loaderBanner;

    int screenWidth;

    SimpleAdapter adapter;

    BaseActivity baseActivity;

    /**
     * The context must be a BaseActivity, or the cast throws ClassCastException; it is then used
     * for the loaders, screen width and starting detail screens.
     */
    public RankProductListItem(Context context) {
        super(context);
        baseActivity = (BaseActivity) context;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenWidth = ToolUtil.getScreentWidth(baseActivity);
        placeHolder = new PlaceHolder(params);
        LayoutInflater.from(getContext()).inflate(R.layout.org_rank_list_item, this);
        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // loadMoreView is only assigned at the end of onCreate; this listener reads it when a
        // refresh fires, not when it is registered.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
        loaderBanner = new AsyncLoader(baseActivity, R.drawable.default_banner_01, false);

        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_rank_list_item_list_goods_render
                , new String[]{"title"}
                , new int[]{R.id.txtProductTitle}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Views are recycled, so every visibility below is set on each call rather than
                // only in the cases that change it.
                View view = super.getView(position, convertView, parent);

                final Map<String, String> item = dataList.get(position);

                ImageView imgMingCi = (ImageView) view.findViewById(R.id.imgMingCi);
                // Reset to visible first, because a recycled row may have been hidden when it last
                // showed a row past the third.
                imgMingCi.setVisibility(View.VISIBLE);
                // The first three data rows get the first, second and third rank icons; any later
                // row hides the icon.
                if (position == 0) {
                    imgMingCi.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_01));
                } else if (position == 1) {
                    imgMingCi.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_02));
                } else if (position == 2) {
                    imgMingCi.setImageDrawable(getResources().getDrawable(R.drawable.icon_bangdan_mingci_03));
                } else {
                    imgMingCi.setVisibility(View.GONE);
                }

                ImageView imgProductLogo = (ImageView) view.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage(item.get("logo"), imgProductLogo);

                setTextView(R.id.txtOrgName, item.get("organName"), view);
                setTextView(R.id.txtReanimated, item.get("reanimated"), view);
                setTextView(R.id.txtDistance, ToolUtil.getDistance(item.get("distance")), view);
                setTextView(R.id.txtPrice, ToolUtil.getMoneyName(item.get("price")), view);
                setTextView(R.id.txtAddress, item.get("address"), view);


                // Written after organName, so a non-empty sportRealName replaces the organisation
                // name in the same text view.
                if (ToolUtil.stringNotNull(item.get("sportRealName"))) {
                    setTextView(R.id.txtOrgName, item.get("sportRealName"), view);
                }

                // Hidden by default; it is shown only when the comments field parses into a list
                // with at least one entry.
                view.findViewById(R.id.contentPingBottom).setVisibility(View.GONE);
                Map<String, String> mapComment = null;
                try {
                    // A missing or unparsable comments value, or an empty list whose get(0)
                    // throws, is swallowed and leaves mapComment null, so only the first comment
                    // is ever shown.
                    mapComment = ToolUtil.jsonToList(item.get("comments")).get(0);
                } catch (Exception e) {
                }
                if (mapComment != null) {
                    view.findViewById(R.id.contentPingBottom).setVisibility(View.VISIBLE);
                    ImageView imgUserHead = (ImageView) view.findViewById(R.id.imgUserHead);
                    loaderUserHead.displayImage(mapComment.get("userImg"), imgUserHead);

                    setTextView(R.id.txtComment, mapComment.get("comment"), view);
                }

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A non-empty sportUserId takes precedence and opens the sport user's
                        // shop; otherwise productType "2" opens the product activity screen and
                        // any other value, null included, opens the goods screen.
                        if (ToolUtil.stringNotNull(item.get("sportUserId"))) {
                            OrgSportUserShopInfoActivity.start(baseActivity, item.get("sportUserId"));
                        } else if (item.get("productType") != null && item.get("productType").equals("2")) {
                            ProductActivityInfoActivity.start(baseActivity, item.get("productId"), item);
                        } else {
                            OrgGoodsInfoActivity.start(baseActivity, item.get("productId"), item);
                        }
                    }
                });

                return view;
            }
        };

        View headView = LayoutInflater.from(getContext()).inflate(R.layout.org_rank_list_item_head_view, null);

        ImageView imgBanner = (ImageView) headView.findViewById(R.id.imgBanner);
        loaderBanner.displayImage(placeHolder.getContent2(), imgBanner);

        // This banner comes from this view's own layout, not the list header, and shows the same
        // content2 image as the header banner.
        ImageView imgBanner2 = (ImageView) findViewById(R.id.imgBanner2);
        loaderBanner.displayImage(placeHolder.getContent2(), imgBanner2);

        ((LinearLayout.LayoutParams) imgBanner.getLayoutParams()).height = screenWidth / 2;
        ((LinearLayout.LayoutParams) imgBanner2.getLayoutParams()).height = screenWidth / 2;

        listView.addHeaderView(headView);
        loadMoreView = new SmartLoadMoreView(
                this
                , baseActivity
                , listView
                , adapter
                , dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Guards calls that arrive before onCreate has created loadMoreView.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        super.notifyDataSet();
        // The no-result panel is shown when dataList is null or empty and hidden once at least one
        // row exists.
        if (dataList != null && dataList.size() > 0) {
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int page) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // The loader's page is counted from zero while the request's pageNum is counted from
            // one, so page 0 is sent as "1".
            params.put("pageNum", "" + (page + 1));
            params.put("userId", getCurrentUserId());
            ActionResult actionResult = HttpUtil.doPost(placeHolder.getContent3(), params);
            int totalResults = 0;
            // The data count is set again on each load of the first page, so a reload starts from
            // the same value.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (actionResult.getResultList() != null) {
                totalResults = actionResult.getResultList().size();
            }
            // A null result list is returned as is; the totalResults count above does not change
            // what is returned.
            return actionResult.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

}
