/*
 * Shows the details of one order header, which may cover several order rows, and offers the
 * actions its state allows. onCreate posts two requests: one for the hotline and working hours,
 * and one for the header's order rows. When the rows arrive, initOrder regroups them by shop and
 * builds one item view per row. It adds up prices, deposits, payments and refunds, then switches
 * the bottom bar and buttons on the status of the last row. The action handlers use state from
 * that pass (lastOrder, map, orderHeaderId, orderId). Any successful change ends the screen with
 * RESULT_CODE_SUCCESS so the caller can reload.
 */
package com.lorrorix.kingsuper.activity.org.order;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.daybook.DayBookManagerActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderComplainActivity;
import com.lorrorix.kingsuper.activity.org.order.repay.OrderRepayApplyActivity;
import com.lorrorix.kingsuper.model.Order;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.daybook.diary.DiaryAddActivity;

/**
 * Screen for one order header; its click handlers are public methods taking a View, so the layout
 * can bind them by name.
 */
public class OrderInfoActivity extends BaseActivity {
	LinearLayout contentList;
	/**
	 * orderId starts from the intent and is filled from the first row if empty; orderHeaderId is
	 * overwritten by each row in initOrder.
	 */
	String orderId,orderHeaderId;
	/**
	 * loaderHead draws shop or provider avatars and loaderImage draws product logos, each with its
	 * own placeholder drawable.
	 */
	AsyncLoader loaderHead,loaderImage;
	/**
	 * Last row processed by initOrder; toPay, toPingInfo, toWriteDiary, complainOrder and
	 * submitRepay read it, so they need initOrder to have run on a non-empty list.
	 */
	Order lastOrder = null;
	int dp10;
	String stHotPhone,workTime;
	/**
	 * Holds the server's row list at first, then the regrouped list from createTempList; toPay
	 * serializes the regrouped one.
	 */
	List<Map<String,String>> orderList;
	/**
	 * Left pointing at the last row after initOrder; complainOrder and cancelComplain read
	 * complainStatus and ocId from it.
	 */
	Map<String,String> map = null;
	/**
	 * Result code sent back to the caller after any successful cancel, confirm, complaint
	 * withdrawal or child-screen success.
	 */
	public final static int RESULT_CODE_SUCCESS = 333234112;
	View orderView,bottomView;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.org_order_info);
		dp10 = ToolUtil.dip2px(this,10.0F);
		getIntentData();
		loaderHead = new AsyncLoader(this,R.drawable.user_head_normal,true);
		loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);
		contentList = (LinearLayout)findViewById(R.id.contentList);
		orderHeaderId = getIntent().getStringExtra("orderHeaderId");
		orderId = getIntent().getStringExtra("orderId");

		// Only the order-list request sends these ids; the settings request is posted without
		// parameters.
		Map<String,String> param = new HashMap<String, String>();
		param.put("orderHeaderId",orderHeaderId);
		param.put("orderId",orderId);
		//apiSet/findSet
		HttpUtil.doPost("apiSet/findSet", new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					// Missing or unreadable hotline settings are ignored, so the two text views
					// keep their layout defaults.
					try{
						stHotPhone = result.getMapList().get("stHotPhone");
						workTime = result.getMapList().get("workTime");
						setTextView(R.id.txtStHotPhone,stHotPhone);
						setTextView(R.id.txtWorkTime,workTime);
					}catch (Exception e){

					}

				}else{
					showToast(result.getMessage());
				}
			}
		});
		HttpUtil.doPost("apiOrder/getOrderListByOrderHeaderId", param, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess()){
					// initOrder fills every dynamic view, so it runs only on success; on failure
					// the bottom bar stays hidden.
					orderList = result.getResultList();
					initOrder();
				}else{
					showToast(result.getMessage());
				}
			}
		});
		// Starts from an empty list and a hidden bottom bar; initOrder shows the bar again once
		// rows have loaded.
		contentList.removeAllViews();
		findViewById(R.id.contentApplyCode).setVisibility(View.GONE);
		orderView = findViewById(R.id.orderView);
		bottomView = findViewById(R.id.bottomView);
		bottomView.setVisibility(View.GONE);
	}
	/**
	 * Rebuilds the item list from orderList and fills the summary and bottom bar. Each action
	 * container starts hidden here, so the status branch at the end only has to show what applies.
	 */
	private void initOrder(){
		bottomView.setVisibility(View.VISIBLE);
		findViewById(R.id.contentLeft).setVisibility(View.INVISIBLE);
		findViewById(R.id.contentPay).setVisibility(View.GONE);
		findViewById(R.id.contentConfirm).setVisibility(View.GONE);
		findViewById(R.id.contentPing).setVisibility(View.GONE);
		findViewById(R.id.contentWriteDiary).setVisibility(View.GONE);
		contentList.removeAllViews();
		// Regrouping keeps rows of the same shop next to each other, which the lastShopId check in
		// the loop relies on.
		orderList = createTempList();
		int totalPrice = 0;//总价
		String lastShopId = "",status = "",payStatus = "";
		// Sums kept across rows: deposit or full amount due, amount paid, refund deduction and
		// refund amount.
		int applyMoneyTotal = 0,payMoneyTotal = 0,refundCutTotal = 0,refundMoneyTotal = 0;//预约金额,支付金额,退款折扣金额,退款金额
		View lastView = null;
		for(int i =0;i<orderList.size();i++){
			map = orderList.get(i);
			Order order = new Order(map);
			// Without an orderId from the intent, the first row's id is used for later confirm
			// calls.
			if(ToolUtil.stringIsNull(orderId)){
				orderId = order.getOrderId();
			}
			final View view = getLayoutInflater().inflate(R.layout.org_order_info_goods_item,null);
			// A row whose shopId differs from the previous row's starts a new shop section with a
			// header. Otherwise the row is joined to the previous one, and that row gets a bottom
			// white spacer.
			if(!lastShopId.equals(map.get("shopId"))){
				view.findViewById(R.id.split).setVisibility(View.VISIBLE);
				view.findViewById(R.id.splitLine).setVisibility(View.GONE);
				view.findViewById(R.id.splitWhite).setVisibility(View.GONE);
				view.findViewById(R.id.contentShop).setVisibility(View.VISIBLE);
				view.findViewById(R.id.contentShop).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
			}else{
				if(lastView!=null) {
					lastView.findViewById(R.id.splitBottomWhite).setVisibility(View.VISIBLE);
				}
				view.findViewById(R.id.split).setVisibility(View.GONE);
				view.findViewById(R.id.splitLine).setVisibility(View.VISIBLE);
				view.findViewById(R.id.splitWhite).setVisibility(View.VISIBLE);
				view.findViewById(R.id.contentShop).setVisibility(View.GONE);
			}
			lastShopId = map.get("shopId");
			view.findViewById(R.id.contentOrg).setVisibility(View.GONE);
			view.findViewById(R.id.contentProductActivity).setVisibility(View.GONE);
			// Only rows with status "1" show their apply code and its expiry time inside the item
			// view.
			if(order.getStatus().equals("1")) {
				view.findViewById(R.id.contentApplyCode).setVisibility(View.VISIBLE);
				setTextView(R.id.txtApplyCode,order.getApplyCode(),view);
				setTextView(R.id.txtLestTime, "有效期至：" + ToolUtil.getTime("yyyy-MM-dd HH:mm", map.get("applyEndTime")), view);
			}else{
				view.findViewById(R.id.contentApplyCode).setVisibility(View.GONE);
			}
			ImageView imgHead = (ImageView)view.findViewById(R.id.imgHead);
			setTextView(R.id.txtOrgName,map.get("organName"),view);
			// Product type "2" shows the extra address, or a fixed online-broadcast label when the
			// address is empty, plus the start time and the organisation header.
			if(order.getProductType().equals("2")){
				TextView view1 = (TextView)view.findViewById(R.id.txtProductActivityDesc);
				view1.setVisibility(View.VISIBLE);
				String desc = "";
				if(ToolUtil.stringNotNull(map.get("extAddress"))){
					desc+=map.get("extAddress");
				}else{
					desc += "线上直播";
				}
				view1.setText(desc);
				view.findViewById(R.id.txtBeginTime).setVisibility(View.VISIBLE);
				setTextView(R.id.txtBeginTime,ToolUtil.getTime("yyyy-MM-dd HH:mm",map.get("beginTime"))+"开始",view);
				view.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
				loaderHead.displayImage(map.get("organLogo"),imgHead);
			}else if(ToolUtil.stringIsNull(map.get("organName"))&&ToolUtil.stringNotNull(map.get("spRealName"))){
				setTextView(R.id.txtOrgName,map.get("spRealName"),view);
				setTextView(R.id.txtBuyCount2,"×"+map.get("buyCount"),view);
				setTextView(R.id.txtGoodsName2,map.get("productTitle"),view);
				setTextView(R.id.txtServiceTime,ToolUtil.getTimeNameByS(map.get("productServiceTime"))+"/次",view);
				setTextView(R.id.txtDescription,map.get("productDescription"),view);
				setTextView(R.id.txtPrice2,"￥"+ToolUtil.getMoneyName(map.get("productPrice")),view);

				view.findViewById(R.id.contentProductActivity).setVisibility(View.VISIBLE);
				loaderHead.displayImage(map.get("spUserImg"),imgHead);

				setTextView(R.id.txtOrgName,map.get("spRealName"),view);
			}else{
				view.findViewById(R.id.contentOrg).setVisibility(View.VISIBLE);
				loaderHead.displayImage(map.get("organLogo"),imgHead);
			}
			refundMoneyTotal +=order.getRefundMoney();
			refundCutTotal +=order.getRefundCutPayment();

			ImageView imgLogo = (ImageView)view.findViewById(R.id.imgLogo);

			loaderImage.displayImage(order.getProductLogo(),imgLogo);
			// Free rows show a free label and add nothing to applyMoneyTotal, though their price
			// still goes into totalPrice.
			if(order.getMoney()<=0){
				setTextView(R.id.txtApplyMoneyTip,"金额：",view);
				setTextView(R.id.txtApplyMoney,"免费",view);
			}else{
				// buyType "0" charges a deposit per unit and any other value charges the full
				// price. For example, price 100, deposit 20 and count 2 give a row deposit of 40
				// under "0" and 200 otherwise.
				if(map.get("buyType").equals("0")){//预约
					setTextView(R.id.txtApplyMoneyTip,"预约金：",view);
					setTextView(R.id.txtApplyMoney,"￥"+ ToolUtil.getMoneyName(Long.parseLong(map.get("productApplyPrice"))*Integer.parseInt(map.get("buyCount"))),view);
					applyMoneyTotal += (order.getApplyPrice().intValue()*order.getBuyCount());
				}else{
					setTextView(R.id.txtApplyMoneyTip,"全额：",view);
					setTextView(R.id.txtApplyMoney,"￥"+ ToolUtil.getMoneyName(Long.parseLong(map.get("productPrice"))*Integer.parseInt(map.get("buyCount"))),view);
					applyMoneyTotal += (order.getProductPrice().intValue()*order.getBuyCount());
				}
			}
			payMoneyTotal += order.getPayMoney();

			setTextView(R.id.txtBuyCount,"×"+map.get("buyCount"),view);

			setTextView(R.id.txtLinkUserPhone,order.getLinkPhone(),view);
			setTextView(R.id.txtLinkUserName,order.getLinkName(),view);

			setTextView(R.id.txtProductTitle,order.getProductTitle(),view);

			contentList.addView(view);
			// totalPrice always counts the full price times the count, whatever the buyType, so
			// totalPrice minus applyMoneyTotal is what is left after deposits.
			totalPrice += (order.getProductPrice().intValue()*order.getBuyCount());

			// These header fields are overwritten on every pass, so the last row's values are the
			// ones shown and used by the handlers.
			orderHeaderId = order.getOrderHeaderId();

			setTextView(R.id.txtOrderNo, order.getOrderHeaderNo(), orderView);
			setTextView(R.id.txtStatus, Order.getStatusName(order.getStatus(), order.getPayStatus()));
			setTextView(R.id.txtCreateTime,ToolUtil.getTime("yyyy-MM-dd HH:mm:ss",order.getCreateTime()),orderView);
			lastView = view;
			status = order.getStatus();
			lastOrder = order;
			payStatus = order.getPayStatus();

		}
		// The total goes into both the summary view and the bottom bar.
		setTextView(R.id.txtTotalMoney,"￥"+ToolUtil.getMoneyName((long)totalPrice),orderView);
		setTextView(R.id.txtTotalMoney2,"￥"+ToolUtil.getMoneyName((long)totalPrice),bottomView);
		// All branches key on the last row's status. With an empty list, status stays empty, so no
		// branch runs and the bar shows zero totals.
		if(status.equals("0")){
			findViewById(R.id.contentLeft).setVisibility(View.VISIBLE);
			findViewById(R.id.contentPay).setVisibility(View.VISIBLE);
			findViewById(R.id.contentYiFu).setVisibility(View.GONE);
			setTextView(R.id.txtApplyMoney,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),orderView);
			setTextView(R.id.txtApplyMoney2,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),bottomView);
			setTextView(R.id.txtApplyMoneyTip,"待付预约金：",bottomView);
			// Remaining balance once deposits are paid. Continuing the example, two such deposit
			// rows give 200 minus 40, which is 160. When every row was bought at full price this
			// is 0, so the label becomes a plain payment label and the remaining-balance block is
			// hidden.
			int lestMoney = totalPrice-applyMoneyTotal;
			setTextView(R.id.txtLestMoney, "￥"+ToolUtil.getMoneyName((long)lestMoney),orderView);
			setTextView(R.id.txtLestMoney2, "￥"+ToolUtil.getMoneyName((long)lestMoney),bottomView);
			if(lestMoney<=0){
				setTextView(R.id.txtApplyMoneyTip,"待付款：",bottomView);
				findViewById(R.id.contentLestMoney2).setVisibility(View.GONE);
			}
			findViewById(R.id.btnCancelOrder).setVisibility(View.VISIBLE);

		}else if(status.equals("1")){
			findViewById(R.id.contentLeft).setVisibility(View.VISIBLE);
			findViewById(R.id.contentPay).setVisibility(View.VISIBLE);
			findViewById(R.id.btnTuiKuan).setVisibility(View.VISIBLE);
			findViewById(R.id.contentLestMoney).setVisibility(View.GONE);
			findViewById(R.id.contentLestMoney2).setVisibility(View.GONE);
			setTextView(R.id.txtApplyMoneyTip, "待付尾款：", bottomView);
			setTextView(R.id.txtYiFuMoney, "￥" + ToolUtil.getMoneyName(payMoneyTotal));

			setTextView(R.id.txtApplyMoney,"￥"+ ToolUtil.getMoneyName((long)(totalPrice-applyMoneyTotal)),orderView);
			setTextView(R.id.txtApplyMoney2, "￥" + ToolUtil.getMoneyName((long)(totalPrice-applyMoneyTotal)), bottomView);
		}else if(status.equals("2")){

			findViewById(R.id.contentLeft).setVisibility(View.GONE);
			findViewById(R.id.btnTuiKuan).setVisibility(View.VISIBLE);
			findViewById(R.id.btnComplainOrder).setVisibility(View.VISIBLE);
			if(map.get("complainStatus")!=null&&map.get("complainStatus").equals("1")){
				setTextView(R.id.txtComplain,"取消投诉");
			}else if(map.get("complainStatus")!=null&&map.get("complainStatus").equals("2")){
				setTextView(R.id.txtComplain,"协商中");
			}else if(map.get("complainStatus")!=null&&map.get("complainStatus").equals("3")){
				setTextView(R.id.txtComplain,"已完成");
			}else{
				setTextView(R.id.txtComplain,"投诉");
			}
			// Gives the confirm block weight 1 with zero width, so it shares the bar's width with
			// its siblings.
			findViewById(R.id.contentConfirm).setLayoutParams(new LinearLayout.LayoutParams(0,LinearLayout.LayoutParams.MATCH_PARENT,1f));
			setTextView(R.id.txtYiFuMoney, "￥" + ToolUtil.getMoneyName(payMoneyTotal));
			findViewById(R.id.contentConfirm).setVisibility(View.VISIBLE);
			findViewById(R.id.contentDaiFu).setVisibility(View.GONE);
			findViewById(R.id.contentYiFu).setVisibility(View.VISIBLE);
			findViewById(R.id.contentLestMoney).setVisibility(View.GONE);
		}else if(status.equals("3")){
			findViewById(R.id.contentPing).setVisibility(View.VISIBLE);
			setTextView(R.id.txtYiFuMoney, "￥" + ToolUtil.getMoneyName(payMoneyTotal));
			setTextView(R.id.txtApplyMoney,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),orderView);
			setTextView(R.id.txtApplyMoney2,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),bottomView);
		}else if(status.equals("4")){
			findViewById(R.id.contentWriteDiary).setVisibility(View.VISIBLE);
			setTextView(R.id.txtYiFuMoney, "￥" + ToolUtil.getMoneyName(payMoneyTotal));
			setTextView(R.id.txtApplyMoney,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),orderView);
			setTextView(R.id.txtApplyMoney2,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),bottomView);
		}else if(status.equals("6")) {
			findViewById(R.id.contentRefund).setVisibility(View.VISIBLE);
			setTextView(R.id.txtRefundCutMoney,"￥"+ToolUtil.getMoneyName(refundCutTotal), orderView);
			setTextView(R.id.txtRefundMoney, "￥" + ToolUtil.getMoneyName(refundMoneyTotal), orderView);
			setTextView(R.id.txtYiFuMoney, "￥" + ToolUtil.getMoneyName(payMoneyTotal));
			findViewById(R.id.contentDaiFu).setVisibility(View.GONE);
			findViewById(R.id.contentLestMoney).setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		}else if(status.equals("7")) {
			setTextView(R.id.txtYiFuMoney, "￥" + ToolUtil.getMoneyName(payMoneyTotal));
			findViewById(R.id.contentRefund).setVisibility(View.VISIBLE);
			setTextView(R.id.txtRefundCutMoney,"￥"+ToolUtil.getMoneyName(refundCutTotal), orderView);
			setTextView(R.id.txtRefundMoney, "￥" + ToolUtil.getMoneyName(refundMoneyTotal), orderView);
			findViewById(R.id.contentDaiFu).setVisibility(View.GONE);
			findViewById(R.id.contentLestMoney).setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		}else if(status.equals("5")){
			// For status "5", refund figures appear only when payStatus is "4"; the bottom bar is
			// hidden either way.
			if(payStatus.equals("4")){
				findViewById(R.id.contentRefund).setVisibility(View.VISIBLE);
				setTextView(R.id.txtRefundCutMoney,"￥"+ToolUtil.getMoneyName(refundCutTotal), orderView);
				setTextView(R.id.txtRefundMoney, "￥" + ToolUtil.getMoneyName(refundMoneyTotal), orderView);
			}
			setTextView(R.id.txtYiFuMoney, "￥" + ToolUtil.getMoneyName(payMoneyTotal));
			setTextView(R.id.txtApplyMoney,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),orderView);
			setTextView(R.id.txtApplyMoney2,"￥"+ToolUtil.getMoneyName((long)applyMoneyTotal),bottomView);
			findViewById(R.id.contentDaiFu).setVisibility(View.GONE);
			findViewById(R.id.contentLestMoney).setVisibility(View.GONE);
			bottomView.setVisibility(View.GONE);
		}
	}
	/**
	 * Groups rows by shopId and adds "shopName" and "shopId" keys to each row map in place.
	 * shopName comes from organName, falling back to sportUserName. shopId comes from organId,
	 * falling back to sportUserId when organId is empty or "0". Groups come out in HashMap key
	 * order, so rows of a shop stay together, but the shop order can differ from the server's. For
	 * example, shops A, B, A may become A, A, B or B, A, A.
	 */
	private List<Map<String,String>> createTempList(){
		Map<String,List<Map<String,String>>> mapGroups = new HashMap<String,List<Map<String,String>>>();
		for(int i = 0;i<orderList.size();i++){
			Map<String,String> temp = orderList.get(i);
			temp.put("shopName",temp.get("organName"));
			if(ToolUtil.stringIsNull(temp.get("shopName"))){
				temp.put("shopName",temp.get("sportUserName"));
			}
			temp.put("shopId",temp.get("organId"));
			if(ToolUtil.stringIsNull(temp.get("shopId"))||temp.get("shopId").equals("0")){
				temp.put("shopId",temp.get("sportUserId"));
			}
			List<Map<String,String>> tempList = mapGroups.get(temp.get("shopId"));
			if(tempList==null){
				tempList = new ArrayList<Map<String,String>>();
				mapGroups.put(temp.get("shopId"),tempList);
			}
			tempList.add(temp);
		}
		List<Map<String,String>> result = new ArrayList<Map<String,String>>();
		for(String key : mapGroups.keySet()){
			result.addAll(mapGroups.get(key));
		}
		return result;
	}
	/**
	 * Hands the regrouped rows as JSON, plus header id and number, to the pay screen. If
	 * serialization throws, the error is printed and no screen opens.
	 */
	public void toPay(View v){
		Intent intent = new Intent(this,OrgOrderPayActivity.class);
		try {
			intent.putExtra("data", ToolUtil.listToJson(orderList));
			intent.putExtra("orderHeaderId",orderHeaderId);
			intent.putExtra("orderHeaderNo", lastOrder.getOrderHeaderNo());
			startActivityForResult(intent,100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Copies every field of the last row into the rating screen's extras.
	 */
	public void toPingInfo(View v){
		Map<String,String> map = lastOrder.toMap();
		Intent intent = new Intent(this,OrgOrderPingActivity.class);
		for(String key :map.keySet()){
			intent.putExtra(key,map.get(key));
		}
		startActivityForResult(intent,100);
	}
	/**
	 * Opens the day book with autoDiary set and the last row's fields as extras. A
	 * DiaryAddActivity success code coming back through onActivityResult closes this screen.
	 */
	public void toWriteDiary(View v){
		Map<String,String> map = lastOrder.toMap();
		Intent intent = new Intent(this,DayBookManagerActivity.class);
		intent.putExtra("autoDiary",true);
		for(String key :map.keySet()){
			intent.putExtra(key,map.get(key));
		}
		startActivityForResult(intent,100);
	}

	/**
	 * After the dialog is accepted, reports the service as finished. On success the caller gets
	 * the sent ids and status "3" in the result intent, so it can update without reloading.
	 */
	public void confirmOrder(View v){
		showOrderDialog(R.drawable.icon_order_confirm_02, "确认已完成服务？", "确认完成", "稍后确认", new onDialogClick() {
			@Override
			public void onClick() {
				// Final so the response listener can copy the same ids into the result intent.
				final Map<String,String> params = new HashMap<String, String>();
				params.put("orderHeaderId",orderHeaderId);
				params.put("orderId",orderId);
				params.put("userId", getCurrentUserId());

				HttpUtil.doPost("apiOrder/orderFinishService", params, new OnHttpResultListener("正在确认，请稍后..."){
					@Override
					public void onResult(ActionResult result) {
						if(result.isSuccess()){
							showToast("已完成服务");
							Intent returnIntent = new Intent();
							for(String key :params.keySet()){
								returnIntent.putExtra(key,params.get(key));
							}
							returnIntent.putExtra("status","3");
							setResult(OrderInfoActivity.RESULT_CODE_SUCCESS,returnIntent);
							finish();
						}else{
							showToast(result.getMessage());
						}
					}
				});
			}
		});
	}
	/**
	 * Cancels the whole header by orderHeaderId and user only, with no orderId, then closes with
	 * RESULT_CODE_SUCCESS.
	 */
	public void cancelOrder(View v){

		showOrderDialog(R.drawable.icon_order_confirm_01, "商品很抢手哦，确定要取消订单吗？", "坚持取消", "我再想想", new onDialogClick() {
			@Override
			public void onClick() {
				Map<String,String> param = new HashMap<String, String>();
				param.put("orderHeaderId",orderHeaderId);
				param.put("userId", getCurrentUserId());
				HttpUtil.doPost("apiOrder/cancelOrder", param, new OnHttpResultListener() {
					@Override
					public void onResult(ActionResult result) {
						if(result.isSuccess()){
							showToast("订单已取消");
							setResult(RESULT_CODE_SUCCESS);
							finish();
						}else{
							showToast(result.getMessage());
						}
					}
				});
			}
		});
	}
	/**
	 * Withdraws the complaint whose ocId is on the last row map.
	 */
	public void cancelComplain(View v){
		showOrderDialog(R.drawable.icon_order_confirm_01, "确定要取消投诉吗？", "取消投诉", "继续投诉", new onDialogClick() {
			@Override
			public void onClick() {
				Map<String,String> params = new HashMap<String, String>();
				params.put("userId", getCurrentUserId());
				params.put("ocId", map.get("ocId"));
				HttpUtil.doPost("apiOrder/orderCancelComplain", params, new OnHttpResultListener() {
					@Override
					public void onResult(ActionResult result) {
						if(result.isSuccess()){
							showToast("已成功取消投诉");
							setResult(RESULT_CODE_SUCCESS);
							finish();
						}else{
							showToast(result.getMessage());
						}
					}
				});
			}
		});
	}
	/**
	 * Routes by the last row's complainStatus. "1" asks to withdraw, "2" and "3" do nothing, and
	 * any other value opens the complaint form with the last row's fields. That form is opened
	 * without a result, so this screen is not closed by it.
	 */
	public void complainOrder(View v){
		if(map.get("complainStatus")!=null&&map.get("complainStatus").equals("1")){
			cancelComplain(null);
		}else if((map.get("complainStatus")!=null&&map.get("complainStatus").equals("2"))||(map.get("complainStatus")!=null&&map.get("complainStatus").equals("3"))){
			return;
		}else{
			Map<String,String> map = lastOrder.toMap();
			Intent intent = new Intent(this,OrderComplainActivity.class);
			for(String key :map.keySet()){
				intent.putExtra(key,map.get(key));
			}
			startActivity(intent);
		}
	}
	/**
	 * Opens the refund request for the last row; RESULT_CODE_APPLY_OK coming back closes this
	 * screen.
	 */
	public void submitRepay(View v){
		Intent intent = new Intent(this,OrderRepayApplyActivity.class);
		intent.putExtra("orderHeaderId",lastOrder.getOrderHeaderId());
		intent.putExtra("orderId",lastOrder.getOrderId());
		startActivityForResult(intent, 100);
	}
	public void copyOrderNo(View v){
		// Copies the order number text currently shown in the summary view.
		ToolUtil.copy(this, getTextView(R.id.txtOrderNo).getText().toString());
		showToast("复制成功");
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode,resultCode,data);
		if(resultCode == OrderRepayApplyActivity.RESULT_CODE_APPLY_OK){
			setResult(RESULT_CODE_SUCCESS);
			finish();
		}else if(resultCode ==OrgOrderPayActivity.RESULT_CODE_PAY_SUCCESS){
			setResult(RESULT_CODE_SUCCESS);
			finish();
		}else if(resultCode ==OrgOrderPingActivity.RESULT_CODE_PING_SUCCESS){
			setResult(RESULT_CODE_SUCCESS);
			finish();
		}else if(resultCode ==DiaryAddActivity.RESULT_CODE_ADD_SUCCESS){
			setResult(RESULT_CODE_SUCCESS);
			finish();
		}

	}
}
