/*
 * Shows a paged, filterable list of organizations. A three-item condition bar opens place, sort
 * and filter panels. Each panel writes its choice into the public fields of this fragment and
 * calls onRefresh, which makes the SmartLoadMoreView reload. The load-more view holds this
 * fragment, the adapter and the shared dataList, and getData supplies one page by index. It builds
 * POST parameters from the placeholder's JSON, the paging values, the current user id and every
 * filter field that has a value. notifyDataSet switches between the list and the no-result panel
 * based on whether dataList has rows.
 */
package com.lorrorix.kingsuper.activity.org.applyPlan;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgConditionView;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.activity.org.view.condition.AreaConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.BarConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.MoreConditionView;
import com.lorrorix.kingsuper.activity.org.view.condition.OnConditionListener;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordListView;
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

public class OrgApplyPlan5Fragment extends BaseFragment {

	Activity baseActivity;
	OrgApplyPlan5Fragment home5Fragment;

	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	
	UserInfo userInfo;
	User user;
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;
	CoordListView listView;
	SmartLoadMoreView loadMoreView;
	
	PlaceHolder placeHolder;
	
	int screenWidth = 0;
	int dp10 = 0;

	SimpleAdapter adapter;
	private SmartRefreshLayout refreshLayout;
	
	public Map<String , String> country;
	public Map<String , String> province;
	public Map<String , String> city;
	
	public String smartSort = "";
	public String superviseType;
	public String goodAtId;
	public String minPrice;
	public String maxPrice;

	/**
	 * The placeholder is stored for getData, which merges its JSON params into every request; with
	 * a null placeholder, requests carry only paging, user and filter values.
	 */
	public static OrgApplyPlan5Fragment newInstance(PlaceHolder placeHolder) {
		OrgApplyPlan5Fragment newFragment = new OrgApplyPlan5Fragment();
		newFragment.placeHolder = placeHolder;
		return newFragment;
	}
	
	@Override
	protected void onCreate() {
		// The anonymous listeners below write filter fields and call onRefresh through this
		// reference.
		home5Fragment = this;
		baseActivity = getActivity();

		screenWidth = ToolUtil.getScreentWidth(baseActivity);
		dp10 = ToolUtil.dip2px(baseActivity, 10);
		
		this.setContentView(R.layout.org_home_5_view);
		

		// Final because the area listener later renames this bar's first item. getPopContent gets
		// the tapped index 0–2 and builds a new panel on each call; any other index returns null.
		final OrgConditionView conditionJiGou = (OrgConditionView) findViewById(R.id.conditionView);
		conditionJiGou.initBarItems(new String[]{"地点","智能排序", "筛选"});
		conditionJiGou.setOnConditionListener(new OnConditionListener() {
			@Override
			public View getPopContent(final int index) {
				if ( index == 0 ) {
					AreaConditionView areaConditionView = new AreaConditionView( getActivity() );
					areaConditionView.setOnAreaSelectListener(new AreaConditionView.OnAreaSelectListener() {
						@Override
						public void onSelect(Map<String, String> country, Map<String, String> province, Map<String, String> city) {
							home5Fragment.country = country;
							home5Fragment.province = province;
							home5Fragment.city = city;
							home5Fragment.onRefresh();
							
							String title = city.get("name");
							if ( ToolUtil.stringIsNull( city.get("id")) ) {
								title = "地点";
							}
							conditionJiGou.setMenuTitle(index, title);
						}
					});
					return areaConditionView;
				} else if ( index == 1 ) {
					// Entries map a server key to a label. The default entry has an empty key, so
					// choosing it sets smartSort to "" and getData then leaves smartSort out; keys
					// "1" to "6" are sent as they are.
					List<Map<String, String>> smartSortList = new ArrayList<Map<String, String>>();
					smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"", "智能排序"}));
					smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"1", "销量最多"}));
					smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"2", "案例最多"}));
					smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"3", "评分最高"}));
					smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"4", "离我最近"}));
					smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"5", "价格最高"}));
					smartSortList.add(ToolUtil.createMap(new String[]{"key", "value"}, new String[]{"6", "价格最低"}));
					
					BarConditionView view = new BarConditionView( getActivity() );
					view.initItems(smartSortList, "key", "value", "", new BarConditionView.OnItemSelectListener() {
						@Override
						public void onSelected(String key, int selectedPos) {
							home5Fragment.smartSort = key;
							home5Fragment.onRefresh();
						}
					});
					return view;
				} else if ( index == 2 ) {
					MoreConditionView moreConditionView = new MoreConditionView( getActivity() );
					
					moreConditionView.init( true, new MoreConditionView.OnMoreConditionListener() {
						@Override
						public void onConfirm(Double min, Double max, String mechanismStateId, String goodAtId) {
							
							// A negative bound keeps the earlier value: min -1 leaves minPrice
							// unchanged, while min 50.0 becomes "50.0" by string concatenation.
							// The state and good-at ids are overwritten on every confirm, even
							// with empty values.
							if (min >= 0) {
								home5Fragment.minPrice = "" + min;
							}
							if (max >= 0) {
								home5Fragment.maxPrice = "" + max;
							}
							
							home5Fragment.superviseType = mechanismStateId;
							home5Fragment.goodAtId = goodAtId;
							
							home5Fragment.onRefresh();
						}
					});
					
					return moreConditionView;
				}
				
				return null;
			}
		});
		
		
		
		userInfo = getCurrentUserInfo();
		user = getCurrentUser();
		
		findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);


		listView = (CoordListView) findViewById(R.id.listView);
		
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		//头部拉伸监听
		refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
			@Override
			public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
				if ( isDragging ) {
					refreshLayout.closeHeaderOrFooter();
				}
			}
		});
		//头部刷新监听
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				// Pull-to-refresh goes through the same reload as onRefresh, so both restart
				// paging the same way.
				loadMoreView.reload();
			}
		});

		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
		loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
		loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

		// The seven keys are bound in array order to the seven text views. getView adds the logo,
		// stars, distance and click handling, which plain key-to-text binding cannot do.
		adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_list_render_1, new String[]{"name", "valProfessional", "valService", "valPrice", "valResponse", "address", "commentsCount"}, new int[]{R.id.txtOrgName, R.id.txtValProfessional, R.id.txtValService, R.id.txtValPrice, R.id.txtValResponse, R.id.txtAddress, R.id.txtCommentsCount}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// The row map comes from the same dataList given to the adapter, so it matches the
				// texts bound by super.getView.
				final Map<String, String> map = dataList.get(position);

				ImageView imgLogo = (ImageView) v.findViewById(R.id.imgOrgLogo);
				// The logo URL is shown through the loader that uses user_head_normal as its
				// default image.
				loaderUserHead.displayImage(map.get("logo"), imgLogo);
				
				OrgStarView starView = ((OrgStarView) v.findViewById(R.id.starView));
				// valStar is parsed as a float; a missing or empty value shows no stars.
				String valStar = map.get("valStar");
				starView.setValue(valStar == null || valStar.trim().isEmpty() ? 0f : Float.parseFloat(valStar));
				
				((TextView) v.findViewById(R.id.txtDistance)).setText(ToolUtil.getDistance(map.get("distance")));
				
				// 点击查看机构详情
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the detail screen with the row's organId and the whole row map.
						OrganInfoActivity.start(getActivity() , map.get("organId"), map);
					}
				});
				return v;
			}
		};

		// The adapter must exist before this line, because the load-more view takes it together
		// with dataList. init then hooks paging into refreshLayout.
		loadMoreView = new SmartLoadMoreView(this, (BaseActivity) baseActivity, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);

	}

	@Override
	public void notifyDataSet() {
		// The cast assumes the host activity is a BaseActivity. Any exception in the visibility
		// switch is ignored, and the views keep their previous state.
		super.notifyDataSet();
		((BaseActivity) getActivity()).notifyDataSet();
		try {
			if (dataList.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.contentNoResult).setVisibility(View.GONE);
				
			} else {
				listView.setVisibility(View.GONE);
				findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
				
			}
		} catch (Exception ex) {
		}
	}
	
	@Override
	public void onRefresh() {
		loadMoreView.reload();
	}

	@Override
	public List getData(int pageIndex) {
		try {
			// When a placeholder exists, its JSON map replaces the empty map. Its keys are set
			// first, so any same-named key put below overwrites them.
			Map<String, String> params = new HashMap<String, String>();
			
			if ( placeHolder != null ) {
				params = ToolUtil.jsonToMap( placeHolder.getJsonParams());
			}
			
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			// pageIndex is zero-based and pageNum is one-based: index 0 is sent as "1".
			params.put("pageNum", "" + (pageIndex + 1) );
			params.put("userId", getCurrentUserId());
			
			// 《地址查询》
			if ( country != null ) {
				params.put("countryId", country.get("id"));
			}
			if ( province != null ) {
				params.put("provinceId", province.get("id"));
			}
			if ( city != null && city.get("id") != null && ! city.get("id").equals("0") ) {
				params.put("cityId", city.get("id"));
			}
			
			// 智能排序
			if ( ToolUtil.stringNotNull( smartSort ) ) {
				params.put("smartSort", smartSort + "");
			}
			if ( ToolUtil.stringNotNull( superviseType ) ) {
				params.put("superviseType", superviseType);
			}
			if ( ToolUtil.stringNotNull( goodAtId ) ) {
				params.put("goodAtId", goodAtId);
			}
			if ( ToolUtil.stringNotNull( minPrice ) ) {
				params.put("minPrice", minPrice);
			}
			if ( ToolUtil.stringNotNull( maxPrice ) ) {
				params.put("maxPrice", maxPrice);
			}
			
			// Blocks until the server answers, with the assembled params.
			ActionResult result = HttpUtil.doPost("apiOrgan/getOrganListByFilter", params);
			if ( result.getResultList() != null && result.getResultList().size() > 0 ) {
				for (Map<String, String> map : result.getResultList()) {
				}
			}
			// A non-empty first page sets the load-more view's count to 999999 and an empty one
			// sets it to 0; later pages leave the count unchanged.
			if ( pageIndex == 0 ) {
				// 重新加载.
				if ( result.getResultList() != null && result.getResultList().size() > 0 ) {
					loadMoreView.setDataCount(999999);
				} else {
					loadMoreView.setDataCount(0);
				}
			}
			
			// The list is returned as received and may be null. Any exception prints its stack
			// trace and yields an empty list, so a failed load looks like an empty page.
			return result.getResultList();
		} catch ( Exception ex ) {
			ex.printStackTrace();
			
			return new ArrayList();
		}
	}

}
