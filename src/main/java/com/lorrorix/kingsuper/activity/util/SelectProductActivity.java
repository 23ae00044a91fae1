/*
 * Lets the signed-in user pick one of their own orders from a paged, pull-to-refresh list and
 * hands the choice back to the calling screen. getData fetches one page of orders and adds the
 * display fields that each row needs. The adapter's getView shows one of two row layouts depending
 * on the kind of product. SmartLoadMoreView is given the same adapter and dataList, and
 * pull-to-refresh restarts it through reload. Tapping a row copies all of that row's fields into
 * the result Intent and closes the screen.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectProductActivity extends BaseActivity {
    /**
     * Sent with setResult when a row is tapped, so the caller can tell a real selection from a
     * back press, which gives RESULT_CANCELED.
     */
    public static final int RESULT_CODE_SELECT_OK = 3423422;
    CustListView listView;
    User user ;
    UserInfo userInfo;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    List<Map<String, String>> dataList = new ArrayList<>();
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;
    private SmartRefreshLayout refreshLayout;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_product_list);
        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        listView = (CustListView) findViewById(R.id.listView);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshLayout) {
                // loadMoreView is assigned near the end of onCreate, which runs before any refresh
                // can fire, so it is never null here.
                loadMoreView.reload();
            }
        });
        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);

        // Only these three keys are bound automatically; groupMoney is not in the raw server data
        // and is added by getData.
        adapter = new SimpleAdapter(this, dataList, R.layout.public_select_product_list_render,

                new String[]{"organName", "productTitle", "groupMoney"},
                new int[]{R.id.txtOrgName, R.id.txtProductTitle, R.id.txtGroupMoney}) {

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                view = super.getView(i, view, viewGroup);
                final Map map = dataList.get(i);

                // Rows are recycled, so both optional sections are hidden first and then only the
                // chosen one is shown again; otherwise a reused row would keep the section from
                // its previous item.
                view.findViewById(R.id.contentOrg).setVisibility(View.GONE);
                view.findViewById(R.id.contentProductActivity).setVisibility(View.GONE);

                setTextView(R.id.txtApplyMoneyTip, "金额：", view);

                // productType "2" uses the organisation section with the product price; a missing
                // productType falls through to the checks below.
                if (  (map.get("productType") != null && ((String)map.get("productType")).equals("2")) ) {


                    view.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtRootOrgName, (String) map.get("organName"), view);
                    setTextView(R.id.txtGoodsName2, (String) map.get("productTitle"), view);


                    setTextView(R.id.txtProductTitle, (String)map.get("productTitle"), view);


                    setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName( (String)map.get("productPrice") ), view);
                }
                else if (ToolUtil.stringIsNull( (String)map.get("organName")) && ToolUtil.stringNotNull( (String)map.get("spRealName")) ) {
                    setTextView(R.id.txtOrgName, (String) map.get("spRealName"), view);
                    setTextView(R.id.txtGoodsName2, (String) map.get("productTitle"), view);


                    setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS((String)map.get("productServiceTime")) + "/次", view);
                    setTextView(R.id.txtDescription, (String) map.get("productDescription"), view);
                    setTextView(R.id.txtPrice2, "￥" + ToolUtil.getMoneyName( (String)map.get("productPrice")), view);

                    view.findViewById(R.id.contentProductActivity).setVisibility(View.VISIBLE);

                }
                else {//机构


                    // All remaining rows use the organisation section with the apply-money text
                    // cleared, since no price is shown for them.
                    view.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtApplyMoney, "", view);


                }



                // Both count views are filled because either section may be the visible one; a
                // missing buyCount prints as "×null".
                setTextView(R.id.txtBuyCount2, "×" + (String)map.get("buyCount"), view);
                setTextView(R.id.txtBuyCount, "×" + (String)map.get("buyCount"), view);



                ImageView imgOrgLogo = (ImageView) view.findViewById(R.id.imgOrgLogo);
                // A non-empty spUserImg is used in preference to organLogo for the round logo.
                if (ToolUtil.stringNotNull( (String)map.get("spUserImg") ) ) {
                    loaderUserHead.displayImage((String) map.get("spUserImg"), imgOrgLogo);
                }
                else {
                    loaderUserHead.displayImage((String) map.get("organLogo"), imgOrgLogo);
                }
                ImageView imgProductLogo = (ImageView) view.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage((String) map.get("productLogo"), imgProductLogo);



                //点击事件
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The result carries every field of the tapped row, including the ones
                        // getData added, under its own key.
                        Intent intentResult = new Intent();
                        Iterator keyItr = map.keySet().iterator();
                        while (keyItr.hasNext()) {
                            String key = (String)keyItr.next();
                            intentResult.putExtra(key, (String)map.get(key));
                        }

                        setResult(RESULT_CODE_SELECT_OK, intentResult);
                        finish();
                    }
                });

                return view;
            }


        };
        // The list, adapter and backing dataList are shared with the load-more view, so dataList
        // must not be replaced by a new list after this point.
        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);
    }


    @Override
    public void notifyDataSet(){
        // When there are no rows, the empty-result panel replaces the list.
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        }
        else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public List getData(int pageIndex) {

        try {

            Map params = new HashMap();
            params.put("pageSize", SysConstant.PAGE_LIMIT);
            // pageIndex starts at 0, so the first page is sent as pageNum "1".
            params.put("pageNum", "" + (pageIndex+1));

            // Only orders matching these fixed status and payStatus values are requested.
            params.put("status", "4");
            params.put("payStatus", "1");

            params.put("userId", getCurrentUserId());



            ActionResult result = HttpUtil.doPost("apiOrder/getOrderStatusListByUserId", params);


            if (pageIndex == 0) {
                loadMoreView.setDataCount(999999);
            }
            if (result.getResultList() != null && result.getResultList().size() > 0) {
                Map map;
                for (int i = 0; i < result.getResultList().size(); i++) {
                    map = (Map)result.getResultList().get(i);
                    // statusStr is derived from the raw status and payStatus codes of each order.
                    map.put("statusStr", Order.getStatusName((String)map.get("status"), (String)map.get("payStatus")));

                    map.put("groupId", map.get("orderHeaderId"));
                    // The outstanding amount is money minus payMoney; for example "5000" and
                    // "2000" give 3000, which getMoneyName formats after "￥". A missing or
                    // non-numeric value throws, and the catch below drops the whole page.
                    map.put("groupMoney", "￥" + ToolUtil.getMoneyName( Long.parseLong((String)map.get("money")) - Long.parseLong((String)map.get("payMoney")) ));




                }
            }
            // If the server returns a null list, null is passed back as is; an empty list is only
            // produced on an exception.
            return result.getResultList();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Any failure, whether network, parsing or the money arithmetic, ends up here as an empty
        // page.
        return new ArrayList();
    }

}
