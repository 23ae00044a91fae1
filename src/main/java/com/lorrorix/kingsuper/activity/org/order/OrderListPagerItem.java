/*
 * Builds one page of the user's order list: fetches orders from the server, groups them and
 * renders each one as a row whose sections and buttons depend on its status. getData turns each
 * server page into flat string-map rows, the format the adapter reads from dataList. Rows are
 * grouped by order header for unpaid orders and by order id otherwise, then ordered by shop within
 * each group. Flags set in getData (split, showOperate, showOrganName, groupMoney) drive what
 * getView shows. onCreate must run first because it creates loadMoreView, which getData and
 * onRefresh rely on.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OrderListPagerItem extends BaseView {
    /**
     * Cast from the constructor's context, so this view can only be built inside an
     * OrderListActivity; any other context throws ClassCastException.
     */
    OrderListActivity baseActivity;
    CustListView listView;
    /**
     * Row list shared by the adapter and loadMoreView; each row is a server order map extended
     * with the computed keys from getData.
     */
    List<Map<String,String>>dataList=new ArrayList<>();
    UserInfo userInfo;
    User user;
    /**
     * Loads avatars and organisation logos with the user_head_normal placeholder; it is the only
     * loader built with the third argument true.
     */
    AsyncLoader loaderUserHead=null;
    AsyncLoader loaderImage=null;
    AsyncLoader loaderVideo=null;
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;
    private SmartRefreshLayout refreshLayout;
    String preGroupId="";
    String preOrganName="";

    public OrderListPagerItem(Context context) {
        super(context);
        baseActivity=(OrderListActivity)context;
    }
    @Override
    public void onCreate() {
        super.onCreate();
        View view= LayoutInflater.from(getContext()).inflate(R.layout.org_order_list_pager_item,this);
        userInfo=getCurrentUserInfo();
        user=getCurrentUser();
        listView=view.findViewById(R.id.listView);
        refreshLayout=view.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh goes through the same reload path as onRefresh.
                loadMoreView.reload();
            }
        });
        loaderUserHead=new AsyncLoader(baseActivity,R.drawable.user_head_normal,true);
        loaderImage=new AsyncLoader(baseActivity,R.drawable.default_image_01,false);
        loaderVideo=new AsyncLoader(baseActivity,R.drawable.bg_video3,false);
        // SimpleAdapter binds only organName, productTitle and groupMoney directly; groupMoney is
        // set only on a group's last row, so other rows keep whatever the layout shows for an
        // absent key.
        adapter=new SimpleAdapter(baseActivity,dataList, R.layout.org_order_list_pager_item_list_render,new String[]{"organName","productTitle","groupMoney"},new int[]{R.id.txtOrgName,R.id.txtProductTitle,R.id.txtGroupMoney}){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view1= super.getView(position, convertView, parent);
                Map<String,String>item=dataList.get(position);
                // Convert views are recycled, so every optional section is reset to hidden before
                // the row's own state is applied; a section skipped here would keep the visibility
                // of a previous row.
                view1.findViewById(R.id.contentOrg).setVisibility(View.GONE);
                view1.findViewById(R.id.contentProductActivity).setVisibility(GONE);
                view1.findViewById(R.id.txtBeginTime).setVisibility(GONE);
                view1.findViewById(R.id.contentProductActivity).setTag(item);
                view1.findViewById(R.id.contentOrg).setTag(item);
                view1.findViewById(R.id.contentTitle).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A header with only spRealName opens the sport user's shop; one with only
                        // organName opens the organisation page; if both or neither are set,
                        // nothing happens.
                        if (ToolUtil.stringIsNull(item.get("organName"))&&ToolUtil.stringNotNull(item.get("spRealName"))) {
                            OrgSportUserShopInfoActivity.start(baseActivity,item.get("sportUserId"));
                        }else if (ToolUtil.stringIsNull(item.get("spRealName"))&&ToolUtil.stringNotNull(item.get("organName"))) {
                            OrganInfoActivity.start(baseActivity,item.get("organId"));
                        }
                    }
                });

                // productType "2" shows the begin time and the organisation block; any other type
                // shows the personal product block when only spRealName is set, and the
                // organisation block otherwise.
                if (item.get("productType")!=null&&item.get("productType").equals("2")) {
                    view1.findViewById(R.id.txtBeginTime).setVisibility(VISIBLE);
                    setTextView(R.id.txtBeginTime,ToolUtil.getTime("yyyy-MM-dd HH:mm",item.get("beginTime"))+"开始",view1);
                    view1.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                }else {
                    if (ToolUtil.stringIsNull(item.get("organName"))&&ToolUtil.stringNotNull(item.get("spRealName"))) {
                        setTextView(R.id.txtOrgName,item.get("spRealName") ,view1);
                        setTextView(R.id.txtBuyCount2,"×"+item.get("buyCount") ,view1);
                        setTextView(R.id.txtGoodsName2,item.get("productTitle") ,view1);
                        setTextView(R.id.txtServiceTime,ToolUtil.getTimeNameByS(item.get("productServiceTime"))+"/次" ,view1);
                        setTextView(R.id.txtDescription,item.get("productDescription") ,view1);
                        setTextView(R.id.txtPrice2,"￥"+ToolUtil.getMoneyName(item.get("productPrice")) ,view1);
                        view1.findViewById(R.id.contentProductActivity).setVisibility(View.VISIBLE);
                    }else {
                        view1.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
                    }
                }

                // The status text stays hidden unless the row starts a group (see split below).
                TextView txtStatus=view1.findViewById(R.id.txtStatus);
                txtStatus.setVisibility(GONE);
                txtStatus.setText(item.get("statusStr"));
                view1.findViewById(R.id.btnTuiKuan).setVisibility(GONE);
                view1.findViewById(R.id.btnTouSu).setVisibility(GONE);
                view1.findViewById(R.id.btnFuKuan).setVisibility(GONE);
                view1.findViewById(R.id.btnFuKuan2).setVisibility(GONE);
                view1.findViewById(R.id.btnQueRen).setVisibility(GONE);
                view1.findViewById(R.id.btnPingJia).setVisibility(GONE);
                view1.findViewById(R.id.btnXieRiJi).setVisibility(GONE);
                view1.findViewById(R.id.btnChaKanPingJia).setVisibility(GONE);
                view1.findViewById(R.id.imgNaoZhong).setVisibility(GONE);
                // Status picks the action buttons: 0 pay plus alarm icon, 1 pay balance plus
                // refund, 2 complain plus confirm, 3 review, 4 view review plus diary, and 5 view
                // review only when payStatus is "1"; any other value shows none. Each shown button
                // is tagged with the row map so a click can reach its order data.
                if (item.get("status").equals("0")) {
                    view1.findViewById(R.id.btnFuKuan).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnFuKuan).setTag(item);
                    view1.findViewById(R.id.imgNaoZhong).setVisibility(VISIBLE);
                } else if (item.get("status").equals("1")) {
                    view1.findViewById(R.id.btnFuKuan2).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnFuKuan2).setTag(item);
                    view1.findViewById(R.id.btnTuiKuan).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnTuiKuan).setTag(item);
                } else if (item.get("status").equals("2")) {
                    view1.findViewById(R.id.btnTouSu).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnTouSu).setTag(item);
                    view1.findViewById(R.id.btnQueRen).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnQueRen).setTag(item);
                } else if (item.get("status").equals("3")) {
                    view1.findViewById(R.id.btnPingJia).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnPingJia).setTag(item);
                }else if (item.get("status").equals("4")) {
                    view1.findViewById(R.id.btnChaKanPingJia).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnChaKanPingJia).setTag(item);
                    view1.findViewById(R.id.btnXieRiJi).setVisibility(VISIBLE);
                    view1.findViewById(R.id.btnXieRiJi).setTag(item);
                }else if (item.get("status").equals("5")) {
                    if (item.get("payStatus").equals("1")) {
                        view1.findViewById(R.id.btnChaKanPingJia).setVisibility(VISIBLE);
                        view1.findViewById(R.id.btnChaKanPingJia).setTag(item);
                    }
                }
                view1.findViewById(R.id.split).setVisibility(View.GONE);
                // split is set only on a group's first row; the divider is still suppressed at
                // position 0 so the list does not start with a separator.
                if (ToolUtil.stringNotNull(item.get("split"))&&item.get("split").equals("true")) {
                    if (position!=0) {
                        view1.findViewById(R.id.split).setVisibility(View.VISIBLE);
                    }
                    txtStatus.setVisibility(VISIBLE);
                }
                view1.findViewById(R.id.contentOperate).setVisibility(GONE);
                // showOperate is set only on a group's last row, so the operation bar with the
                // group total appears once per group.
                if (ToolUtil.stringNotNull(item.get("showOperate"))&&item.get("showOperate").equals("true")) {
                    view1.findViewById(R.id.contentOperate).setVisibility(VISIBLE);
                }

                view1.findViewById(R.id.contentOrgName).setVisibility(GONE);
                ///////////////////如果上一个组织名称与当前组织名称不同，则显示组织图标及名称
                if (ToolUtil.stringNotNull(item.get("showOrganName"))&&item.get("showOrganName").equals("true")) {
                    view1.findViewById(R.id.contentOrgName).setVisibility(VISIBLE);
                }
                ImageView imgOrgLogo=view1.findViewById(R.id.imgOrgLogo);
                // A sport user's image takes priority; rows without one fall back to the
                // organisation logo.
                if (ToolUtil.stringNotNull(item.get("spUserImg"))) {
                    loaderUserHead.displayImage(item.get("spUserImg"),imgOrgLogo);
                }else {
                    //////////////////如果是机构
                    loaderUserHead.displayImage(item.get("organLogo"),imgOrgLogo);
                }
                ImageView imgProductLogo=view1.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage(item.get("productLogo"),imgProductLogo);
                setTextView(R.id.txtBuyCount,"×"+item.get("buyCount") ,view1);
                // Remaining payment time; for status "1" this text is replaced below by the
                // validity end time.
                setTextView(R.id.txtLestTime,"剩余付款时间："+ToolUtil.getTimeName(item.get("timeOutPayLest")),view1);
                try {
                    Long.parseLong(item.get("productApplyPrice"));
                }catch (Exception e){}
                // Free orders (money empty or "0") hide the refund button even if the status
                // branch above showed it, so this block must stay after that switch. For a paid
                // row, buyType "0" shows the deposit, e.g. productApplyPrice 5000 × buyCount 2 =
                // getMoneyName(10000); otherwise it shows productPrice × buyCount. Long times int
                // is computed in long.
                if (ToolUtil.stringIsNull(item.get("money"))||item.get("money").trim().equals("0")) {
                    setTextView(R.id.txtApplyMoneyTip,"金额：",view1);
                    setTextView(R.id.txtApplyMoney,"免费" ,view1);
                    view1.findViewById(R.id.btnTuiKuan).setVisibility(GONE);
                }else if (item.get("buyType").equals("0")){
                    setTextView(R.id.txtApplyMoneyTip,"预约金：",view1);
                    setTextView(R.id.txtApplyMoney,"￥"+ToolUtil.getMoneyName(Long.parseLong(item.get("productApplyPrice"))*Integer.parseInt(item.get("buyCount")))  ,view1);
                }else {
                    setTextView(R.id.txtApplyMoneyTip,"全额：",view1);
                    setTextView(R.id.txtApplyMoney,"￥"+ToolUtil.getMoneyName(Long.parseLong(item.get("productPrice"))*Integer.parseInt(item.get("buyCount"))) ,view1);
                }



                // INVISIBLE rather than GONE keeps the row height stable; the pay block appears
                // only for status 0 and 1.
                view1.findViewById(R.id.contentPayMoney).setVisibility(View.INVISIBLE);
                if (item.get("status").equals("1")) {
                    // For status "1" the block is relabelled as the outstanding balance, and the
                    // time line shows applyEndTime instead of the remaining payment time.
                    setTextView(R.id.txtGroupMoneyTip,"待付尾款：",view1);
                    view1.findViewById(R.id.contentPayMoney).setVisibility(View.VISIBLE);
                    setTextView(R.id.txtLestTime,"有效期至："+ToolUtil.getTime("yyyy-MM-dd HH:mm:ss",item.get("applyEndTime"))  ,view1);
                }else if (item.get("status").equals("0")) {
                    view1.findViewById(R.id.contentPayMoney).setVisibility(View.VISIBLE);
                }

                return view1;
            }
        };
        loadMoreView=new SmartLoadMoreView(this,baseActivity,listView,adapter,dataList);
        loadMoreView.init(refreshLayout);
    }

    @Override
    public void onRefresh() {
        // Guards against a refresh request arriving before onCreate has created loadMoreView.
        if (loadMoreView!=null) {
            loadMoreView.reload();
        }
    }

    @Override
    public void notifyDataSet() {
        // Shows the list or the empty-result panel depending on whether any rows are loaded; a
        // null list counts as empty.
        if (dataList!=null&&dataList.size()>0) {
            listView.setVisibility(VISIBLE);
            findViewById(R.id.contentNoResult).setVisibility(GONE);
        }else {
            listView.setVisibility(GONE);
            findViewById(R.id.contentNoResult).setVisibility(VISIBLE);
        }
    }

    @Override
    public List getData(int pageNum) {
        try {
            preGroupId="";
            preOrganName="";
            Map<String,String>post=new HashMap<>();
            post.put("pageSize",SysConstant.PAGE_LIMIT);
            post.put("pageNum",(pageNum+1)+"");
            post.put("status",params.get("status"));
            post.put("payStatus",params.get("payStatus"));
            post.put("userId",this.getCurrentUserId());
            ActionResult ar= HttpUtil.doPost("apiOrder/getOrderStatusListByUserId",post);
            if (pageNum==0) {
                loadMoreView.setDataCount(999999);//设定数据总数
            }
            // LinkedHashMap keeps groups in the order their first row arrived from the server.
            Map<String,List<Map<String,String>>>groupMap=new LinkedHashMap<>();
            if (ar.getResultList()!=null&&ar.getResultList().size()>0) {
                for (int i = 0; i < ar.getResultList().size(); i++) {
                    Map<String,String> item=ar.getResultList().get(i);
                    item.put("statusStr",Order.getStatusName(item.get("status"),item.get("payStatus")));
                    // Status "0" rows sharing an orderHeaderId form one group; every other row is
                    // grouped by its own orderId, so it stands alone unless the server repeats an
                    // orderId.
                    if (item.get("status").equals("0")) {
                        item.put("groupId",item.get("orderHeaderId"));
                    }else {
                        item.put("groupId",item.get("orderId"));
                    }
                    List<Map<String,String>> list=groupMap.get(item.get("groupId"));
                    if (list==null) {
                        list=new ArrayList<>();
                        list.add(item);
                        groupMap.put(item.get("groupId"),list);
                    } else {
                        list.add(item);
                    }
                }
                Set<String>groupIdSet=groupMap.keySet();
                for (String groupId:groupIdSet) {
                    List<Map<String,String>>groupItem=groupMap.get(groupId);
                    // Reorders the group by shop; see createTempList.
                    groupItem=createTempList(groupItem);
                    String preOrgName="";
                    // showOrganName is true whenever shopName differs from the previous row in the
                    // group; e.g. shops A, A, B give true, false, true, so each shop header is
                    // drawn once per run.
                    for (int i = 0; i < groupItem.size(); i++) {
                        Map<String,String> item=groupItem.get(i);
                        if (item.get("shopName").equals(preOrgName)) {
                            item.put("showOrganName","false");
                        }else {
                            item.put("showOrganName","true");
                        }
                        preOrgName=item.get("shopName");
                    }
                    // In a one-row group, that row gets both split and showOperate, so it shows
                    // the status text, the operation bar and the total.
                    groupItem.get(0).put("split","true");
                    groupItem.get(groupItem.size()-1).put("showOperate","true");
                    groupItem.get(groupItem.size()-1).put("groupMoney","￥"+ToolUtil.getMoneyName(sumGroupMoney(groupItem)));
                    // A lone status "1" row shows its balance: e.g. price 30000, applyPrice 5000,
                    // buyCount 2 gives (30000−5000)×2 = 50000.
                    if (groupItem.size()==1) {
                        Map<String,String> tempItem=groupItem.get(0);
                        if (tempItem.get("status").equals("1")) {
                            long gm=(Long.parseLong(tempItem.get("price"))-Long.parseLong(tempItem.get("applyPrice")))*Integer.parseInt(tempItem.get("buyCount"));
                            tempItem.put("groupMoney","￥"+ToolUtil.getMoneyName(gm));
                        }
                    }
                    // Replacing the value of an existing key does not change LinkedHashMap
                    // iteration order, so the groups keep their server order.
                    groupMap.put(groupId,groupItem);
                }
            }
            List<Map<String,String>> tempDataList=new ArrayList<>();

            // Groups are emitted in the order the server first returned them.
            for (String groupId:groupMap.keySet()) {
                tempDataList.addAll(groupMap.get(groupId));
            }
            return tempDataList;
        }catch (Exception e){
            e.printStackTrace();
        }
        return new ArrayList<Map<String,String>>();
    }
    /**
     * Fills shopName from organName, falling back to spRealName, and shopId from organId, falling
     * back to sportUserId when organId is empty or "0". It then gathers rows by shopId in order of
     * first appearance, so shops X, Y, X become X, X, Y. The input maps are modified in place, and
     * getData later reads shopName from them.
     */
    private List<Map<String,String>> createTempList(List<Map<String,String>> dataList){
        List<Map<String,String>> tempDataList=new ArrayList<>();
        //////////////////////////////分组整理
        Map<String,List<Map<String,String>> >tempMap=new LinkedHashMap<String,List<Map<String, String>>>();
        for (int j = 0; j < dataList.size(); j++) {
            Map<String,String> item=dataList.get(j);
            item.put("shopName",item.get("organName"));
            if (ToolUtil.stringIsNull(item.get("shopName"))) {
                item.put("shopName",item.get("spRealName"));
            }
            item.put("shopId",item.get("organId"));
            if (ToolUtil.stringIsNull(item.get("shopId"))||item.get("shopId").equals("0")) {
                item.put("shopId",item.get("sportUserId"));
            }
            List<Map<String,String>> list=tempMap.get(item.get("shopId"));
            if (list==null) {
                list=new ArrayList<>();
                tempMap.put(item.get("shopId"),list);
            }
            list.add(item);
        }
        for (String key:tempMap.keySet()) {
            tempDataList.addAll(tempMap.get(key));
        }
        return  tempDataList;
    }

    /**
     * Status "0" rows add the amount due now: applyPrice×buyCount for buyType "0", else
     * price×buyCount. Every other status adds the balance (price−applyPrice)×buyCount. E.g. a
     * status "0" deposit row with applyPrice 2000 and buyCount 3 plus a full-price row with price
     * 1500 and buyCount 2 sum to 6000+3000 = 9000.
     */
    private long sumGroupMoney(List<Map<String,String>> groupItem){
        long groupMoney=0;
        for (int i = 0; i < groupItem.size(); i++) {
            Map<String,String>itemMap=groupItem.get(i);
            if (itemMap.get("status").equals("0")) {
                if (itemMap.get("buyType").equals("0")) {
                    groupMoney+=Long.parseLong(itemMap.get("applyPrice"))*Integer.parseInt(itemMap.get("buyCount"));
                }else {
                    groupMoney+=Long.parseLong(itemMap.get("price"))*Integer.parseInt(itemMap.get("buyCount"));
                }
            }else {
                groupMoney+=(Long.parseLong(itemMap.get("price"))-Long.parseLong(itemMap.get("applyPrice")))*Integer.parseInt(itemMap.get("buyCount"));
            }
        }
        return groupMoney;
    }

}
