/*
 * Lets the user search products and returns the tapped row's fields as string extras on a
 * RESULT_OK intent. SmartLoadMoreView calls getData for each page, and getData posts the search
 * text, page and user id to the product search endpoint. Rows show the title, the user's nickname
 * and a logo loaded through loaderImage. Loading starts straight away in onCreate, and the
 * keyboard opens shortly afterwards.
 */
package com.lorrorix.kingsuper.activity.dynamic.select;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DynamicSelectProductActivity extends BaseActivity {
	EditText txtSearch;
	SimpleAdapter adapter;
	List<Map<String, String>> dataList = new ArrayList<>();
	User user;
	private SmartRefreshLayout refreshLayout;
	UserInfo userInfo;


	CustListView listView;

	SmartLoadMoreView loadMoreView;
	AsyncLoader loaderUserHead = null;
	AsyncLoader loaderImage = null;
	AsyncLoader loaderVideo = null;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_product_list2);

		userInfo = getCurrentUserInfo();
		user = getCurrentUser();

		txtSearch = findViewById(R.id.txtSearch);
		txtSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search runs on a keyboard action, which has a null event, or on the key-down
				// of a hardware key. An empty box shows a toast and leaves the list unchanged.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						// With an empty box the search does not run and the list keeps its current
						// rows.
						if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
							showToast("请输入搜索内容");
							return false;
						}
						hideInput(txtSearch);
						loadMoreView.reload();
						return true;
					}
				}
				return false;
			}
		});

		// Sends one delayed message that opens the keyboard on the search box about 500 ms after
		// onCreate.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(@NonNull Message msg) {
				super.handleMessage(msg);
				showInput(txtSearch);
			}
		};
		handler.sendEmptyMessageDelayed(0, 500);

		listView = findViewById(R.id.listView);
		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				loadMoreView.reload();
			}
		});
		loaderUserHead = new AsyncLoader(this, R.drawable.user_head_normal, true);
		// Used for product logos, with default_image_01 as its placeholder image.
		loaderImage = new AsyncLoader(this, R.drawable.default_image_01, false);
		loaderVideo = new AsyncLoader(this, R.drawable.bg_video3, false);
		// The from/to arrays are empty, so SimpleAdapter binds nothing; getView fills the title,
		// nickname and logo by hand.
		adapter = new SimpleAdapter(this, dataList, R.layout.public_select_product_list_render_dynamic, new String[]{}, new int[]{}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				Map item = dataList.get(position);

				setTextView(R.id.txtProductTitle, (String) item.get("title"), v);
				setTextView(R.id.txtOrgName, (String) item.get("userNickName"), v);

				ImageView imgProductLogo = v.findViewById(R.id.imgProductLogo);
				loaderImage.displayImage((String) item.get("logo"), imgProductLogo);

				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						// Copies every entry of the row, including the added productTitle, into
						// the result intent as string extras.
						Iterator iterator = item.keySet().iterator();
						String key = "";
						while (iterator.hasNext()) {
							key = (String) iterator.next();
							intent.putExtra(key, (String) item.get(key));
						}
						setResult(RESULT_OK, intent);
						finish();
					}
				});
				return v;
			}
		};
		loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);
		// Starts loading the first page at once, with an empty search text.
		loadMoreView.init(refreshLayout);
	}

	@Override
	public void notifyDataSet() {
		// Shows the list when there are rows and the no-result panel when there are none.
		if (dataList != null && dataList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.contentNoResult).setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
		}
	}


	@Override
	public List getData(int pageIndex) {
		try {
			Map param = new HashMap();
			param.put("limit", SysConstant.PAGE_LIMIT);
			// The server's page numbers start at 1, so pageIndex 0 is sent as "1".
			param.put("page", (pageIndex + 1) + "");
			param.put("searchName", txtSearch.getText().toString());
			param.put("userId", getCurrentUserId());
			ActionResult actionResult = HttpUtil.doPost("apiProduct/findProductByMore", param);
			if (pageIndex == 0) {
				// Only the first page resets the count to a large value; later pages leave it
				// unchanged.
				loadMoreView.setDataCount(999999);
			}
			if (actionResult.getResultList() != null && actionResult.getResultList().size() > 0) {
				for (Map map : actionResult.getResultList()) {
					// Repeats title under productTitle in each returned row.
					map.put("productTitle", map.get("title"));
				}
			}
			// Passes the result list through unchanged, so it is null whenever the response has no
			// list.
			return actionResult.getResultList();
		} catch (Exception e) {
			e.printStackTrace();
			List list = new ArrayList();
			return list;
		}
	}


	@Override
	public void finish() {
		// Hides the keyboard before the screen closes with the bottom slide-out animation.
		hideInput(txtSearch);
		super.finish();
		overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
	}

}
