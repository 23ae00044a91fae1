/*
 * Shows a paged, filterable list of counselors loaded from the
 * apiCounselor/getCounselorListByFilter endpoint. onCreate sets up the layout and builds a
 * SimpleAdapter over dataList, then hands both to a SmartLoadMoreView, which calls getData with a
 * zero-based page index. getData combines any PlaceHolder JSON with the public filter fields to
 * form the POST parameters. notifyDataSet shows either the list or a no-result view, depending on
 * dataList's size. The filter fields are read when getData runs, so a change applies to the next
 * load, such as the reload started by onRefresh.
 */
package com.lorrorix.kingsuper.activity.org.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.counselor.OrgCounselorInfoActivity;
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

public class OrgHome4Fragment extends BaseFragment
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
	 * The adapter and the SmartLoadMoreView share this one list of rows, and notifyDataSet decides
	 * what to show from its size.
	 */
	List<Map<String, String>> dataList = new  ArrayList<Map<String, String>>();
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage    = null;
	AsyncLoader loaderVideo  = null;

	int screenWidth = 0;
	int dp10 = 0;

	/**
	 * The filter fields are public so outside code can set them; getData sends each one only when
	 * it is set, so the empty default of smartSort adds nothing.
	 */
	public String smartSort        = "";//排序值
	public Map<String, String> country;//国家
	public Map<String, String> province;//省
	public Map<String, String> city;//市
	public String superviseType;
	public String productCategory;//产品类别
	public String minPrice;//最低价格
	public String maxPrice;//最高价格

	/**
	 * Only this factory sets showSelect, so a fragment created with new keeps the contentSelect
	 * area hidden and has no PlaceHolder parameters.
	 */
	public static OrgHome4Fragment newInstance(PlaceHolder placeHolder)
	{
		OrgHome4Fragment fragment = new OrgHome4Fragment();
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
		
		// The layout must be set before any findViewById call below.
		setContentView(R.layout.org_home_4_view);

		userInfo  = getCurrentUserInfo();
		user      = getCurrentUser();
		
		if(showSelect)
			findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);

		listView = (CoordListView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);

		// Pull-to-refresh is switched off, and onHeaderMoving closes at once any header the user
		// drags open anyway.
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

		// SimpleAdapter binds only counselorName from the row map; getView fills every other field
		// by hand.
		adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_guwen_list_render, new String[]{"counselorName"}, new int[]{R.id.txtCounselorName})
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				final View view = super.getView(position, convertView, parent);
				
				final Map<String, String> item = dataList.get(position);

				ImageView head = (ImageView)view.findViewById(R.id.imgHead);
				loaderUserHead.displayImage(item.get("counselorImg"), head);
				setTextView(R.id.txtCountryName, item.get("countryName"), view);
				setTextView(R.id.txtOrgName, item.get("organName"), view);
				// A missing or non-numeric count falls back to 0, so "12" shows 服务12人 and null
				// shows 服务0人.
				int servicePersonCount = 0;
				try{
					servicePersonCount =  Integer.parseInt(item.get("servicePersonCount"));
				}
				catch (Exception e){}
				setTextView(R.id.txtServiceUserCount, "服务"+servicePersonCount+"人", view);

				OrgStarView orgStarView = (OrgStarView)view.findViewById(R.id.starView);
				// A missing or non-numeric valStar shows no stars.
				float valStar = 0;
				try{
					valStar = Float.parseFloat(item.get("valStar"));
				}
				catch (Exception e){}
				orgStarView.setValue(valStar);

				LinearLayout contentList = (LinearLayout)view.findViewById(R.id.contentList);
				// Both product rows are hidden first because a recycled row view may still show
				// another counselor's products.
				contentList.getChildAt(0).setVisibility(View.GONE);
				contentList.getChildAt(1).setVisibility(View.GONE);
				// The products arrive as a JSON string inside the row; rows 0 and 1 are shown with
				// their dividers, so a list of five products still shows only two.
				List<Map<String, String>> products =  ToolUtil.jsonToList(item.get("productVoList"));
				if(products != null && products.size() >0)
				{
					for (int i=0;i<products.size();i++)
					{
						contentList.getChildAt(i).setVisibility(View.VISIBLE);

						setTextView(R.id.txtProductTitle, products.get(i).get("title"), contentList.getChildAt(i));
						setTextView(R.id.txtPrice, ToolUtil.getMoneyName(products.get(i).get("price")), contentList.getChildAt(i));

						contentList.getChildAt(i).findViewById(R.id.split1).setVisibility(View.VISIBLE);
						if(i==1)//最多显示两条 即下标0,1
						{
							break;
						}
					}
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// item is final, so a click opens the counselor with the counselorId of
						// the row bound here.
						OrgCounselorInfoActivity.start(baseActivity, item.get("counselorId"));
					}
				});

				return view;
			}
		};
		
		// This is created after the adapter because it takes the adapter, listView and dataList;
		// init then attaches it to refreshLayout.
		loadMoreView = new SmartLoadMoreView(this, (BaseActivity)baseActivity, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void  notifyDataSet()
	{
		super.notifyDataSet();
		((BaseActivity)getActivity()).notifyDataSet();

		try{
			// An empty list shows contentNoResult instead of the list; any exception thrown while
			// toggling is swallowed.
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

			// The PlaceHolder JSON replaces the empty map as the base, and the keys put below
			// override any keys with the same name.
			if(placeHolder != null)
				params = ToolUtil.jsonToMap(placeHolder.getJsonParams());
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			// The server numbers pages from one, so loadIndex 0 sends pageNum "1".
			params.put("pageNum", (loadIndex+1)+"");

			params.put("userId", getCurrentUserId());

			if(country != null)
				params.put("countryId", country.get("id"));
			if(province != null)
				params.put("provinceId", province.get("id"));
			// A city id of "0" is left out, so the request filters only by country and province.
			if(city != null && city.get("id") != null && !city.get("id").equals("0"))
				params.put("cityId", city.get("id"));

			if(ToolUtil.stringNotNull(smartSort))
				params.put("smartSort", smartSort);

			if(ToolUtil.stringNotNull(superviseType))
				params.put("superviseType", superviseType);

			// productCategory is sent under the key goodAtId.
			if(ToolUtil.stringNotNull(productCategory))
				params.put("goodAtId", productCategory);

			if(ToolUtil.stringNotNull(minPrice))
				params.put("minPrice", minPrice);

			if(ToolUtil.stringNotNull(maxPrice))
				params.put("maxPrice", maxPrice);

			ActionResult result = HttpUtil.doPost("apiCounselor/getCounselorListByFilter", params);
			
			if(result.getResultList() !=null && result.getResultList().size() > 0)
			{
				for(Map<String, String> item : result.getResultList())
				{

				}
			}
			
			// Only the first page sets the data count: any rows set it to 999999, and a null or
			// empty list sets it to 0; later pages leave it unchanged.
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
		// Any exception, including a null result, is printed and an empty list is returned in
		// place of the page.
		return new ArrayList();
	}

}
