/*
 * Lists, page by page, the fans of either the current user or another user, with a follow toggle
 * on each row. start passes no toUserId when the id is the current user's, and that choice sets
 * both the title and the endpoint getData calls. getData builds each request from a zero-based
 * page index for the load-more view, which works over the same dataList the adapter shows. guanzhu
 * updates a row's map in place after a follow change instead of reloading the list.
 */
package com.lorrorix.kingsuper.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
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

public class UserFansListActivity extends BaseActivity {

	CustListView listView;
	SimpleAdapter adapter;
	SmartLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;

	String toUserId = null;

	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	AsyncLoader loaderUserHead = null, loaderImage = null;

	/**
	 * A null id, or one equal to the current user's, leaves toUserId null, and the screen then
	 * shows the user's own fans.
	 */
	public static void start(BaseActivity activity, String userId) {
		Intent intent = new Intent(activity, UserFansListActivity.class);
		intent.putExtra("toUserId", (userId != null && userId.equals(activity
				.getCurrentUserId())) ? null : userId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		toUserId = getIntent().getStringExtra("toUserId");
		setContentView(R.layout.user_praise_list);
		if (ToolUtil.stringIsNull(toUserId)) {
			setTextView(R.id.txtTitle, "我的粉丝");
		} else {
			setTextView(R.id.txtTitle, "他的粉丝");
		}
		listView = (CustListView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		// Pull-to-refresh reloads through loadMoreView instead of fetching directly.
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				loadMoreView.reload();
			}
		});

		loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal,
				true);
		loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
		// SimpleAdapter binds only userNickName; getView fills the other fields by hand.
		adapter = new SimpleAdapter(this, dataList,
				R.layout.user_fav_list_render, new String[] { "userNickName" },
				new int[] { R.id.txtNickName }) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final Map<String, String> item = dataList.get(position);
				setTextView(R.id.txtSchoolName,
						"来自  " + item.get("schoolName"), view);
				ImageView imgHead = (ImageView) view.findViewById(R.id.imgHead);
				loaderUserHead.displayImage(item.get("userImg"), imgHead);
				// Rows are recycled, so both follow buttons are hidden first and then exactly one
				// is shown: the followed button only when isFocus is "1".
				view.findViewById(R.id.btnGuanZhuYes).setVisibility(View.GONE);
				view.findViewById(R.id.btnGuanZhuNo).setVisibility(View.GONE);
				if (ToolUtil.stringNotNull(item.get("isFocus"))
						&& item.get("isFocus").equals("1")) {
					view.findViewById(R.id.btnGuanZhuYes).setVisibility(
							View.VISIBLE);
				} else {
					view.findViewById(R.id.btnGuanZhuNo).setVisibility(
							View.VISIBLE);
				}
				// Both buttons call guanzhu, which reads isFocus at click time to choose between
				// follow and unfollow.
				view.findViewById(R.id.btnGuanZhuNo).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								guanzhu(item);
							}
						});
				view.findViewById(R.id.btnGuanZhuYes).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								guanzhu(item);
							}
						});
				// Tapping a row opens that fan's page through UserDefaultPageActivity.start.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						UserDefaultPageActivity.start(UserFansListActivity.this, item.get("userId"));
					}
				});
				return view;
			}
		};
		loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);
	}

	/**
	 * isFocus "1" cancels the follow and anything else creates one. On success the flag is flipped
	 * in the row's own map and the adapter redraws, so no request reloads the list.
	 */
	private void guanzhu(final Map<String, String> data) {
		if (data.get("isFocus") != null && data.get("isFocus").equals("1")) {
			Map<String, String> param = new HashMap<>();
			param.put("ffUserId", data.get("userId"));
			param.put("userId", getCurrentUserId());
			HttpUtil.doPost("apiFocusFan/cancelFocusFan", param,
					new OnHttpResultListener() {
						@Override
						public void onResult(ActionResult result) {
							if (result.isSuccess()) {
								showToast("已取消关注");
								data.put("isFocus", "0");
								adapter.notifyDataSetChanged();
							} else {
								showToast(result.getMessage());
							}
						}
					});
		} else {
			Map<String, String> param = new HashMap<>();
			param.put("ffUserId", data.get("userId"));
			param.put("userId", getCurrentUserId());
			HttpUtil.doPost("apiFocusFan/saveFocusFan", param,
					new OnHttpResultListener() {
						@Override
						public void onResult(ActionResult result) {
							if (result.isSuccess()) {
								showToast("关注成功");
								data.put("isFocus", "1");
								adapter.notifyDataSetChanged();
							} else {
								showToast(result.getMessage());
							}
						}
					});
		}
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		// Shows the list when it holds rows, otherwise the no-result panel; an empty list hides
		// the refresh layout itself.
		if (dataList != null && dataList.size() > 0) {
			refreshLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.contentNoResult).setVisibility(View.GONE);
		} else {
			refreshLayout.setVisibility(View.GONE);
			findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The page index is zero-based, so index 2 sends pageNum and page as "3". The same size and
	 * number go under both the pageSize/pageNum and limit/page keys. Any exception while building
	 * or sending the request yields an empty list.
	 */
	@Override
	public List getData(int index) {
		try {
			Map<String, String> data = new HashMap<>();
			data.put("pageSize", SysConstant.PAGE_LIMIT);
			data.put("pageNum", (index + 1) + "");
			data.put("page", data.get("pageNum"));
			data.put("limit", data.get("pageSize"));
			data.put("userId", getCurrentUserId());
			String url = "apiFocusFan/findMySelfFanUserByUserId";
			// With toUserId set, the other-user endpoint is used and toUserId is added to the
			// request.
			if (ToolUtil.stringNotNull(toUserId)) {
				data.put("toUserId", toUserId);
				url = "apiFocusFan/findOtherFanUserByUserId";
			}
			ActionResult result = HttpUtil.doPost(url, data);
			// Only a load of the first page resets the load-more view's data count.
			if (index == 0) {
				loadMoreView.setDataCount(999999);
			}
			if (result.getResultList() != null) {
				int sum = result.getResultList().size();
			}
			return result.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<Map<String, String>>();
	}
}
