/*
 * Shows the reviews left on one user's products as a paged list under a header that shows the
 * total review count. onCreate inflates the header, builds a SimpleAdapter whose getView binds
 * each row through an ObjectComments bean, and gives both the adapter and the shared dataList to a
 * SmartLoadMoreView. getData posts a request for one page and also saves the server's totalSize.
 * notifyDataSet later writes that value into the header and switches between the list and the
 * empty-result view.
 */
package com.lorrorix.kingsuper.activity.org.sportUser.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.article.ArticlePingImageListView;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.common.BaseVideoFragment;
import com.lorrorix.kingsuper.activity.org.OrgGoodsPingInfoActivity;
import com.lorrorix.kingsuper.model.ObjectComments;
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

public class SportUserShopFragment2 extends BaseVideoFragment {

	BaseActivity baseActivity;
	CoordListView listView;
	User user;
	UserInfo userInfo;
	String dataUserId;
	SimpleAdapter adapter;
	SmartLoadMoreView loadMoreView;
	private SmartRefreshLayout refreshLayout;

	List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * This map is not read or written anywhere in this class.
	 */
	Map<String, List<Map<String, String>>> pingList = new HashMap<String, List<Map<String, String>>>();
	AsyncLoader loaderUserHead = null;

	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;
	int screenWidth = 0;

	int dp10 = 0;
	/**
	 * Inflated once with no parent, so it lives outside the main layout until it is added to the
	 * list as a header.
	 */
	View headView = null;

	/**
	 * Total review count from the server. It keeps its last good value when a response has no
	 * readable total.
	 */
	int totalSize = 0;

	public static SportUserShopFragment2 newInstance(String dataUserId) {
		SportUserShopFragment2 fragment = new SportUserShopFragment2();
		fragment.dataUserId = dataUserId;
		return fragment;

	}

	@Override
	protected void onCreate() {
		this.baseActivity = (BaseActivity) getActivity();
		screenWidth = ToolUtil.getScreentWidth(baseActivity);
		dp10 = ToolUtil.dip2px(baseActivity, 10);
		setContentView(R.layout.org_sport_user_shop_fragment2);
		// Inflated before the list is set up because it is added as a header further down.
		headView = baseActivity.getLayoutInflater().inflate(R.layout.org_sport_user_shop_fragment2_head_view, null);
		userInfo = getCurrentUserInfo();
		user = getCurrentUser();
		listView = (CoordListView) findViewById(R.id.listView);
		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setEnableRefresh(false);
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
				loadMoreView.reload();
			}
		});
		loaderUserHead = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
		loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);
		loaderVideo = new AsyncLoader(baseActivity, R.drawable.bg_video3, false);
		// The from and to arrays are empty, so SimpleAdapter binds nothing itself and getView sets
		// every field.
		adapter = new SimpleAdapter(baseActivity, dataList, R.layout.org_sport_user_shop_fragment2_item, new String[] {},
				new int[] {}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View vi = super.getView(position, convertView, parent);
				final Map<String, String> map = dataList.get(position);
				// Wraps the row map so that typed getters give the ratings, counts and times.
				ObjectComments bean = new ObjectComments(map);
				ImageView imgHead = (ImageView) vi.findViewById(R.id.imgHead);
				// loaderUserHead was created with the default user-head drawable, which is shown
				// until the real image loads.
				loaderUserHead.displayImage(bean.getUserImg(), imgHead);
				setTextView(R.id.txtUserNickName, bean.getUserNickName(), vi);
				// The ratings are shown as float strings, so a rating of 4 appears as "4.0".
				setTextView(R.id.txtValService, bean.getValService().floatValue() + "", vi);
				setTextView(R.id.txtValProfessional, bean.getValMajor().floatValue() + "", vi);
				setTextView(R.id.txtValPrice, bean.getValPrice().floatValue() + "", vi);
				setTextView(R.id.txtComment, bean.getComment(), vi);
				setTextView(R.id.txtCommentsCount, bean.getCommentsCount() + "", vi);
				setTextView(R.id.txtProductTitle, bean.getProductTitle(), vi);
				setTextView(R.id.txtCreateTime, ToolUtil.timeToStr(bean.getCreateTime()), vi);
				ArticlePingImageListView imgs = (ArticlePingImageListView) vi.findViewById(R.id.articlePingImageListView);
				// Passes the raw "imgs" value from the row and lets the image list view parse and
				// show it.
				imgs.refresh(map.get("imgs"));
				vi.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Opens the review detail with every row key copied as a String extra.
						Intent intent = new Intent(baseActivity, OrgGoodsPingInfoActivity.class);
						for (String key : map.keySet())
							intent.putExtra(key, map.get(key));
						startActivity(intent);
					}
				});
				return vi;
			}
		};
		// The header is added before loadMoreView is built with the adapter, so it sits above all
		// review rows.
		listView.addHeaderView(headView);
		loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void notifyDataSet() {
		super.notifyDataSet();
		// This runs before the try block, so the header count is updated even when the list turns
		// out empty. A totalSize of 12 shows as "学员评价（12）".
		setTextView(R.id.txtDesc, "学员评价（" + totalSize + "）", headView);
		try {

			// Hides the list, including its header, when there are no rows and shows the no-result
			// view, then notifies the host activity.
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

	@Override
	public List getData(int page) {
		try {
			Map<String, String> param = new HashMap<String, String>();
			param.put("pageSize", SysConstant.PAGE_LIMIT);
			// page is 0-based here and the server's pageNum is 1-based, so page 2 is sent as "3".
			param.put("pageNum", (page + 1) + "");
			param.put("userId", getCurrentUserId());
			param.put("id", dataUserId);
			param.put("commentsType", "3");
			ActionResult result = HttpUtil.doPost("apiObjectComments/findComments", param);
			// Only the first page sets the count, and it uses 999999 no matter how many rows come
			// back.
			if (page == 0) {
				loadMoreView.setDataCount(999999);
			}
			// the total comment count is shown in the header; keep the old value if it is missing
			try {
				// Reads totalSize from the response's map part. If it is missing or not a number,
				// parseInt or the lookup throws and the old value is kept.
				totalSize = Integer.parseInt(result.getMapList().get("totalSize"));
			} catch (Exception e) {
			}
			if (result.getResultList() != null && result.getResultList().size() > 0) {
				for (Map<String, String> map : result.getResultList()) {
				}
			}

			return result.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure in the request or parsing gives an empty page.
		return new ArrayList();
	}
}
