/*
 * Shows an organization's activity posts as a two-column staggered grid, loaded page by page from
 * "apiDiary/findAllCaseList". onCreate wires the views and gives a SmartRecycleLoadMoreView this
 * fragment, the adapter and the shared dataList. getData(index) builds each request from the
 * optional PlaceHolder JSON and the public filter fields. It then adds an "atUserIds" string to
 * every returned row and records each mentioned user's nickname in atUserNames, the map the
 * adapter was built with. guanzhu follows an organization and, on success, marks the affected row
 * as followed and redraws the grid.
 */
package com.lorrorix.kingsuper.activity.org.fragment;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseFragment;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
import com.lorrorix.kingsuper.model.PlaceHolder;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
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
 * 机构-主页-机构动态
 */
public class OrgHome2Fragment extends BaseFragment {

	/**
	 * Only this factory turns on showSelect, so only fragments made through it show the filter
	 * panel; a null placeHolder makes getData start from an empty parameter map.
	 */
	public static OrgHome2Fragment newInstance(PlaceHolder placeHolder) {
		OrgHome2Fragment fragment=new OrgHome2Fragment();
		fragment.showSelect=true;
		fragment.placeHolder=placeHolder;
		return fragment;
	}

	boolean showSelect=false;

	CoordRecycleView listView;
	List<Map<String,String>> dataList=new ArrayList<Map<String, String>>();
	DynamicStaggeredGridAdapter adapter;
	SmartRecycleLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;
	BaseActivity baseActivity;
	User user;
	UserInfo userInfo;
	PlaceHolder placeHolder;
	AsyncLoader loaderUserHead=null;
	AsyncLoader loaderImage=null;
	AsyncLoader loaderVideo=null;
	int screenWidth=0;
	int dp10=0;

	public Map<String,String> country;//国家
	public Map<String,String> province;//省份
	public Map<String,String> city;//城市
	public String countryId;//国家id
	public String smartSort="";
	/**
	 * Receives the "smdVideo" path of every loaded row that has one, page after page.
	 */
	List<String> videoPathList=new ArrayList<>();
	/**
	 * Maps a mentioned user's id to that user's nickname; it is filled in getData and read by the
	 * adapter, so entries from earlier pages remain available to later rows.
	 */
	Map<String,String> atUserNames=new HashMap<>();

	@Override
	protected void onCreate() {
		baseActivity=(BaseActivity) getActivity();
		screenWidth= ToolUtil.getScreentWidth(baseActivity);
		dp10= ToolUtil.dip2px(baseActivity,10);
		setContentView(R.layout.org_home_2_view);

		userInfo=getCurrentUserInfo();
		user=getCurrentUser();

		if(showSelect){
			findViewById(R.id.contentSelect).setVisibility(View.VISIBLE);
		}

		listView=(CoordRecycleView)findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout)findViewById(R.id.refreshLayout);
		// Pull-to-refresh is off, and the header is closed whenever it is dragged, so the refresh
		// header does not open.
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
		
		adapter=new DynamicStaggeredGridAdapter(baseActivity,null,dataList,atUserNames);
		loadMoreView=new SmartRecycleLoadMoreView(this,baseActivity,listView,adapter,dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		((BaseActivity)getActivity()).notifyDataSet();
		// Any exception while switching between the grid and the no-result panel is printed, and
		// the views keep their current visibility.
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
			ex.printStackTrace();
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

	/**关注**/
	private void guanzhu(final int position,String orgUserId)
	{
		Map<String, String> params=new HashMap<>();
		params.put("ffUserId", orgUserId);
		params.put("userId", getCurrentUserId());
		// The request is asynchronous, so position must still point at the same row of dataList
		// when the result arrives; on success that row gets "isFocus" = "1" and the whole adapter
		// is redrawn, while on failure the server's message is shown as a toast.
		HttpUtil.doPost("apiFocusFan/saveFocusFan", params, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if(result.isSuccess())
				{
					showToast("关注成功");
					dataList.get(position).put("isFocus", "1");
					adapter.notifyDataSetChanged();
				}
				else
				{
					showToast(result.getMessage());
				}
			}
		});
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
			// The zero-based index becomes a one-based pageNum; for example, index 0 sends "1".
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
				// Here the sort choice is sent under the key "sortRule", unlike the key
				// "smartSort" used by the product list.
				params.put("sortRule", smartSort);
			}
			// Because this put comes after the country map's, a non-empty countryId replaces that
			// id: with country {"id":"5"} and countryId "7", the request sends countryId "7".
			if(ToolUtil.stringNotNull(countryId))
			{
				params.put("countryId",countryId);
			}
			final ActionResult result= HttpUtil.doPost("apiDiary/findAllCaseList", params);
			if(index == 0)
			{
				// Only the first page request sets the loader's count to 999999; later pages leave
				// it as it is.
				loadMoreView.setDataCount(999999);
			}
			if(result.getResultList() != null && result.getResultList().size() > 0)
			{
				for(Map<String,String> map2 : result.getResultList())
				{
					if(ToolUtil.stringNotNull(map2.get("smdVideo")))
					{
						videoPathList.add(map2.get("smdVideo"));
					}
					List<Map<String,String>> atUserVoList = ToolUtil.jsonToList(map2.get("atUserVoList"));
					String atUserIds = "";

					if(atUserVoList!=null&&atUserVoList.size()>0){
						for(int i=0;i<atUserVoList.size();i++){
							atUserNames.put(atUserVoList.get(i).get("userId"),atUserVoList.get(i).get("userNickName"));
							atUserIds+=atUserVoList.get(i).get("userId")+",";
						}
						// Drops the trailing comma: users "3" and "8" build "3,8,", which is
						// trimmed to "3,8"; a row with no mentioned users keeps atUserIds as the
						// empty string set above.
						atUserIds = atUserIds.substring(0,atUserIds.length()-1);
					}
					map2.put("atUserIds",atUserIds);
				}
			}
			// The returned rows are the same map objects edited above, so they carry "atUserIds";
			// a null server list is returned as null, and any exception prints its stack trace and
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
