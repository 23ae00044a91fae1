/*
 * Lists the current user's order complaints page by page and lets the user open a complaint's
 * details or cancel a pending one. getData requests each page from apiOrder/findOrderComplainList
 * and adds display fields to every row map. The rows live in dataList, which the SimpleAdapter
 * renders and which is handed to SmartLoadMoreView along with the list view and refresh layout.
 * Each row view carries its map as a tag on its buttons and content blocks, so the click handlers
 * read the row back from the clicked view. loadMoreView.refresh reloads the list after a
 * successful cancel, or when the details screen returns its success code.
 */
package com.lorrorix.kingsuper.activity.org.order.repay;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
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
import java.util.List;
import java.util.Map;

public class OrderComplainListActivity extends BaseActivity {

    /**
     * Row maps shared by the adapter and loadMoreView; getData adds groupMoney, statusStr and
     * groupId to each one before they are shown.
     */
    List<Map<String, String>> dataList = new ArrayList<>();

    SimpleAdapter adapter;
    CustListView listView;
    User user;
    /**
     * Row chosen in cancelComplain, kept in a field because the confirm dialog and the HTTP
     * callback read it later.
     */
    Map<String, String> selectMap;
    UserInfo userInfo;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    AsyncLoader loaderUserHead = null;
    AsyncLoader loaderImage = null;
    AsyncLoader loaderVideo = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.org_order_complain_list);
        userInfo = getCurrentUserInfo();
        user    = getCurrentUser();


        listView = (CustListView) findViewById(R.id.listView);


        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        // Pull-to-refresh defers to loadMoreView.reload rather than requesting data itself.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                loadMoreView.reload();
            }
        });

        loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
        loaderImage = new AsyncLoader(this, R.drawable.default_image_01,false);
        loaderVideo = new AsyncLoader(this, R.drawable.bg_video3,false);

        // SimpleAdapter binds organName, productTitle and groupMoney to the three text views; the
        // getView override fills the rest of the row by hand.
        adapter = new SimpleAdapter(this, dataList, R.layout.org_order_complain_list_render,
                new String[]{"organName", "productTitle", "groupMoney"},
                new int[]{R.id.txtOrgName, R.id.txtProductTitle, R.id.txtGroupMoney}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                final Map<String, String> map = dataList.get(position);

                // Row views can be recycled, so each optional block is hidden first and only the
                // one that fits this row is shown again below.
                v.findViewById(R.id.contentOrg).setVisibility(View.GONE);
                v.findViewById(R.id.contentProductActivity).setVisibility(View.GONE);
                v.findViewById(R.id.txtBeginTime).setVisibility(View.GONE);



                // The tags carry the row map so handlers such as toOrderInfo and cancelComplain,
                // which receive only a View, can find their row.
                v.findViewById(R.id.contentOrg).setTag(map);
                v.findViewById(R.id.contentProductActivity).setTag(map);



                v.findViewById(R.id.btnChaKanDingDan).setTag(map);
                v.findViewById(R.id.btnCancel).setTag(map);

                v.findViewById(R.id.contentTitle).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the sport user's shop when the row has only sportRealName, and the
                        // organ page when it has only organName; with both or neither set the
                        // click does nothing.
                        if (ToolUtil.stringIsNull(map.get("organName")) && ToolUtil.stringNotNull(map.get("sportRealName"))) {
                            OrgSportUserShopInfoActivity.start(OrderComplainListActivity.this, map.get("sportUserId"));
                        }else if (ToolUtil.stringIsNull(map.get("sportRealName")) && ToolUtil.stringNotNull(map.get("organName"))){
                            OrganInfoActivity.start(OrderComplainListActivity.this, map.get("organId"));
                        }

                    }
                });




                // productType 2 shows the organ block plus the start time formatted as yyyy-MM-dd
                // HH:mm. Other rows show the product-activity block only when organName is empty
                // and sportRealName is set, else the organ block.
                if (map.get("productType") != null && map.get("productType").equals("2")) {
                    v.findViewById(R.id.txtBeginTime).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtBeginTime, ToolUtil.getTime("yyyy-MM-dd HH:mm", map.get("spasBeginTime")) + "开始", v);
                    v.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                }else {
                    if (ToolUtil.stringIsNull(map.get("organName")) && ToolUtil.stringNotNull(map.get("sportRealName"))) {
                        setTextView(R.id.txtOrgName, map.get("sportRealName"), v);
                        setTextView(R.id.txtBuyCount2, "×" + map.get("orderCount"), v);
                        setTextView(R.id.txtGoodsName2, map.get("productTitle"), v);
                        setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS(map.get("productServiceTime")) + "/次", v);
                        setTextView(R.id.txtDescription, map.get("productDescription"), v);

                        v.findViewById(R.id.contentProductActivity).setVisibility(View.VISIBLE);

                    }else {
                        v.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                    }
                }






                // Both txtPrice2 and txtApplyMoney show price; txtApplyMoney is overwritten below
                // for free rows.
                setTextView(R.id.txtPrice2, "￥" + ToolUtil.getMoneyName(map.get("price")), v);
                setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(map.get("price")), v);
                ImageView imgUserIcon = (ImageView) v.findViewById(R.id.imgOrgLogo);
                loaderUserHead.displayImage(map.get("userImg"), imgUserIcon);
                ImageView imageProduct = (ImageView) v.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage(map.get("productLogo"), imageProduct);
                setTextView(R.id.txtBuyCount, "×" + map.get("orderCount"), v);
                TextView txtApplyMoneyTip = (TextView) v.findViewById(R.id.txtApplyMoneyTip);
                // The layout's original tip text is stored in the tag the first time this view is
                // bound and restored on every bind, so a recycled view that was switched to the
                // free wording gets its default label back.
                if (txtApplyMoneyTip.getTag() == null) {
                    txtApplyMoneyTip.setTag(txtApplyMoneyTip.getText());
                }
                txtApplyMoneyTip.setText((CharSequence) txtApplyMoneyTip.getTag());
                // An empty price, or one equal to 0 after trimming, shows the amount label with
                // the free text. For example " 0 " matches here, but "00" does not.
                if (ToolUtil.stringIsNull(map.get("price")) || map.get("price").trim().equals("0")) {
                    setTextView(R.id.txtApplyMoneyTip, "金额：", v);
                    setTextView(R.id.txtApplyMoney, "免费", v);
                }

                // All three status buttons are hidden first. Status 1 shows cancel, 2 shows the
                // in-negotiation button and 3 the completed button; any other status shows none.
                v.findViewById(R.id.btnCancel).setVisibility(View.GONE);
                v.findViewById(R.id.btnXieShangZhong).setVisibility(View.GONE);
                v.findViewById(R.id.btnComplete).setVisibility(View.GONE);

                // Show the action button that matches the complaint status
                if (map.get("status").equals("1")) {
                    v.findViewById(R.id.btnCancel).setVisibility(View.VISIBLE);
                }else if (map.get("status").equals("2")) {
                    v.findViewById(R.id.btnXieShangZhong).setVisibility(View.VISIBLE);

                }else if (map.get("status").equals("3")) {
                    v.findViewById(R.id.btnComplete).setVisibility(View.VISIBLE);
                }

                return v;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
        loadMoreView.init(refreshLayout);


    }



    /**
     * Copies every key of the tagged row into the intent as string extras, so the details screen
     * receives the whole row; request code 100 is not checked in onActivityResult.
     */
    public void toOrderInfo(View v) {
        Map<String, String> map = (Map<String, String>) v.getTag();
        Intent intent = new Intent(this, OrderComplainInfoActivity.class);
        for (String key : map.keySet()) {
            intent.putExtra(key, map.get(key));
        }
        startActivityForResult(intent,100);
    }

    public void cancelComplain(View v){
        try {
            selectMap = (Map<String, String>) v.getTag();

        } catch (Exception e) {
        }
        // Only a complaint with status 1 can be cancelled; any other status returns without
        // showing a dialog.
        if (selectMap.get("status") != null && selectMap.get("status").equals("1")) {

            showOrderDialog(R.drawable.icon_order_confirm_01, "确定要取消投诉吗？", "取消投诉", "继续投诉", new onDialogClick() {
                @Override
                public void onClick() {
                    // The cancel request sends the current user id and the row's ocId. On success
                    // the list is refreshed; otherwise the server message is shown.
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", getCurrentUserId());
                    map.put("ocId", selectMap.get("ocId"));

                    HttpUtil.doPost("apiOrder/orderCancelComplain", map, new OnHttpResultListener() {
                        @Override
                        public void onResult(ActionResult actionResult) {
                            if (actionResult.isSuccess()) {
                                showToast("已成功取消投诉");
                                loadMoreView.refresh();
                            }else {
                                showToast( actionResult.getMessage());
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying the details screen's success code reloads the list, whatever the
        // request code.
        if(resultCode ==OrderComplainInfoActivity.RESULT_CODE_SUCCESSS){
           loadMoreView.refresh();
        }
    }

    @Override
    public void notifyDataSet() {


        // Shows the list when there is at least one row, and the no-result view when dataList is
        // null or empty.
        if (dataList != null && dataList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
        }
    }

    /**
     * The page argument is zero-based: page 0 sends pageNum 1, page 1 sends pageNum 2, each with
     * PAGE_LIMIT as the page size.
     */
    @Override
    public List getData(int page) {
        try {
            Map<String, String> map = new HashMap<>();
            map.put("pageSize", SysConstant.PAGE_LIMIT);
            map.put("pageNum", "" + (page + 1));
            map.put("userId", getCurrentUserId());


            ActionResult result = HttpUtil.doPost("apiOrder/findOrderComplainList", map);

            // Only the first page request calls setDataCount, with a fixed large value.
            if (page == 0) {
                loadMoreView.setDataCount(999999);
            }

            if(result.getResultList() != null && result.getResultList().size() > 0){
                for (int i = 0; i< result.getResultList().size(); i++){
                    Map<String, String> tempMap = result.getResultList().get(i);
                    // statusStr is derived from the status and payStatus pair, and groupId mirrors
                    // orderHeaderId.
                    tempMap.put("statusStr", Order.getStatusName(tempMap.get("status"), tempMap.get("payStatus")));

                    tempMap.put("groupId", tempMap.get("orderHeaderId"));

                    // orderMoney must parse as a long. A missing or non-numeric value throws, the
                    // catch below logs it, and the whole page is returned as an empty list.
                    tempMap.put("groupMoney", "￥" + ToolUtil.getMoneyName(Long.parseLong(tempMap.get("orderMoney"))));
                }
            }

            // Returns the server's list as it is, which can be null when the result carries no
            // list.
            return result.getResultList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  new ArrayList();
    }
}
