/*
 * Shows an organization's products as a two-column staggered grid, loaded page by page from the
 * "apiProduct/getProductListByFilter" endpoint. onCreate inflates the layout and wires the refresh
 * layout. It then creates a SmartRecycleLoadMoreView and gives it this fragment, the adapter and
 * the same dataList the adapter draws from. getData(index) builds each page request from the
 * optional PlaceHolder JSON plus the public filter fields. Those fields are read anew on every
 * call, so filters set from outside apply from the next request. notifyDataSet switches between
 * the grid and the no-result panel according to whether dataList holds any rows.
 */
package com.lorrorix.kingsuper.activity.org.fragment;

import android.app.Activity;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.org.view.OrgProductAdapter02;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CoordRecycleView;
import com.lorrorix.kingsuper.view.SmartRecycleLoadMoreView;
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
 * 机构-主页-我的商品
 */
public class OrgHome1Fragment extends BaseFragment {

	/**
	 * Only this factory sets showSelect, so a fragment made through it shows the filter panel,
	 * while one made with the plain constructor keeps it hidden; placeHolder may be null, in which
	 * case getData starts from an empty parameter map.
	 */
	public static OrgHome1Fragment newInstance(PlaceHolder placeHolder) {
		OrgHome1Fragment fragment=new OrgHome1Fragment();
		fragment.showSelect=true;
		fragment.placeHolder=placeHolder;
		return fragment;
	}

	boolean showSelect=false;

	CoordRecycleView listView;
	/**
	 * Shared by the adapter and loadMoreView, so the rows in this list are both what the grid
	 * draws and what notifyDataSet counts.
	 */
	List<Map<String,String>> dataList=new ArrayList<Map<String, String>>();
	OrgProductAdapter02 adapter;
	SmartRecycleLoadMoreView loadMoreView;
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
	public String superviseType;//监管类型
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
		setContentView(R.layout.org_home_1_view);

		userInfo=getCurrentUserInfo();
		user=getCurrentUser();

		if(showSelect){
			findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);
		}

		listView=(CoordRecycleView)findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		// Pull-to-refresh is switched off, and the listener below also closes the header as soon
		// as it is dragged, so the refresh header does not stay open.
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


		listView.setLayoutManager(new StaggeredGridLayoutManager(2,StaggeredGridLayoutManager.VERTICAL));

		adapter=new OrgProductAdapter02(baseActivity,dataList);
		loadMoreView=new SmartRecycleLoadMoreView(this,(BaseActivity)baseActivity,listView,adapter,dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		((BaseActivity)getActivity()).notifyDataSet();
		// Any exception while switching visibility is swallowed, and the views keep whatever
		// visibility they had.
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
		catch(Exception ignored){}
	}

	@Override
	public void onRefresh() {
		// The null check covers a refresh that arrives before onCreate has built loadMoreView; in
		// that case nothing is reloaded.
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
			// Starting from the PlaceHolder's JSON lets the puts below overwrite any key of the
			// same name in it, such as "userId" or "pageNum".
			if(placeHolder==null)
			{
				params=new HashMap<String,String>();
			}
			else
			{
				params=ToolUtil.jsonToMap(placeHolder.getJsonParams());
			}
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			// index is zero-based while pageNum starts at 1: index 0 sends "1", index 2 sends "3".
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
				// A city whose id is null or "0" adds no cityId, so only the country and province
				// filters, where set, narrow the location.
				if(city.get("id")!=null&&!city.get("id").equals("0"))
				{
					params.put("cityId", city.get("id"));
				}
			}
			if(ToolUtil.stringNotNull(smartSort))
			{
				params.put("smartSort", smartSort);
			}
			if(ToolUtil.stringNotNull(superviseType))
			{
				params.put("superviseType", superviseType);
			}
			if(ToolUtil.stringNotNull(productCategory))
			{
				params.put("productCategory", productCategory);
			}
			if(ToolUtil.stringNotNull(minPrice))
			{
				params.put("minPrice", minPrice);
			}
			if(ToolUtil.stringNotNull(maxPrice))
			{
				params.put("maxPrice", maxPrice);
			}
			final ActionResult result= HttpUtil.doPost("apiProduct/getProductListByFilter", params);
			// Only the first page request sets the loader's count to 999999; later pages leave it
			// unchanged.
			if(index == 0)
			{
				loadMoreView.setDataCount(999999);
			}
			if(result.getResultList() != null && result.getResultList().size() > 0)
			{
				for(Map<String,String> map : result.getResultList())
				{

				}
			}
			// Returns the server's list as it came, which can be null; if building or sending the
			// request throws, the stack trace is printed and an empty list is returned instead.
			return result.getResultList();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return new ArrayList<Map<String, String>>();
	}


}
