/*
 * Lists an organization's sport users in a scrolling list, loaded page by page from
 * "apiSportUser/getSportUserListByFilter". onCreate builds a SimpleAdapter over the shared
 * dataList: the adapter binds "realName" itself, and getView fills in the avatar, service count,
 * school, country, keywords, star rating and up to two products. onCreate then hands the adapter,
 * together with this fragment, to a SmartLoadMoreView. getData(index) builds each request from the
 * optional PlaceHolder JSON and the public filter fields, and on the first page sets the loader's
 * count according to whether any rows came back. notifyDataSet toggles between the list and the
 * no-result panel, and tapping a row opens that user's shop page.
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
import com.lorrorix.kingsuper.activity.org.sportUser.OrgSportUserShopInfoActivity;
import com.lorrorix.kingsuper.activity.org.view.OrgStarView;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.IData;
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

/**
 * 机构-主页-带你服务达人
 */
public class OrgHome3Fragment extends BaseFragment implements IData {

	/**
	 * Only this factory turns showSelect on, so the filter panel appears only for fragments made
	 * here; a null placeHolder makes getData start from an empty parameter map.
	 */
	public static OrgHome3Fragment newInstance(PlaceHolder placeHolder) {
		OrgHome3Fragment fragment=new OrgHome3Fragment();
		fragment.showSelect=true;
		fragment.placeHolder=placeHolder;
		return fragment;
	}

	boolean showSelect=false;

	CoordListView listView;
	List<Map<String,String>> dataList=new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;
	SmartLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;
	Activity baseActivity;
	User user;
	UserInfo userInfo;
	PlaceHolder placeHolder;
	AsyncLoader loaderUserHead=null;
	AsyncLoader loaderImage=null;
	AsyncLoader loaderVideo=null;
	int screenWidth=0;
	int dp10=0;
	
	//筛选项
	public String productCategory;//商品分类
	public String maxPrice;
	public String minPrice;
	public Map<String,String> country;//国家
	public Map<String,String> province;//省份
	public Map<String,String> city;//城市
	public String smartSort="";

	@Override
	protected void onCreate() {
		baseActivity=getActivity();
		screenWidth= ToolUtil.getScreentWidth(baseActivity);
		dp10= ToolUtil.dip2px(baseActivity,10);
		setContentView(R.layout.org_home_3_view);
		
		userInfo=getCurrentUserInfo();
		user=getCurrentUser();

		if(showSelect){
			findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);
		}
		
		listView=(CoordListView)findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		// Pull-to-refresh is disabled, and a dragged header is closed at once.
		refreshLayout.setEnableRefresh(false);
		refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
			@Override
			public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset,
									   int headerHeight, int maxDragHeight) {
				if(isDragging){
					refreshLayout.closeHeaderOrFooter();
				}
			}
		});
		refreshLayout.setOnRefreshListener(new OnRefreshListener(){
			@Override
			public void onRefresh(RefreshLayout refreshlayout) {
				loadMoreView.reload();
			}
		});
		loaderUserHead=new AsyncLoader(baseActivity, R.drawable.user_head_normal,true);
		loaderImage=new AsyncLoader(baseActivity, R.drawable.default_image_01,false);
		loaderVideo=new AsyncLoader(baseActivity, R.drawable.bg_video3,false);
		
		adapter=new SimpleAdapter(baseActivity,dataList,R.layout.org_daren_list_render,
				new String[]{"realName"},new int[]{R.id.txtSportUserName})
		{

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// super.getView reuses convertView when one is given and binds realName to the
				// name text, so every other field set below must be set on each call, or a
				// recycled row would keep the previous user's data.
				View view=super.getView(position, convertView, parent);
				final Map<String,String> map=dataList.get(position);
				ImageView imgHead=(ImageView)view.findViewById(R.id.imgHead);
				loaderUserHead.displayImage(map.get("userImg"), imgHead);
				int servicePersonCount=0;
				try
				{
					// A missing or non-numeric "servicePersonCount" falls back to 0; for example,
					// null gives "服务0人".
					servicePersonCount=Integer.parseInt(map.get("servicePersonCount"));
				}
				catch(Exception ignored){}
				setTextView(R.id.txtServiceUserCount, "服务"+servicePersonCount+"人", view);
				setTextView(R.id.txtSchoolName, map.get("schoolName")+"/"+UserInfo.getGraduationName(map.get("isGraduation")), view);
				setTextView(R.id.txtCountryName, map.get("countryName"), view);
				setTextView(R.id.txtOrgName, map.get("keywords"), view);
				OrgStarView starView=(OrgStarView)view.findViewById(R.id.starView);
				float valStar=0;
				try
				{
					// The rating uses the same fallback: a missing or unparsable "valStar" shows 0
					// stars.
					valStar=Float.parseFloat(map.get("valStar"));
				}
				catch(Exception ignored){}
				starView.setValue(valStar);
				LinearLayout contentList=(LinearLayout)view.findViewById(R.id.contentList);

				// Both product slots are hidden first, because a recycled row may still show the
				// previous user's products; the loop below makes visible only as many slots as
				// this user has products.
				contentList.getChildAt(0).setVisibility(View.GONE);
				contentList.getChildAt(1).setVisibility(View.GONE);

				List<Map<String,String>> productVoList= ToolUtil.jsonToList(map.get("productVoList"));
				if(productVoList!=null&&productVoList.size()>0){
					for(int i=0;i<productVoList.size();i++){
						contentList.getChildAt(i).setVisibility(View.VISIBLE);

						setTextView(R.id.txtProductTitle, productVoList.get(i).get("title"), contentList.getChildAt(i));
						setTextView(R.id.txtPrice, ToolUtil.getMoneyName(productVoList.get(i).get("price")), contentList.getChildAt(i));

						// Stops after the second product: with three products, slots 0 and 1 are
						// filled and the third is ignored, while with one product slot 1 stays
						// hidden.
						if(i==1){//只显示前2个商品
							break;
						}
					}
				}

				// map is captured separately for each row, so the click opens the shop page of the
				// user shown in that row, using its "sportUserId".
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						OrgSportUserShopInfoActivity.start(getActivity(),map.get("sportUserId"));
					}
				});
				return view;
			}
		};
		loadMoreView=new SmartLoadMoreView(this,(BaseActivity)baseActivity,listView,adapter,dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		((BaseActivity)getActivity()).notifyDataSet();
		// Any exception while switching visibility is ignored, and the views stay as they were.
		try
		{
			if(dataList.size()>0)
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
		catch(Exception ex)
		{
			
		}
	}

	@Override
	public void onRefresh() {
		// Guards against a refresh that arrives before onCreate has created loadMoreView.
		if(loadMoreView!=null)
		{
			loadMoreView.reload();
		}
	}

	@Override
	public List getData(int index){
		try
		{
			Map<String, String> params;
			if(placeHolder==null)
			{
				params=new HashMap<String,String>();
			}
			else
			{
				// Filter values put below overwrite any same-named keys that come from the
				// PlaceHolder JSON.
				params=ToolUtil.jsonToMap(placeHolder.getJsonParams());
			}
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			// Zero-based index to one-based pageNum: index 0 sends "1", index 1 sends "2".
			params.put("pageNum", ""+(index+1));
			params.put("userId", getCurrentUserId());
			if(country!=null)
			{
				params.put("countryId", country.get("id"));
			}
			if(province!=null)
			{
				params.put("provinceId", province.get("id"));
			}
			if(city!=null)
			{
				// A null or "0" city id adds no cityId, leaving only the country and province
				// filters, where set.
				if(city.get("id")!=null&&!city.get("id").equals("0"))
				{
					params.put("cityId", city.get("id"));
				}
			}
			if(ToolUtil.stringNotNull(smartSort))
			{
				params.put("smartSort", smartSort);
			}
			if(ToolUtil.stringNotNull(productCategory))
			{
				params.put("goodAtId", productCategory);
			}
			if(ToolUtil.stringNotNull(minPrice))
			{
				params.put("minPrice", minPrice);
			}
			if(ToolUtil.stringNotNull(maxPrice))
			{
				params.put("maxPrice", maxPrice);
			}
			final ActionResult result= HttpUtil.doPost("apiSportUser/getSportUserListByFilter", params);
			if(result.getResultList() != null && result.getResultList().size() > 0)
			{
				for(Map<String,String> map : result.getResultList())
				{
				}
			}
			// On the first page the count becomes 0 when the server returns no rows and 999999
			// otherwise; later pages leave it unchanged.
			if(index == 0)
			{
				if(result.getResultList() != null && result.getResultList().size() > 0)
				{
					loadMoreView.setDataCount(999999);
				}
				else
				{
					loadMoreView.setDataCount(0);
				}
			}
			// A null server list is returned as null; any exception prints its stack trace and
			// yields an empty list.
			return result.getResultList();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return new ArrayList<Map<String, String>>();
	}
}
