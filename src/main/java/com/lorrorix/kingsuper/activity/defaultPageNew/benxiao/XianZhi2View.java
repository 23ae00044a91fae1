/*
 * Shows a pull-to-refresh, paged list of market entries requested with sfmType "2", with follow,
 * comment, share and detail actions on each row. onCreate inflates the layout and builds a
 * SimpleAdapter whose getView fills each row from a string map in dataList. It then hands the
 * list, adapter and dataList to a SmartLoadMoreView, which loads pages through getData. Row
 * actions change the row's shared map and call notifyDataSetChanged, so the redraw reads the new
 * values. The idleTypeId filter and the nearbyFlag param are sent with each request.
 */
package com.lorrorix.kingsuper.activity.defaultPageNew.benxiao;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.market.MarketImageContainer;
import com.lorrorix.kingsuper.activity.market.MarketInfoActivity;
import com.lorrorix.kingsuper.activity.market.MarketSearchActivity;
import com.lorrorix.kingsuper.activity.user.UserDefaultPageActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.ShareData;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.FavUtil;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.FolderTextView;
import com.lorrorix.kingsuper.view.MarketPingInputView;
import com.lorrorix.kingsuper.view.ShareView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.lorrorix.kingsuper.view.share.OnRefreshListListener;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.lorrorix.kingsuper.activity.market.AddMarketActivity;

public class XianZhi2View extends BaseView {

	private SmartRefreshLayout refreshLayout;

	public XianZhi2View(Context context) {
		super(context);
		// The cast requires the hosting Context to be a BaseActivity; any other Context throws
		// ClassCastException here and in the other constructors.
		baseActivity = (BaseActivity) context;
	}

	public XianZhi2View(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		baseActivity = (BaseActivity) context;
	}

	public XianZhi2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		baseActivity = (BaseActivity) context;
	}

	BaseActivity baseActivity;

	@Override
	public void onCreate() {
		super.onCreate();

		LayoutInflater.from(getContext()).inflate(R.layout.app_default_page_benxiao_xianzhi2_view, this);

		// Width given to each row's image grid is the screen width less 30dp; for example, 1080px
		// at density 3 gives 1080 - 90 = 990px.
		screenWidth = ToolUtil.getScreentWidth(baseActivity) - ToolUtil.dip2px(baseActivity, 30);

		listView = (CustListView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		// The listener reads loadMoreView at pull time, not now, so assigning that field further
		// down works as long as no pull arrives before init runs.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				loadMoreView.reload();
			}
		});

		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
		loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, 5);
		loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

		// SimpleAdapter binds only userNickName; every other widget in the row is filled by hand
		// in getView.
		adapter = new SimpleAdapter(baseActivity, dataList, R.layout.app_default_page_benxiao_xianzhi_view_list_render,
				new String[] {
						"userNickName" }, new int[]{ R.id.txtNickName }) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are recycled, so every listener and image below is set again on each call,
				// and each closure captures the map for this position rather than one the view
				// showed earlier.
				View view = super.getView(position, convertView, parent);

				final Map<String, String> item = dataList.get(position);

				// 设置头像
				ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
				imgHead.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						UserDefaultPageActivity.start(baseActivity, item.get("userId"));
					}
				});
				loaderUserHead.displayImage(item.get("userImg"), imgHead);
				// 目前先显示留言问买家
				setTextView(R.id.contentPing, ("留言问买家"), view);
				// 时间
				String timeStr = "";
				try {
					// If createTime is missing or not numeric, the parse throws and the time part
					// stays empty, leaving only the spaces and userJointData.
					timeStr += ToolUtil.timeToStr(Long.parseLong(item.get("createTime")));
				} catch (Exception ex) {
				}
				String userStr = timeStr + "   " + item.get("userJointData");

				// 显示其他数据
				setTextView(R.id.txtSchoolName, userStr, view);
				// The type badge is shown only when stName is non-empty; otherwise GONE removes it
				// from the layout.
				if (ToolUtil.stringNotNull(item.get("stName"))) {
					view.findViewById(R.id.txtType).setVisibility(View.VISIBLE);
					setTextView(R.id.txtType, item.get("stName"), view);
				} else {
					view.findViewById(R.id.txtType).setVisibility(View.GONE);
				}
				ImageView imgFav = (ImageView) view.findViewById(R.id.imgFav2);
				// Only the exact value "1" selects the followed icon; null, empty or any other
				// value shows the unfollowed one.
				if (ToolUtil.stringNotNull(item.get("isCollect")) && item.get("isCollect").equals("1")) {
					imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_03));
				} else {
					imgFav.setImageDrawable(getResources().getDrawable(R.drawable.icon_list_guanzhu_04));
				}

				// 初始化图片
				MarketImageContainer imageContainer = (MarketImageContainer) view.findViewById(R.id.imageContainer);
				imageContainer.refresh(loaderImage, item.get("imgs"), screenWidth);

				// 描述
				FolderTextView txtDesc = (FolderTextView) view.findViewById(R.id.txtDesc);
				txtDesc.setText(item.get("description"));
				txtDesc.setUnFoldText("[更多]");
				txtDesc.setFoldText("[收起]");
				txtDesc.setOnMoreClickListener(new FolderTextView.OnMoreClickListener() {
					@Override
					public void onMoreClick() {
						toDetail(item);
					}
				});

				txtDesc.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						toDetail(item);
					}
				});

				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						toDetail(item);
					}
				});

				// 留言问买卖
				view.findViewById(R.id.contentPing).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showPing(item);
					}
				});

				view.findViewById(R.id.contentPing2).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						showPing(item);
					}
				});

				// 收藏
				view.findViewById(R.id.contentCollect).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						FavUtil.doFav(baseActivity, item.get("sfmId"), item.get("isCollect"), "13", new FavUtil.OnResultListener() {
							@Override
							public void onResult(String result) {
								if (result.equals("success")) {
									// On "success" the flag is flipped in the row map and
									// collectCount moves with it, so "1" with count "5" becomes
									// "0" and "4". A non-numeric count becomes "" when unfollowing
									// and "1" when following.
									if ("1".equals(item.get("isCollect"))) {
										item.put("isCollect", "0");
										try {
											item.put("collectCount", "" + (Integer.parseInt(item.get("collectCount")) - 1));
										} catch (Exception ex) {
											item.put("collectCount", "");
										}
									} else {
										item.put("isCollect", "1");
										try {
											item.put("collectCount", "" + (Integer.parseInt(item.get("collectCount")) + 1));
										} catch (Exception ex) {
											item.put("collectCount", "1");
										}
									}
									// Redraws the rows from the changed maps, so the new icon and
									// count appear without a new request.
									adapter.notifyDataSetChanged();
								} else {
									showToast(result);
								}
							}
						});

					}
				});

				// 分享
				view.findViewById(R.id.contentShare).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						ShareData shareData = new ShareData();
						shareData.market = item;
						new ShareView(baseActivity, shareData, new OnRefreshListListener() {
							@Override
							public void onRefresh(String sfmId_) {
								// 刷新列表
								loadMoreView.refresh();
							}
						}).show();
					}
				});

				return view;
			}
		};

		loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
		// The empty-list placeholder is set only when nearbyFlag is absent or not "1", so the
		// nearby list gets none.
		if (params.get("nearbyFlag") == null || !params.get("nearbyFlag").equals("1")) {
			loadMoreView.setNoDataView(baseActivity.getLayoutInflater().inflate(R.layout.app_default_page_benxiao_list_no_data_view, null));
		}
		loadMoreView.init(refreshLayout);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful add from AddMarketActivity triggers a refresh. loadMoreView stays null
		// until onCreate runs, which the tab host does only when this tab is first shown.
		if (resultCode == AddMarketActivity.RESULT_CODE_ADD_SUCCESS) {
			if (loadMoreView != null) {
				loadMoreView.refresh();
			}
		}
	}

	private void showPing(Map<String, String> market_) {
		final Map<String, String> m = market_;
		// 显示评论输入
		MarketPingInputView inputView = new MarketPingInputView(baseActivity, null, market_.get("sfmId"), new MarketPingInputView.OnPingListener() {
			@Override
			public void onResult(String msg, Map<String, String> resultMap) {
				// A posted comment raises commentsCount by one, so "7" becomes "8"; a missing or
				// non-numeric count is left unchanged, but the list still redraws.
				try {
					m.put("commentsCount", "" + (Integer.parseInt(m.get("commentsCount")) + 1));
				} catch (Exception ex) {
				}
				adapter.notifyDataSetChanged();
			}
		});
		inputView.show();
	}

	private void toDetail(Map<String, String> item) {
		MarketInfoActivity.start(baseActivity, item);
	}

	CustListView listView;
	SmartLoadMoreView loadMoreView;

	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;

	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;

	int screenWidth = 0;

	/**
	 * Set by the parent XianZhiView's filter popup and sent as idleTypeId in each request; the
	 * "all" entry sets it to an empty id.
	 */
	public String idleTypeId = "";
	public String idleTypeName = "";

	@Override
	public void onRefresh() {
		super.onRefresh();
		// This is null until onCreate has run, so a refresh on a tab not yet created does nothing.
		if (loadMoreView != null) {
			loadMoreView.reload();
		}
	}

	@Override
	public List getData(int page_) {
		try {
			// 获取数据:
			Map<String, String> body = new HashMap<String, String>();
			body.put("pageSize", SysConstant.PAGE_LIMIT);
			// page_ is zero-based and the server page is one-based, so page_ 0 requests pageNum
			// "1" and page_ 2 requests "3".
			body.put("pageNum", "" + (page_ + 1));
			body.put("userId", getCurrentUserId());
			body.put("sfmType", "2");
			body.put("idleTypeId", idleTypeId);
			// 检查一下是否是nearbyFalg：1，如果是增加
			if (ToolUtil.stringNotNull(params.get("nearbyFlag"))) {
				body.put("nearbyFlag", params.get("nearbyFlag"));
			} else {
				body.put("nearbyFlag", "0");
			}

			// 如果是搜索页面：则放入查询
			if (baseActivity instanceof MarketSearchActivity) {
				body.put("description", ((MarketSearchActivity) (baseActivity)).txtSearch.getText().toString());
			}

			// This doPost overload returns the ActionResult directly, unlike the listener form
			// used in XianZhiView.
			ActionResult result = HttpUtil.doPost("apiFleaMarket/findList", body);
			if (page_ == 0) {
				loadMoreView.setDataCount(999999);
			}

			if (result.getResultList() != null && result.getResultList().size() > 0) {
				for (Map<String, String> data : result.getResultList()) {
				}
			}

			return result.getResultList();
		} catch (Exception ex) {
			// Any exception, whether from the request or from reading the search text, is logged
			// and becomes an empty list for that page.
			ex.printStackTrace();
		}
		return new ArrayList<Map<String, String>>();
	}
}
