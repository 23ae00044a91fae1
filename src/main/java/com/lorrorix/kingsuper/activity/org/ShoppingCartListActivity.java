/*
 * Shows the user's shopping cart grouped by shop, with a paged grid of recommended products below
 * it. refresh posts the user id, replaces shoppingList with the server list, and initShoppingCart
 * reorders it by shop with createTempList. It then inflates one title row per shop, followed by
 * that shop's item rows, into contentList. Item rows are matched back to shoppingList by their
 * position among item rows, so shoppingList must stay in the same order as the rows on screen.
 * Checkbox and quantity changes call countSum to update the footer total; the delete, favourite
 * and settle actions read the checked rows through getSelectViewList.
 */
package com.lorrorix.kingsuper.activity.org;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderBatchConfirmActivity;
import com.lorrorix.kingsuper.activity.org.product.OrgGoodsInfoActivity;
import com.lorrorix.kingsuper.activity.org.productActivity.ProductActivityInfoActivity;
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgRecyclerAdapter;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.ProductActivity;
import com.lorrorix.kingsuper.model.ShoppingCart;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustCheckBox;
import com.lorrorix.kingsuper.view.CustCheckBox.OnCheckChangeListener;
import com.lorrorix.kingsuper.view.JiaJianView;
import com.lorrorix.kingsuper.view.JiaJianView.OnValueChangeListener;
import com.lorrorix.kingsuper.view.ShoppingCartView;
import com.lorrorix.kingsuper.view.ShoppingCartView.OnShoppingCartListener;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购物车
 * */
public class ShoppingCartListActivity extends BaseActivity{

	/**
	 * Adapter and grid for the recommendation list; it is filled from dataList through getData,
	 * separately from the cart rows.
	 */
	OrgRecyclerAdapter adapter;
	RecyclerView listView;
	SmartRecycleLoadMoreView loadMoreView;
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private SmartRefreshLayout refreshLayout;

	/**
	 * Cart entries in display order; position i matches the i-th item row in contentList, which is
	 * the rule ViewHolder.index relies on.
	 */
	List<Map<String, String>> shoppingList = new ArrayList<Map<String, String>>();
	
	/**
	 * Only loaderImage is used in the code shown, to load product logos.
	 */
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;
	
	int screenWidth = 0;
	int dp10 = 0;
	
	/**
	 * Holds the cart rows inflated by hand: a shop title row, then that shop's item rows, for each
	 * shop.
	 */
	LinearLayout contentList;
	
	/**
	 * Maps shopId to that shop's entries while rows are built; it is cleared on each refresh so
	 * one shop never gets two title rows across reloads.
	 */
	Map<String, List<Map<String, String>>> dataMap = new HashMap<String, List<Map<String, String>>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-result panel starts hidden and the cart list visible; initShoppingCart switches
		// them once the server list arrives.
		setContentView(R.layout.org_shopping_cart_list);
		
		contentList = (LinearLayout) findViewById(R.id.contentList);
		contentList.removeAllViews();
		findViewById(R.id.contentNoResult2).setVisibility(View.GONE);
		contentList.setVisibility(View.VISIBLE);
		
		screenWidth = ToolUtil.getScreentWidth(this);
		dp10 = ToolUtil.dip2px(this, 10);// 10dp的间隔
		
		listView = (RecyclerView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);

		loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal, true);
		loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
		loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);

		// The recommendations use a two-column vertical staggered grid whose adapter is bound to
		// dataList.
		listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		adapter = new OrgRecyclerAdapter(this, dataList);

		loadMoreView = new SmartRecycleLoadMoreView(this, listView, adapter,
				dataList);

		// Wires pull-to-refresh and paging for the recommendations; the cart itself is loaded by
		// the refresh() call below.
		loadMoreView.init(refreshLayout);

		refresh();
	}

	/**
	 * Reloads the cart. It also runs after a delete, a move to favourites or an edit in
	 * ShoppingCartView, so the rows are always rebuilt from server data.
	 */
	private void refresh() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", getCurrentUserId());

		HttpUtil.doPost("apiShoppingCart/getShoppingCartList", params,
				new OnHttpResultListener() {

					@Override
					public void onResult(ActionResult result) {
						if (result.isSuccess()) {
							shoppingList.clear();
							dataMap.clear();
							
							// The cleared list is replaced by the server result, and
							// initShoppingCart then regroups it.
							shoppingList = result.getResultList();
							initShoppingCart();
						} else {
							showToast(result.getMessage());
						}
					}
				});
	}

	/**
	 * Adds price times stepper value over the checked rows: productPrice for buyType "1" and
	 * applyPrice for buyType "0". For example, two checked rows, one full-price at 200 x 2 and one
	 * deposit row with applyPrice 50 x 3, give 550. Rows with any other buyType add nothing. A
	 * parse failure shows a toast and skips only that row. The footer counters show the number of
	 * checked rows.
	 */
	private double countSum() {
		List<ViewHolder> viewList = getSelectViewList();
		long money = 0;
		for (ViewHolder viewHolder : viewList) {
			// viewHolder.index counts item rows only, so it indexes shoppingList directly.
			Map<String, String> item = shoppingList.get(viewHolder.index);
			JiaJianView v = (JiaJianView) viewHolder.view.findViewById(R.id.txtValue);
			try {
				if(item.get("buyType").equals("1")) {// 全款
					money += Long.parseLong(item.get("productPrice")) * v.getValue();
				} else if(item.get("buyType").equals("0")) {// 预约金
					money += Long.parseLong(item.get("applyPrice")) * v.getValue();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				showToast("计算错误");
			}
		}
		setTextView(R.id.txtTotalMoney, "¥ " + ToolUtil.getMoneyName(money));
		if(viewList.size() > 0){
			setTextView(R.id.txtJieSuan, "结算(" + viewList.size() + ")");
			setTextView(R.id.txtDeleteBatch, "删除(" + viewList.size() + ")");
		} else {
			setTextView(R.id.txtDeleteBatch, "删除");
			setTextView(R.id.txtJieSuan, "结算");
		}
		return money;
	}

	/**
	 * Walks contentList and collects the checked item rows with their item position. Only children
	 * that contain a txtGoodsName view count as items and advance index; other children are
	 * skipped.
	 */
	private List<ViewHolder> getSelectViewList() {
		List<ViewHolder> viewList = new ArrayList<ViewHolder>();
		int index = 0;
		for (int i = 0; i < contentList.getChildCount(); i++) {
			if(contentList.getChildAt(i).findViewById(R.id.txtGoodsName) != null){
				if(((CustCheckBox)contentList.getChildAt(i).findViewById(R.id.checkbox)).isChecked()){
					viewList.add(new ViewHolder(contentList.getChildAt(i), index));
				}
				index ++;
			}
		}
		return viewList;
	}

	/**
	 * Reorders shoppingList so entries of one shop are next to each other, then rebuilds every
	 * row. Each row's listeners capture the row's own item map and view.
	 */
	private void initShoppingCart() {
		
		shoppingList = createTempList();
		
		contentList.removeAllViews();
		if (shoppingList != null && shoppingList.size() > 0) {

			findViewById(R.id.contentNoResult2).setVisibility(View.GONE);
			contentList.setVisibility(View.VISIBLE);
			
			View titleView = null;// 分栏目标题
			
			// 首先将数据分组
			for (int index = 0; index < shoppingList.size(); index++) {
				final Map<String, String> item = shoppingList.get(index);
				// shopId was set by createTempList from organId, or from sportUserId when organId
				// is empty or "0".
				List<Map<String, String>> tempList = dataMap.get(item.get("shopId"));
				final View titleViewTemp;
				LayoutInflater inflater;
				// The first entry seen for a shop creates that shop's title row. Because
				// createTempList keeps each shop's entries together, later entries of the shop
				// always follow this title.
				if(tempList == null){
					tempList = new ArrayList<Map<String,String>>();
					tempList.add(shoppingList.get(index));
					dataMap.put(item.get("shopId"), tempList);
					
					inflater = getLayoutInflater();  
					View view = inflater.inflate(R.layout.org_shopping_cart_title, null);
					titleViewTemp = view;
					titleView = view;
					
					CustCheckBox checkBox = (CustCheckBox) view.findViewById(R.id.checkbox);
					checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {
						
						@Override
						public void onChecked(boolean isChecked) {
							// The title's tag holds the list of its item rows (set further down),
							// so checking the title sets every item of that shop to the same
							// state.
							List<View> viewList = (List<View>) titleViewTemp.getTag();
							for (int i = 0; i < viewList.size(); i++) {
								((CustCheckBox) viewList.get(i).findViewById(R.id.checkbox)).setChecked(isChecked);
							}
							countSum();
						}
					});
					
					view.findViewById(R.id.txtOrgName).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Tapping the shop name opens the organisation page when the entry has
							// no sportUserId, and that user's shop page when it has one.
							if(!ToolUtil.stringNotNull(item.get("sportUserId"))){
								OrganInfoActivity.start(ShoppingCartListActivity.this, item.get("organId"), item);
							} else {
								OrgSportUserShopInfoActivity.start(ShoppingCartListActivity.this, item.get("sportUserId"));
							}
						}
					});
					
					setTextView(R.id.txtOrgName, item.get("shopName"), view);
					contentList.addView(view);
				} else {
					tempList.add(shoppingList.get(index));
					titleViewTemp = null;
				}
				
				// 自定义布局
				inflater = getLayoutInflater();  
				View view = inflater.inflate(R.layout.org_shopping_cart_item, null);
				
				// 商品信息
				final ImageView logoView = (ImageView) view.findViewById(R.id.imgLogo);
				loaderImage.displayImage(item.get("productLogo"), logoView);
				
				JiaJianView jiaJianView = (JiaJianView) view.findViewById(R.id.txtValue);
				// The quantity cannot go below 1.
				jiaJianView.setMinValue(1);
				jiaJianView.setOnValueChangeListener(new OnValueChangeListener() {
					
					@Override
					public void onValueChange(int value, boolean byManual) {
						
						JiaJianView v = (JiaJianView) view.findViewById(R.id.txtValue);
						
						try {
							if(item.get("buyType").equals("1")) {// 全款
								long money = Long.parseLong(item.get("productPrice")) * v.getValue();
								setTextView(R.id.txtMoney, "￥" + ToolUtil.getMoneyName(money), view);
							} else if(item.get("buyType").equals("0")) {// 预约金
								long yuYueMoney = Long.parseLong(item.get("applyPrice")) * v.getValue();
								long money = Long.parseLong(item.get("productPrice")) * v.getValue();
								setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(yuYueMoney), view);
								setTextView(R.id.txtLestMoney, "￥" + ToolUtil.getMoneyName(money - yuYueMoney), view);
							}
							countSum();

							if(byManual) {
								Map<String, String> params = new HashMap<String, String>();
								params.put("buyCount", value + "");
								params.put("productId", item.get("productId"));
								params.put("createUserId", getCurrentUserId());
								params.put("linkName", item.get("linkName"));
								params.put("linkPhone", item.get("linkPhone"));
								// Sending shoppingCartId together with the new buyCount makes
								// addShoppingCart update this existing cart entry with the count.
								params.put("shoppingCartId", item.get("shoppingCartId"));

								HttpUtil.doPost("apiShoppingCart/addShoppingCart", params, new OnHttpResultListener() {

									@Override
									public void onResult(ActionResult result) {
										if(! result.isSuccess()){
											showToast(result.getMessage());
										}
									}
								});
							}
						} catch (Exception ex) {
							ex.printStackTrace();
							showToast("计算错误");
						}
					}
				});
				
				// Both price blocks are hidden first, so a buyType other than "1" or "0" shows
				// neither.
				view.findViewById(R.id.contentQuanKuan).setVisibility(View.GONE);
				view.findViewById(R.id.contentYuYueJin).setVisibility(View.GONE);
				if(item.get("buyType").equals("1")) {// 全款
					view.findViewById(R.id.contentQuanKuan).setVisibility(View.VISIBLE);
				} else if(item.get("buyType").equals("0")) {// 预约金
					view.findViewById(R.id.contentYuYueJin).setVisibility(View.VISIBLE);
				}

				// Parses the values in the server data. The price lines start from the saved
				// buyCount, and the listener above recomputes them later.
				int buyCount = Integer.parseInt(item.get("buyCount"));
				long price = Long.parseLong(item.get("productPrice"));
				long applyPrice = Long.parseLong(item.get("applyPrice"));
				jiaJianView.setValue(buyCount);
				long totalPrice = buyCount * price;
				setTextView(R.id.txtMoney, "￥" + ToolUtil.getMoneyName(totalPrice), view);
				setTextView(R.id.txtApplyMoney, "￥" + ToolUtil.getMoneyName(buyCount * applyPrice), view);
				setTextView(R.id.txtLestMoney, "￥" + ToolUtil.getMoneyName(buyCount * (price - applyPrice)), view);
				setTextView(R.id.txtGoodsName, item.get("productName"), view);
				setTextView(R.id.txtGoodsName2, item.get("productName"), view);
				setTextView(R.id.txtOrgName, item.get("organName"), view);
				setTextView(R.id.txtDescription, item.get("description"), view);
				setTextView(R.id.txtLinkUser, "联系人：" + item.get("linkName") + "(" + item.get("linkPhone") + ")", view);
				setTextView(R.id.txtLinkUser2, "联系人：" + item.get("linkName") + "(" + item.get("linkPhone") + ")", view);
				setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(item.get("productPrice")), view);
				setTextView(R.id.txtPrice2, "￥" + ToolUtil.getMoneyName(item.get("productPrice")), view);
				setTextView(R.id.txtServiceTime, ToolUtil.getTimeNameByS(item.get("productServiceTime")) + "/次", view);
				
				// The contact labels and both edit icons all open the same edit dialog for this
				// entry.
				view.findViewById(R.id.txtLinkUser2).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showUpdate(item);
					}
				});
				view.findViewById(R.id.txtLinkUser).setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showUpdate(item);
					}
				});
				view.findViewById(R.id.imgEdit2).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showUpdate(item);
					}
				});
				view.findViewById(R.id.imgEdit).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showUpdate(item);
					}
				});

				view.findViewById(R.id.contentProduct).setVisibility(View.GONE);
				view.findViewById(R.id.contentProductActivity).setVisibility(View.GONE);
				if(item.get("productType").equals("1")) {// 商品
					view.findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
					// For a sport-user product the logo is hidden, and the organisation line shows
					// the service time instead.
					if(ToolUtil.stringNotNull(item.get("sportUserId"))){// 体育人
						logoView.setVisibility(View.GONE);
						setTextView(R.id.txtOrgName, "服务时间：" + ToolUtil.getTimeNameByS(item.get("serviceTime")) + "/次", view);
						view.findViewById(R.id.contentProduct).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								OrgSportUserShopInfoActivity.start(ShoppingCartListActivity.this, item.get("sportUserId"));
							}
						});
					} else {// 普通商品
						view.findViewById(R.id.contentProduct).setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								OrgGoodsInfoActivity.start(ShoppingCartListActivity.this, item.get("productId"), item);
							}
						});
					}
				} else if(item.get("productType").equals("2")) {// 活动
					// For productType "2" the organisation line shows the start time, formatted as
					// yyyy-MM-dd HH:mm.
					setTextView(R.id.txtOrgName, ToolUtil.getTime("yyyy-MM-dd HH:mm", item.get("beginTime")) + "开始", view);
					view.findViewById(R.id.contentProduct).setVisibility(View.VISIBLE);
					view.findViewById(R.id.contentProduct).setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ProductActivityInfoActivity.start(ShoppingCartListActivity.this, item.get("productId"), item);
						}
					});
				}
				
				CustCheckBox checkBox = (CustCheckBox) view.findViewById(R.id.checkbox);
				checkBox.setOnCheckChangeListener(new OnCheckChangeListener() {
					
					@Override
					public void onChecked(boolean isChecked) {	
						boolean isFullChecked = true;
						// The row's tag is its shop title view; it is set below, before any tap
						// can reach this listener.
						View viewTag = (View) view.getTag();
						List<View> viewList = (List<View>) viewTag.getTag();
						for (int i = 0; i < viewList.size(); i++) {
							if(! ((CustCheckBox)viewList.get(i).findViewById(R.id.checkbox)).isChecked()){
								isFullChecked = false;
							}
						}
						((CustCheckBox)viewTag.findViewById(R.id.checkbox)).setChecked(isFullChecked);
						countSum();
					}
				});
				
				// titleView is the most recent title created, which is this entry's shop because
				// the entries are grouped. Its tag collects the shop's item rows and is created on
				// the first item.
				List<View> viewList = (List<View>) titleView.getTag();// 放到对应的标题下
				if(viewList != null){
					viewList.add(view);
				} else {
					viewList = new ArrayList<View>();
					viewList.add(view);
					titleView.setTag(viewList);
				}
				
				view.setTag(titleView);
				contentList.addView(view);
			}
			
			findViewById(R.id.contentButtom).setVisibility(View.VISIBLE);
			
		} else {
			// An empty or null list shows the no-result panel and hides the footer bar.
			findViewById(R.id.contentNoResult2).setVisibility(View.VISIBLE);
			contentList.setVisibility(View.GONE);
			
			findViewById(R.id.contentButtom).setVisibility(View.GONE);
		}

		((CustCheckBox) findViewById(R.id.checkBoxAll1)).setOnCheckChangeListener(new OnCheckChangeListener() {

			@Override
			public void onChecked(boolean isChecked) {
				for (int i = 0; i < contentList.getChildCount(); i++) {
					((CustCheckBox)contentList.getChildAt(i).findViewById(R.id.checkbox)).setChecked(isChecked);;
				}
				countSum();
			}
		});
		
		((CustCheckBox) findViewById(R.id.checkBoxAll2)).setOnCheckChangeListener(new OnCheckChangeListener() {

			@Override
			public void onChecked(boolean isChecked) {
				for (int i = 0; i < contentList.getChildCount(); i++) {
					((CustCheckBox)contentList.getChildAt(i).findViewById(R.id.checkbox)).setChecked(isChecked);;
				}
				countSum();
			}
		});
		
	}
	
	/**
	 * Opens ShoppingCartView for an activity entry ("2") or a product entry ("1"), built from the
	 * entry map with logo, title and price. After any result the whole cart reloads. Other
	 * productType values do nothing.
	 */
	private void showUpdate(final Map<String, String> item){
		if(item.get("productType").equals("2")) {// 活动
			ProductActivity activityInfo = new ProductActivity(item);
			activityInfo.setLogo(item.get("productLogo"));
			activityInfo.setTitle(item.get("productName"));
			activityInfo.setPrice(Long.parseLong(item.get("productPrice")));
			
			ShoppingCartView shoppingCartView = new ShoppingCartView(this, activityInfo, new OnShoppingCartListener() {
				
				@Override
				public void onResult(ShoppingCart shoppingCart) {
					refresh();
				}
			});
			shoppingCartView.show();
		} else if(item.get("productType").equals("1")) {// 商品
			Product goodsInfo = new Product(item);
			goodsInfo.setLogo(item.get("productLogo"));
			goodsInfo.setTitle(item.get("productName"));
			goodsInfo.setPrice(Long.parseLong(item.get("productPrice")));

			ShoppingCartView shoppingCartView = new ShoppingCartView(this, goodsInfo, new OnShoppingCartListener() {
				
				@Override
				public void onResult(ShoppingCart shoppingCart) {
					refresh();
				}
			});
			shoppingCartView.show();
		}
	}

	/**
	 * 按店铺归并购物车数据
	 * */
	private List<Map<String, String>> createTempList() {

		// A local map, separate from the dataMap field, used only to bucket entries by shopId.
		Map<String, List<Map<String, String>>> dataMap = new HashMap<String, List<Map<String, String>>>();

		for (int i = 0; i < shoppingList.size(); i++) {
			Map<String, String> item = shoppingList.get(i);
			// shopName falls back to sportUserName when organName is empty.
			item.put("shopName", item.get("organName"));
			if(ToolUtil.stringIsNull(item.get("shopName"))){
				item.put("shopName", item.get("sportUserName"));
			}
			item.put("shopId", item.get("organId"));
			if(ToolUtil.stringIsNull(item.get("shopId")) || item.get("shopId").equals("0")){
				item.put("shopId", item.get("sportUserId"));
			}
			List<Map<String, String>> tempList = dataMap.get(item.get("shopId"));
			if(tempList == null){
				tempList = new ArrayList<Map<String,String>>();
				dataMap.put(item.get("shopId"), tempList);
			}
			tempList.add(item);
		}

		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// Groups are appended in HashMap key order, so shop order on screen is not the server
		// order. Entries inside a shop keep their server order.
		for (String key : dataMap.keySet()) {
			list.addAll(dataMap.get(key));
		}

		return list;
	}

	/**
	 * Joins the cartIds of the checked rows with commas, cutting off the trailing comma. For
	 * example, ids 4 and 9 give "4,9". A refresh follows a successful move. The empty check above
	 * makes sure at least one id exists before the cut.
	 */
	public void doMoveToFav(View v) {
		final List<ViewHolder> viewList = getSelectViewList();
		if (viewList == null || viewList.size() <= 0) {
			showToast("请选择要移入收藏夹的商品");
			return;
		}

		String ids = "";
		for (int i = 0; i < viewList.size(); i++) {
			ViewHolder viewHolder = viewList.get(i);
			Map<String, String> item = shoppingList.get(viewHolder.index);
			ids += item.get("shoppingCartId") + ",";
		}
		
		ids = ids.substring(0, ids.length() - 1);

		Map<String, String> params = new HashMap<String, String>();
		params.put("shoppingCartIds", ids);
		params.put("userId", getCurrentUserId());

		HttpUtil.doPost("apiShoppingCart/moveCollect", params,
				new OnHttpResultListener() {

					@Override
					public void onResult(ActionResult result) {
						if (result.isSuccess()) {
							showToast("已成功将商品移入收藏夹");
							refresh();
						} else {
							showToast(result.getMessage());
						}
					}
				});
	}

	public void doBatchSubmit(View v) {
		List<ViewHolder> viewList = getSelectViewList();
		if (viewList == null || viewList.size() <= 0) {
			showToast("请选择要结算的商品");
			return;
		}

		// Each selected entry's buyCount is replaced in place by the current stepper value, so the
		// order screen gets the quantity now shown, not the one from the server.
		List<Map<String, String>> _shoppingList = new ArrayList<Map<String, String>>();
		for (int i = 0; i < viewList.size(); i++) {
			ViewHolder viewHolder = viewList.get(i);
			JiaJianView jiaJianView = (JiaJianView) viewHolder.view.findViewById(R.id.txtValue);

			_shoppingList.add(shoppingList.get(viewHolder.index));
			_shoppingList.get(_shoppingList.size() - 1).put("buyCount", "" + jiaJianView.getValue());
		}

		try {
			Intent intent = new Intent(this, OrgOrderBatchConfirmActivity.class);
			intent.putExtra("data", ToolUtil.listToJson(_shoppingList));
			// Starts order confirmation with request code 100 and then finishes this screen; the
			// selected entries are passed as JSON under "data".
			startActivityForResult(intent, 100);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
			showToast("转换错误");
		}
	}
	
	public void doBatchDelete(View v) {
		final List<ViewHolder> viewList = getSelectViewList();
		if (viewList == null || viewList.size() <= 0) {
			showToast("请选择要删除的商品");
			return;
		}

		// The delete runs only after the user confirms the dialog. It sends the comma-joined
		// cartIds built the same way as in doMoveToFav, then reloads the cart on success.
		this.showDialog("提示", "确定要删除吗？", new onDialogClick() {
			
			@Override
			public void onClick() {
				String ids = "";
				for (int i = 0; i < viewList.size(); i++) {
					ViewHolder viewHolder = viewList.get(i);
					Map<String, String> item = shoppingList.get(viewHolder.index);
					ids += item.get("shoppingCartId") + ",";
				}
				
				ids = ids.substring(0, ids.length() - 1);

				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", getCurrentUserId());
				params.put("shoppingCartIds", ids);

				HttpUtil.doPost("apiShoppingCart/delShoppingCartByShoppingCartId",
						params, new OnHttpResultListener("正在删除购物车信息...") {

							@Override
							public void onResult(ActionResult result) {
								if (result.isSuccess()) {
									showToast("删除购物车成功");
									refresh();
								} else {
									showToast(result.getMessage());
								}
							}
						});
			}
		});

	}
	
	/**
	 * Management mode toggles the footer between the delete bar (button label "完成") and the settle
	 * bar (button label "管理").
	 */
	boolean isManager = false;
	public void showManager(View v){
		findViewById(R.id.contentDelete).setVisibility(View.GONE);
		findViewById(R.id.contentJieSuan).setVisibility(View.GONE);
		
		if(isManager){
			isManager = false;
			findViewById(R.id.contentJieSuan).setVisibility(View.VISIBLE);
			setTextView(R.id.btnManager, "管理");
		} else {
			isManager = true;
			findViewById(R.id.contentDelete).setVisibility(View.VISIBLE);
			setTextView(R.id.btnManager, "完成");
		}
	}

	
	/**
	 * 刷新后通知数据的变化
	 * */
	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		try{
			if (dataList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.contentNoResult).setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
			}
		}catch(Exception ex){
		
		}
	}

	@Override
	public List getData(int index) {
		try{
			Map<String, String> params = new HashMap<String, String>();
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			params.put("pageNum", (index + 1) + "");
			params.put("userId", getCurrentUserId());
			params.put("productCategorys", "");

			ActionResult result = HttpUtil.doPost("apiProduct/getShoppingCartRecommendProduct", params);

			if(index == 0){
				loadMoreView.setDataCount(999999);
			}
			if(result.getResultList() != null && result.getResultList().size() > 0){
				for (Map<String,String> item : result.getResultList()){
				}
			}

			return result.getResultList();
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return new ArrayList();
	}

	/**
	 * Pairs a checked item row with its position among item rows, which is also its index in
	 * shoppingList.
	 */
	class ViewHolder {
		public View view;
		public int index;

		public ViewHolder(View view, int index) {
			super();
			this.view = view;
			this.index = index;
		}
	}
}
