/*
 * Shows a paged, pull-to-refresh list of hot communities. Each row shows the community name, logo
 * and member count, and tapping a row opens CommunityInfoActivity for that community.
 * getData(index) posts a page request for the zero-based page index and returns that page's rows.
 * One dataList instance is shared by the adapter and SmartLoadMoreView. A pull on refreshLayout
 * hands off to loadMoreView.reload().
 */
package com.lorrorix.kingsuper.activity.community;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.SysConstant;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommunitySchoolHotListActivity extends BaseActivity {

	CustListView listView;
	/**
	 * The adapter and loadMoreView both receive this same list object, so they work on one set of
	 * rows; assigning a new list to this field later would not reach either of them.
	 */
	List<Map<String,String>> dataList = new ArrayList<>();
	SimpleAdapter adapter;
	User user;
	SmartLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;
	UserInfo userInfo;
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;

	@Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_school_hot_list);

		listView = (CustListView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		// loadMoreView is only assigned further down in onCreate, but this listener runs only when
		// the user pulls, after onCreate has finished, so the field is set by then.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadMoreView.reload();
			}
		});

		loaderUserHead = new AsyncLoader(this,R.drawable.user_head_normal,true);
		loaderImage = new AsyncLoader(this,R.drawable.default_image_01,false);

		// Only scName is bound through the from/to arrays; the logo, the member count and the
		// click handler are set by hand in getView below.
		adapter = new SimpleAdapter(this,dataList,R.layout.community_school_hot_list_render,new String[]{"scName"},
				new int[]{R.id.txtCommunityName}){

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				// The row map is final because the click listener captures it, and position
				// indexes dataList directly, so this list must stay the one the adapter was built
				// with.
				final Map<String,String> map = dataList.get(position);
				ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
				loaderUserHead.displayImage(map.get("scLogo"),imgHead);  //加载头像
				// A null or empty itemCount is shown as "0人"; otherwise the count gets the suffix,
				// e.g. "12" becomes "12人".
				if(ToolUtil.stringIsNull(map.get("itemCount"))) {
					setTextView(R.id.txtUserCount,"0人",view);
				} else {
					setTextView(R.id.txtUserCount,map.get("itemCount") + "人",view);
				}

				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CommunityInfoActivity.start(CommunitySchoolHotListActivity.this,
								map.get("scNumber"),map.get("scId"));
					}
				});

				return view;
			}
		};

		// loadMoreView takes the adapter and dataList, so it can only be built after both exist;
		// init then attaches it to refreshLayout.
		loadMoreView = new SmartLoadMoreView(this,listView,adapter,dataList);
		loadMoreView.init(refreshLayout);
    }

    @Override
    public List getData(int index) {
		try {
    		Map<String, String> params = new HashMap<>();
			params.put("pageSize", SysConstant.PAGE_LIMIT);
			// index is zero-based while pageNum is one-based: index 0 sends "1", index 2 sends
			// "3".
			params.put("pageNum", "" + (index + 1));
			params.put("type", "1");
			params.put("userId", getCurrentUserId());
			ActionResult ar = HttpUtil.doPost("apiCommunity/searchHotCommunity", params);

			// The total record count is set only while the first page loads, and it is the fixed
			// value 999999.
			if (index == 0) {  //设置总记录数
				loadMoreView.setDataCount(999999);
			}

			if (ar.getResultList() != null && ar.getResultList().size() > 0) {
				for (Map<String, String> map : ar.getResultList()) {

				}
			}
			// The server's result list is returned as it is, so this returns null whenever
			// getResultList() is null.
			return ar.getResultList();
		} catch(Exception e) {
			e.printStackTrace();
			return new ArrayList<Map<String, String>>();
		}
	}
}
