/*
 * Lists one user's products of productType 3 as a paged list, using an inline SimpleAdapter. Each
 * row has a shopping-cart button and a buy button. onCreate connects the refresh layout, the
 * adapter and a SmartLoadMoreView, all sharing one dataList, and getData supplies each page from
 * the server. notifyDataSet switches between the list and the empty-result view depending on
 * whether dataList has rows.
 */
package com.lorrorix.kingsuper.activity.org.sportUser.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.org.order.OrgOrderConfirmActivity;
import com.lorrorix.kingsuper.model.Product;
import com.lorrorix.kingsuper.model.ShoppingCart;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordListView;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.ShoppingCartView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SportUserShopFragment1 extends BaseVideoFragment {

	BaseActivity baseActivity;
	CoordListView listView;
	User user;
	UserInfo userInfo;
	String dataUserId;
	SimpleAdapter adapter;
	SmartLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;
	/**
	 * Starts as "1", and newInstance overwrites it with the value the caller passes.
	 */
	String type = "1";

	/**
	 * The adapter and loadMoreView both keep this exact list instance, so rows must be added or
	 * removed in place.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	Map<String, List<Map<String, String>>> pingList = new HashMap<String, List<Map<String, String>>>();
	AsyncLoader loaderUserHead = null;

	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;
	int screenWidth = 0;

	int dp10 = 0;

	/**
	 * The arguments are kept in plain fields, so a fragment made without this factory has no
	 * dataUserId.
	 */
	public static SportUserShopFragment1 newInstance(String dataUserId, String type) {
		SportUserShopFragment1 fragment = new SportUserShopFragment1();
		fragment.dataUserId = dataUserId;
		fragment.type = type;
		return fragment;

	}

	@Override
	protected void onCreate() {
		this.baseActivity = (BaseActivity) getActivity();
		screenWidth = ToolUtil.getScreentWidth(baseActivity);
		dp10 = ToolUtil.dip2px(baseActivity, 10);
		setContentView(R.layout.org_sport_user_shop_fragment2);
		// Sets the layout's description text to a placeholder string before any data loads.
		setTextView(R.id.txtDesc, "暂无服务内容");
		userInfo = getCurrentUserInfo();
		user = getCurrentUser();
		listView = (CoordListView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		// Pull-down refresh is turned off, and the listener below closes the header if it is
		// dragged anyway.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
			@Override
			public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset,
									   int headerHeight, int extendHeight) {
				// pull-down refresh is disabled, so close the header as soon as it is dragged
				if (isDragging) {
					refreshLayout.closeHeaderOrFooter();
				}
			}
		});
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadMoreView.reload();
			}
		});
		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
		loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
		loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
		// SimpleAdapter binds only "title" into txtTitle by itself, and getView fills in the other
		// fields from the same row map.
		adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_sport_user_shop_fragment1_item,
				new String[] { "title" }, new int[] { R.id.txtTitle }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View vi = super.getView(position, convertView, parent);
				// The row map is final so that the click handlers below can capture it.
				final Map<String, String> map = dataList.get(position);
				setTextView(R.id.txtServiceTime,
						ToolUtil.getTimeNameByS(map.get("serviceTime")) + "/" + map.get("stName"), vi);
				FolderTextView txtDesc = (FolderTextView) vi.findViewById(R.id.txtDesc);
				txtDesc.setText(map.get("description"));
				txtDesc.setUnFoldText("[更多]");
				txtDesc.setFoldText("[收起]");
				// Puts a currency sign in front of the formatted price.
				setTextView(R.id.txtPrice, "￥" + ToolUtil.getMoneyName(map.get("price")), vi);
				vi.findViewById(R.id.btnShoppingCut).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 设置购物车
						ShoppingCartView shoppingCartView = new ShoppingCartView(baseActivity, new Product(map),
								new ShoppingCartView.OnShoppingCartListener() {
									@Override
									public void onResult(ShoppingCart shoppingCart) {
									}
								});
						shoppingCartView.show();
					}
				});
				vi.findViewById(R.id.btnBuy).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), OrgOrderConfirmActivity.class);
						// Copies every key of the row as a String extra, so the confirm screen
						// gets the whole product record.
						for (String key : map.keySet())
							intent.putExtra(key, map.get(key));
						// Started through the host activity with request code 100, so the result
						// arrives in that activity and not in this fragment.
						baseActivity.startActivityForResult(intent, 100);
					}
				});
				return vi;
			}
		};
		loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		try {
			// Shows the list when rows exist and the no-result view otherwise, then notifies the
			// host activity. Any exception thrown here is ignored.
			if (dataList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.contentNoResult).setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.GONE);
				findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
			}
			baseActivity.notifyDataSet();
		} catch (Exception e) {
		}
	}

	@Override
	public void onRefresh() {
		loadMoreView.reload();
	}

	@Override
	public List getData(int page) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("pageSize", SysConstant.PAGE_LIMIT);
			// Pages start at 0 here and at 1 on the server, so page 0 is sent as "1".
			param.put("pageNum", (page + 1) + "");
			param.put("userId", getCurrentUserId());
			param.put("id", dataUserId);
			param.put("productType", "3");
			ActionResult result = HttpUtil.doPost("apiProduct/getProductList", param);
			// On the first page the count is set to 999999 whether or not the server returned
			// rows.
			if (page == 0) {
				loadMoreView.setDataCount(999999);
			}
			if (result.getResultList() != null && result.getResultList().size() > 0) {

				for (Map<String, String> map : result.getResultList()) {
				}
			}
			// Returns the server's list as it is, so it may be null or empty.
			return result.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This is reached only when the request or its handling throws.
		return new ArrayList();
	}
}
