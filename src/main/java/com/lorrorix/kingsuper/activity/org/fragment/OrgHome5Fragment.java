/*
 * Shows a paged, filterable list of organizations loaded from the apiOrgan/getOrganListByFilter
 * endpoint. onCreate builds a SimpleAdapter over dataList and gives it to a SmartLoadMoreView,
 * which fetches pages through getData. getData combines PlaceHolder JSON with the public filter
 * fields to form the POST parameters. notifyDataSet replaces the list with a no-result view when
 * dataList is empty.
 */
package com.lorrorix.kingsuper.activity.org.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.OrganInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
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

public class OrgHome5Fragment extends BaseFragment
{
	Activity           baseActivity;
	PlaceHolder        placeHolder;
	CoordListView      listView;
	SmartLoadMoreView  loadMoreView;
	SimpleAdapter 	   adapter;
	UserInfo           userInfo;
	User			   user;
	boolean showSelect = false;
	/**
	 * The adapter and the SmartLoadMoreView share this one list of rows, and notifyDataSet checks
	 * its size.
	 */
	List<Map<String, String>> dataList = new  ArrayList<Map<String, String>>();
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage    = null;
	AsyncLoader loaderVideo  = null;

	int screenWidth = 0;
	int dp10 = 0;

	/**
	 * These filters are set from outside and read when getData runs; each one is sent only when it
	 * is set.
	 */
	public String smartSort        = "";//排序值
	public Map<String, String> country;//国家
	public Map<String, String> province;//省
	public Map<String, String> city;//市
	public String superviseType;
	public String goodAtId;//产品类别
	public String minPrice;//最低价格
	public String maxPrice;//最高价格

	/**
	 * Only this factory sets showSelect to true and attaches the PlaceHolder whose JSON becomes
	 * the base request parameters.
	 */
	public static OrgHome5Fragment newInstance(PlaceHolder placeHolder)
	{
		OrgHome5Fragment fragment = new OrgHome5Fragment();
		fragment.showSelect = true;
		fragment.placeHolder = placeHolder;
		return fragment;
	}

	private SmartRefreshLayout refreshLayout;
	@Override
	protected void onCreate()
	{
		baseActivity = getActivity();
		screenWidth = ToolUtil.getScreentWidth(baseActivity);
		dp10 = ToolUtil.dip2px(baseActivity, 10.0F);
		
		// The layout must be set before the findViewById calls below.
		setContentView(R.layout.org_home_5_view);

		userInfo  = getCurrentUserInfo();
		user      = getCurrentUser();
		
		if(showSelect)
			findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);

		listView = (CoordListView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);

		// Refresh by pulling is disabled, and onHeaderMoving closes any header that is dragged
		// open.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener(){
			@Override
			public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int extendHeight) {
				if(isDragging)
					refreshLayout.closeHeaderOrFooter();
			}
		});
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				loadMoreView.reload();
			}
		});
		
		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
		loaderImage    = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
		loaderVideo    = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);

		// SimpleAdapter copies these seven text fields directly from the row map by key; getView
		// then adds the logo, the stars, the distance and the click handler.
		adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_list_render_1, new String[]{"name", "valProfessional", "valService", "valPrice", "valResponse", "address", "commentsCount"}, new int[]{R.id.txtOrgName, R.id.txtValProfessional, R.id.txtValService, R.id.txtValPrice, R.id.txtValResponse, R.id.txtAddress, R.id.txtCommentsCount})
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				final View view = super.getView(position, convertView, parent);
				
				final Map<String, String> item = dataList.get(position);
				ImageView imgOrgLogo = (ImageView)view.findViewById(R.id.imgOrgLogo);
				loaderUserHead.displayImage(item.get("logo"), imgOrgLogo);

				OrgStarView orgStarView = (OrgStarView)view.findViewById(R.id.starView);
				// A missing or non-numeric valStar shows no stars.
				float valStar = 0;
				try{
					valStar = Float.parseFloat(item.get("valStar"));
				}
				catch (Exception e){}
				orgStarView.setValue(valStar);

				// The raw distance value goes through ToolUtil.getDistance before it is displayed.
				setTextView(R.id.txtDistance, ToolUtil.getDistance(item.get("distance")), view);

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The whole row map is passed to OrganInfoActivity together with organId.
						OrganInfoActivity.start(baseActivity, item.get("organId"), item);
					}
				});

				return view;
			}
		};
		
		// This needs the finished adapter, listView and dataList, so it is created last; init
		// attaches it to refreshLayout.
		loadMoreView = new SmartLoadMoreView(this, (BaseActivity)baseActivity, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void  notifyDataSet()
	{
		super.notifyDataSet();
		((BaseActivity)getActivity()).notifyDataSet();

		try{
			// An empty list hides listView and shows contentNoResult; any exception while toggling
			// is swallowed.
			if(dataList.size() > 0)
			{
				listView.setVisibility(View.VISIBLE);
				findViewById(R.id.contentNoResult).setVisibility(View.GONE);
			}
			else
			{
				listView.setVisibility(View.GONE);
				findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e){}
	}

	@Override
	public void onRefresh()
	{
		// Does nothing until onCreate has created loadMoreView.
		if(loadMoreView != null)
			loadMoreView.reload();
	}

	@Override
	public List getData(int loadIndex)
	{
		try
		{	
			Map<String, String> params = new HashMap<String, String>();

			// The PlaceHolder JSON becomes the base map, and any key put below overrides a key of
			// the same name.
			if(placeHolder != null)
				params = ToolUtil.jsonToMap(placeHolder.getJsonParams());
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			// Page numbers start at one, so loadIndex 2 sends pageNum "3".
			params.put("pageNum", (loadIndex+1)+"");

			params.put("userId", getCurrentUserId());

			if(country != null)
				params.put("countryId", country.get("id"));
			if(province != null)
				params.put("provinceId", province.get("id"));
			// A city id of "0" is not sent, so only the country and province filters apply.
			if(city != null && city.get("id") != null && !city.get("id").equals("0"))
				params.put("cityId", city.get("id"));


			if(ToolUtil.stringNotNull(smartSort))
				params.put("smartSort", smartSort);

			if(ToolUtil.stringNotNull(superviseType))
				params.put("superviseType", superviseType);

			if(ToolUtil.stringNotNull(goodAtId))
				params.put("goodAtId", goodAtId);

			if(ToolUtil.stringNotNull(minPrice))
				params.put("minPrice", minPrice);

			if(ToolUtil.stringNotNull(maxPrice))
				params.put("maxPrice", maxPrice);

			ActionResult result = HttpUtil.doPost("apiOrgan/getOrganListByFilter", params);
			
			if(result.getResultList() !=null && result.getResultList().size() > 0)
			{
				for(Map<String, String> item : result.getResultList())
				{

				}
			}
			
			// Only the first page sets the data count: any rows set 999999, and none set 0.
			if(loadIndex == 0)
			{
				if(result.getResultList() !=null && result.getResultList().size()>0)
					loadMoreView.setDataCount(999999);
				else
					loadMoreView.setDataCount(0);
			}
			
			return result.getResultList();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Any exception, such as a null result, is printed and an empty list is returned.
		return new ArrayList();
	}

}
