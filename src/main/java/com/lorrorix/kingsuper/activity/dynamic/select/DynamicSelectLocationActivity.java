/*
 * Lets the user pick a nearby place and hands it back to the caller as string extras on a
 * RESULT_OK intent. Each page comes from getData, which uses a Baidu nearby POI search when there
 * is no location or the location is marked as in China (getIsCn() == 1), and the Google Places
 * service otherwise. Every result is turned into a map with the same set of keys. The Baidu search
 * answers through a listener, so getData polls the isGeting flag until poiResult is filled in.
 * Rows are held in dataList, which is shared by the adapter, SmartLoadMoreView and the click
 * handler.
 */
package com.lorrorix.kingsuper.activity.dynamic.select;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.common.BaseActivity;
import com.lorrorix.kingsuper.activity.util.google.GoogleAPIService;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.CustListView;
import com.lorrorix.kingsuper.view.SmartLoadMoreView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.google.gson.JsonObject;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class DynamicSelectLocationActivity extends BaseActivity {
	EditText txtSearch;
	SimpleAdapter adapter;
	/**
	 * Shared with the adapter and loadMoreView; a request for page 0 clears it, and row clicks
	 * read entries from it by position.
	 */
	List<Map<String, String>> dataList = new ArrayList<>();

	CustListView listView;

	/**
	 * A new instance is created for each Baidu page, and the previous one is destroyed first.
	 */
	PoiSearch mPoiSearch = null;

	PoiResult poiResult;

	SmartLoadMoreView loadMoreView;

	/**
	 * Handoff flag between getData and the POI listener. It is set true before searchNearby so
	 * that a callback arriving early clears it rather than having its clear overwritten.
	 */
	boolean isGeting = false;
	private SmartRefreshLayout refreshLayout;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_select_location);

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
				// of a hardware key. Returning false leaves the editor's default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
					if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
						if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
							showToast("请输入搜索内容");
							return false;
						}

						// Shows the list and hides the empty panel before reloading; notifyDataSet
						// then sets both again from the new results.
						findViewById(R.id.contentNoResult).setVisibility(View.GONE);
						hideInput(txtSearch);
						listView.setVisibility(View.VISIBLE);
						loadMoreView.reload();
						return true;
					}
				}
				return false;
			}
		});

		listView = findViewById(R.id.listView);
		refreshLayout = findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(@NonNull RefreshLayout refreshLayout) {
				loadMoreView.reload();
			}
		});
		// Binds the "address" and "title" keys to the two text views, so each row map from getData
		// must carry both keys.
		adapter = new SimpleAdapter(this, dataList, R.layout.dynamic_select_address_render, new String[]{"address", "title"}, new int[]{R.id.txtSnippet, R.id.txtTitle}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// The listener is set again on each getView, so a recycled view always returns the
				// row now at this position.
				Map item = dataList.get(position);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Copies every entry of the row as a string extra, so the caller receives
						// the same keys that getData put into the map.
						Iterator iterator = item.keySet().iterator();
						Intent intent = new Intent();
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
		// The list is not loaded here; loading starts in onLocation once a location arrives.
		getCurrentLocation();
	}

	@Override
	public void onLocation(LocationInfo info, boolean isFromFile) {
		super.onLocation(info, isFromFile);
		// Stored even when the location did not come from file, so later getData calls search
		// around the newest location.
		this.locationInfo = info;
		// Only a location read from file, and only when it is non-null, starts the list through
		// loadMoreView.init.
		if (!isFromFile) {
			return;
		}
		if (info != null) {
			loadMoreView.init(refreshLayout);
		}
	}

	/**
	 * 刷新数据
	 */
	@Override
	public void notifyDataSet() {
		if (dataList != null && dataList.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.contentNoResult).setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.GONE);
			findViewById(R.id.contentNoResult).setVisibility(View.VISIBLE);
		}
	}

	String next_page_token = "";

	@Override
	public List getData(int pageIndex) {
		try {
			// Page 0 resets both the rows and the Google page token, so a reload starts from the
			// first result.
			if (pageIndex == 0) {
				dataList.clear();
				next_page_token = "";
			}
			// Starts each page with a large count and lowers it to 0 below when a source reports
			// no further results.
			loadMoreView.setDataCount(999999);

			List list = new ArrayList();
			// A null location falls into the Baidu branch. This keeps locationInfo non-null in the
			// Google branch, which reads its address and coordinates.
			if (locationInfo == null || locationInfo.getIsCn() == 1) {
				if (mPoiSearch != null) {
					mPoiSearch.destroy();
				}
				mPoiSearch = PoiSearch.newInstance();
				mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
				PoiNearbySearchOption option = new PoiNearbySearchOption();
				if (locationInfo != null) {
					option.location(new LatLng(locationInfo.getLat(), locationInfo.getLng()));
				} else {
					// Without a location, the search centres on the lat and lng intent extras,
					// which default to 0.0.
					Double lat = getIntent().getDoubleExtra("lat", 0.0);
					Double lng = getIntent().getDoubleExtra("lng", 0.0);
					option.location(new LatLng(lat, lng));
				}
				// The typed text is the keyword; an empty box falls back to the location's
				// address. With neither, no keyword is set.
				if (ToolUtil.stringIsNull(txtSearch.getText().toString())) {
					if (locationInfo != null) {
						option.keyword(locationInfo.getAddress());
					}
				} else {
					option.keyword(txtSearch.getText().toString());
				}
				option.radius(100000);
				option.pageNum(pageIndex);
				isGeting = true;
				mPoiSearch.searchNearby(option);

				// Polls every 200 ms. After 10 s (about 50 checks) it returns null rather than an
				// empty list.
				long time = System.currentTimeMillis();
				//等待地址请求
				while (isGeting) {
					Thread.sleep(200);
					if (System.currentTimeMillis() - time > 1000 * 10) {
						//若 10 秒内，检索没有返回，则结束等待
						return null;
					}
				}
				// Filled in by the listener before it clears isGeting. A null or empty list marks
				// this page as the last one.
				List<PoiInfo> poiList = poiResult.getAllPoi();
				if (poiList != null && poiList.size() > 0) {
					for (int i = 0; i < poiList.size(); i++) {
						PoiInfo info = poiList.get(i);
						Map map = new HashMap();
						map.put("address", info.getAddress());
						map.put("title", info.getName());
						// areaName and poiName repeat the name, and cityCode holds the city name
						// rather than a separate code.
						map.put("areaName", info.getName());
						map.put("lat", info.getLocation().latitude + "");
						map.put("lng", info.getLocation().longitude + "");
						map.put("province", info.getProvince());
						map.put("city", info.getCity());
						map.put("cityCode", info.getCity());
						map.put("poiName", info.getName());
						Log.e("Area:", ToolUtil.mapToJson(map));
						list.add(map);
					}
				} else {
					loadMoreView.setDataCount(0);
				}
			} else {
				GoogleAPIService googleAPIService = new GoogleAPIService();

				String key = txtSearch.getText().toString();
				if (ToolUtil.stringIsNull(key)) {
					key = locationInfo.getAddress();
				}
				Response<JsonObject> response = null;
				// A saved token fetches the next page by itself. Without one, the query uses the
				// location, 50000, "food" and the keyword.
				if (ToolUtil.stringNotNull(next_page_token)) {
					response = googleAPIService.getPoi(next_page_token);
				} else {
					response = googleAPIService.getPoi(locationInfo.getLat(), locationInfo.getLng(), 50000, "food", key);
				}
				Map<String, String> mapRet = ToolUtil.jsonToMap(response.body().toString());
				// Any status other than "OK" skips this block, and the method returns the empty
				// list.
				if (mapRet.containsKey("status") && mapRet.get("status").equals("OK")) {
					// A response without a next_page_token marks this page as the last one.
					next_page_token = mapRet.get("next_page_token");
					if (!ToolUtil.stringNotNull(next_page_token)) {
						loadMoreView.setDataCount(0);
					}

					List<Map<String, String>> googlePoiList = ToolUtil.jsonToList(mapRet.get("results"));
					if (googlePoiList != null && googlePoiList.size() > 0) {
						for (int i = 0; i < googlePoiList.size(); i++) {
							// Each Google result gets the same keys as a Baidu row, added in
							// place. geometry is parsed twice (geometry to location to lat/lng),
							// and province, city and cityCode are left empty.
							Map poiMap = googlePoiList.get(i);
							poiMap.put("address", poiMap.get("vicinity"));
							poiMap.put("title", poiMap.get("name"));
							poiMap.put("areaName", poiMap.get("name"));
							Map<String, String> locMap = ToolUtil.jsonToMap(ToolUtil.jsonToMap((String) poiMap.get("geometry")).get("location"));
							poiMap.put("lat", locMap.get("lat"));
							poiMap.put("lng", locMap.get("lng"));
							poiMap.put("province", "");
							poiMap.put("city", "");
							poiMap.put("cityCode", "");
							poiMap.put("poiName", poiMap.get("name"));
						}
					}
					Log.e("googlePoiList", ToolUtil.listToJson(googlePoiList));
					return googlePoiList;
				}

			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
			List list = new ArrayList();
			return list;
		}
	}


	/**
	 * Only onGetPoiResult is used. It stores the result before clearing isGeting, so the polling
	 * loop finds poiResult set once it stops waiting.
	 */
	OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
		public void onGetPoiResult(PoiResult result) {
			poiResult = result;
			isGeting = false;
		}

		public void onGetPoiDetailResult(PoiDetailResult result) {
		}

		public void onGetPoiDetailResult(PoiDetailSearchResult result) {
		}

		@Override
		public void onGetPoiIndoorResult(PoiIndoorResult result) {

		}
	};

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.bottom_silent, R.anim.bottom_out);
	}
}
