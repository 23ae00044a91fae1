/*
 * Shows one user's diary cases in a two-column staggered grid with paging. onCreate builds the
 * views, and the same dataList and atUserNames instances go to both the adapter and the load-more
 * view. Each page comes from getData, which posts a request for one page and turns every row's
 * mentioned-user list into a comma-separated "atUserIds" value. It also adds those users'
 * nicknames to atUserNames. notifyDataSet switches between the grid and the empty-result view to
 * match dataList.
 */
package com.lorrorix.kingsuper.activity.org.sportUser.fragment;

import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.defaultPageNew.DynamicStaggeredGridAdapter;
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

public class SportUserShopDiaryFragment extends BaseVideoFragment {

	BaseActivity baseActivity;
	CoordRecycleView listView;
	User user;
	UserInfo userInfo;
	String dataUserId;
	SmartRecycleLoadMoreView loadMoreView;
	DynamicStaggeredGridAdapter adapter;
	private SmartRefreshLayout refreshLayout;

	/**
	 * Row list shared by reference with the adapter and loadMoreView, so it must be changed in
	 * place and never reassigned.
	 */
	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();

	AsyncLoader loaderUserHead = null;

	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;
	int screenWidth = 0;

	int dp10 = 0;

	/**
	 * Maps mentioned user id to nickname and is shared with the adapter. Ids from every loaded
	 * page are added here and never cleared, and a repeated id keeps its latest nickname.
	 */
	Map<String,String> atUserNames = new HashMap<>();

	/**
	 * The id of the user whose diary is listed is stored in a field rather than in fragment
	 * arguments, so it is set only when the fragment is created through this factory.
	 */
	public static SportUserShopDiaryFragment newInstance(String dataUserId) {
		SportUserShopDiaryFragment fragment = new SportUserShopDiaryFragment();
		fragment.dataUserId = dataUserId;
		return fragment;

	}

	@Override
	protected void onCreate() {
		this.baseActivity = (BaseActivity) getActivity();
		screenWidth = ToolUtil.getScreentWidth(baseActivity);
		dp10 = ToolUtil.dip2px(baseActivity, 10);
		setContentView(R.layout.user_default_page_list2);
		userInfo = getCurrentUserInfo();
		user = getCurrentUser();
		listView = (CoordRecycleView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setEnableRefresh(false);
		// Pull-down refresh is disabled above, and this listener closes the header whenever the
		// user drags it.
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
				// loadMoreView is assigned later in onCreate, which is fine because this callback
				// runs only after setup has finished.
				loadMoreView.reload();
			}
		});
		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
		loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
		loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
		// Two columns that fill vertically, so items of different heights are staggered.
		listView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		adapter = new DynamicStaggeredGridAdapter(baseActivity, null, this.dataList,atUserNames);
		// Built last because it needs the layout manager, the adapter and the shared dataList to
		// be ready.
		loadMoreView = new SmartRecycleLoadMoreView(this, baseActivity, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		try {
			// Shows the grid when rows exist and the no-result view otherwise, then tells the host
			// activity. Any exception thrown here is ignored.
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

	// 一键关注
	private void guanzhu(final int index, String ffUserId) {
		Map<String, String> param = new HashMap<String, String>();
		param.put("ffUserId", ffUserId);
		param.put("userId", getCurrentUserId());
		HttpUtil.doPost("apiFocusFan/saveFocusFan", param, new OnHttpResultListener() {
			@Override
			public void onResult(ActionResult result) {
				if (result.isSuccess()) {
					showToast("关注成功");
					// index is a position in dataList. The row is marked focused in place and the
					// grid is redrawn to show it.
					dataList.get(index).put("isFocus", "1");
					adapter.notifyDataSetChanged();
				} else {
					showToast(result.getMessage());
				}
			}
		});
	}

	@Override
	public List getData(int page) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("pageSize", SysConstant.PAGE_LIMIT);
			// Paging on the server starts at 1, so page 0 is sent as "1".
			param.put("pageNum", (page + 1) + "");
			param.put("id", dataUserId);
			param.put("userId", getCurrentUserId());
			param.put("caseType", "3");
			ActionResult result = HttpUtil.doPost("apiDiary/findCaseListByFilter", param);
			if(result.getResultList() != null && result.getResultList().size()>0){
				// collect the mentioned users' nicknames and store their ids as a comma-separated list
				for (Map<String,String> map : result.getResultList()){
					// atUserVoList is a JSON string in each row and is parsed into a list of user
					// maps.
					List<Map<String,String>> atUserVoList = ToolUtil.jsonToList(map.get("atUserVoList"));
					String atUserIds = "";
					if(atUserVoList != null && atUserVoList.size()>0){
						String str = "";
						for(int i=0;i<atUserVoList.size();i++){
							atUserNames.put(atUserVoList.get(i).get("userId"),atUserVoList.get(i).get("userNickName"));
							str += atUserVoList.get(i).get("userId")+",";
						}
						// Drops the trailing comma. For user ids 7 and 9, str becomes "7,9," and
						// atUserIds becomes "7,9".
						atUserIds = str.substring(0,str.length()-1);
					}
					// Every row gets the key, and it is an empty string when the row mentions no
					// users.
					map.put("atUserIds",atUserIds);
				}
			}

			// Only the first page sets the count: 999999 when that page has rows and 0 when it is
			// empty or missing.
			if (page == 0){
                if(result.getResultList() != null && result.getResultList().size()>0){
                    loadMoreView.setDataCount(999999);
                }else {
                    loadMoreView.setDataCount(0);
                }
			}
            return result.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure in the request or parsing gives an empty list instead of an exception.
		return new ArrayList();
	}
}
