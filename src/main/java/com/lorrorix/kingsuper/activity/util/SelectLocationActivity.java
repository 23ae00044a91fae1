/*
 * Lets the user pick a nearby place and returns its fields as string extras under
 * RESULT_CODE_SELECT_OK. Once onLocation receives a location, the load-more view is reloaded and
 * getData supplies each page. It uses a Baidu nearby POI search when the location is missing or
 * marked as in China, and GoogleAPIService otherwise. Baidu answers through a listener, so getData
 * blocks while polling the shared poiResult and isGeting fields. Google paging instead carries
 * next_page_token between calls. Every row map holds at least address, title, lat, lng, province,
 * city, cityCode and poiName; the list shows address and title, and the tap handler copies the
 * whole map out.
 */
package com.lorrorix.kingsuper.activity.util;

import android.content.Intent;
import android.os.Bundle;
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
import com.lorrorix.kingsuper.model.User;
import com.lorrorix.kingsuper.model.UserInfo;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SelectLocationActivity extends BaseActivity {

    public static final int RESULT_CODE_SELECT_OK = 324211234;
    SimpleAdapter adapter;
    List<Map<String, String>> dataList = new ArrayList<>();
    CustListView listView;

    LocationInfo locationInfo;

    EditText txtSeachTxt;

    SmartLoadMoreView loadMoreView;
    UserInfo userInfo;
    User user;

    private SmartRefreshLayout refreshLayout;

    PoiSearch mPoiSearch = null;
    PoiResult poiResult;
    /**
     * Set before each Baidu search and cleared by the listener once a result arrives. It is
     * volatile so the polling loop in getData sees the listener's write.
     */
    volatile boolean isGeting = false;
    OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {
        @Override
        public void onGetPoiResult(PoiResult result) {
            // The result is stored before the flag is cleared, so getData does not read poiResult
            // until it has been set.
            poiResult = result;
            isGeting = false;
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };

    /**
     * An empty token means the next Google request starts a fresh nearby search; otherwise it
     * fetches the following page of the previous one. It is reset on page 0.
     */
    String next_page_token = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_location);

        userInfo = getCurrentUserInfo();
        user = getCurrentUser();

        txtSeachTxt = (EditText) findViewById(R.id.txtSeachTxt);
        txtSeachTxt.addTextChangedListener(new TextWatcher() {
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

        txtSeachTxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Action 0 or the search action reloads the list, but only when a KeyEvent comes
                // with it and the box is not blank. Returning true consumes the action.
                if (i==0||i== EditorInfo.IME_ACTION_SEARCH) {
                    if (keyEvent==null) {
                        return false;
                    }
                    if (ToolUtil.stringIsNull(txtSeachTxt.getText().toString())) {
                        showToast("请输入搜索内容");
                        return false;
                    }
                    hideInput(txtSeachTxt);
                    loadMoreView.reload();
                    return true;
                }
                return false;
            }
        });

        listView = (CustListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);

        adapter = new SimpleAdapter(this, dataList, R.layout.select_location_list_render,
                new String[]{"address", "title"}, new int[]{R.id.txtSnippet, R.id.txtTitle}) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                final Map<String, String> map = dataList.get(position);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every key of the row map, not just the displayed address and title, is
                        // copied into the result intent as a string extra.
                        Iterator it = map.keySet().iterator();
                        String key = null;
                        Intent intent = new Intent();
                        while (it.hasNext()) {
                            key = (String) it.next();
                            intent.putExtra(key, map.get(key));
                        }

                        SelectLocationActivity.this.setResult(RESULT_CODE_SELECT_OK, intent);
                        SelectLocationActivity.this.finish();
                    }
                });
                return view;
            }
        };

        loadMoreView = new SmartLoadMoreView(this, listView, adapter, dataList);

        loadMoreView.init(refreshLayout, false);

        getCurrentLocation();
    }

    @Override
    public void onLocation(LocationInfo locationInfo, boolean succ) {
        this.locationInfo = locationInfo;
        if (!succ) {
            finish();
            return;
        }
        if (locationInfo != null) {
            loadMoreView.reload();
        }
    }

    /**
     * Choosing "none" returns the select-OK code with only an empty title extra.
     */
    public void setNone(View v) {
        Intent intent = new Intent();
        intent.putExtra("title", "");

        SelectLocationActivity.this.setResult(RESULT_CODE_SELECT_OK, intent);
        SelectLocationActivity.this.finish();
    }

    @Override
    public List getData(int page) {
        List list = new ArrayList<>();
        try {
            // Page 0 starts a new search, so earlier rows and the Google page token are discarded.
            if (page == 0) {
                dataList.clear();
                next_page_token = "";
            }
            // The data count is set very high before each load and dropped to 0 only when Baidu
            // returns no POIs.
            loadMoreView.setDataCount(999999);

            //国内使用百度地图，国外使用谷歌地图
            if (locationInfo == null || locationInfo.getIsCn() == 1) {
                // A fresh PoiSearch is built on each call, and the previous instance is destroyed
                // before the new one gets the listener.
                if (mPoiSearch != null) {
                    mPoiSearch.destroy();
                }
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
                PoiNearbySearchOption option = new PoiNearbySearchOption();

                // Without a location, the caller's lat and lng extras are used, each defaulting to
                // 0.
                if (locationInfo != null) {
                    option.location(new LatLng(locationInfo.getLat(), locationInfo.getLng()));
                } else {
                    Double lat = getIntent().getDoubleExtra("lat", 0d);
                    Double lng = getIntent().getDoubleExtra("lng", 0d);
                    option.location(new LatLng(lat, lng));
                }

                // The typed text is the keyword. If the box is blank, the current address is used;
                // with no location, no keyword is set at all.
                if (ToolUtil.stringIsNull(txtSeachTxt.getText().toString())) {
                    if (locationInfo != null) {
                        option.keyword(locationInfo.getAddress());
                    }
                } else {
                    option.keyword(txtSeachTxt.getText().toString());
                }
                option.radius(100000);
                option.pageNum(page);

                poiResult = null;
                isGeting = true;
                mPoiSearch.searchNearby(option);

                // Polls every 200 ms and gives up after 10 seconds, so a slow search blocks the
                // calling thread for up to about 10 s.
                long startTime = System.currentTimeMillis();
                while (isGeting) {
                    Thread.sleep(200);
                    if (System.currentTimeMillis() - startTime > 10000) {
                        // 超时取消
                        return null;
                    }
                }

                List<PoiInfo> result = poiResult.getAllPoi();
                if (result != null && result.size() > 0) {
                    for (int i = 0; i < result.size(); i++) {
                        PoiInfo info = result.get(i);
                        Map<String, String> tempmap = new HashMap<>();
                        tempmap.put("address", info.getAddress());
                        tempmap.put("title", info.getName());
                        tempmap.put("lat", info.getLocation().latitude + "");
                        tempmap.put("lng", info.getLocation().longitude + "");
                        tempmap.put("province", info.getProvince());
                        tempmap.put("city", info.getCity());
                        tempmap.put("cityCode", info.getCity());
                        tempmap.put("poiName", info.getName());
                        Log.e("Area:", ToolUtil.mapToJson(tempmap));
                        list.add(tempmap);
                    }
                } else {
                    loadMoreView.setDataCount(0);
                }
            } else {
                // This branch is reached only with a non-null locationInfo, because a null one
                // takes the Baidu branch above.
                GoogleAPIService apiService = new GoogleAPIService();
                String keyword = txtSeachTxt.getText().toString();
                if (ToolUtil.stringIsNull(keyword)) {
                    keyword = locationInfo.getAddress();
                }

                // With a saved page token, the request asks for the next page. Otherwise it is a
                // nearby search around the current point with 50000, "food" and the keyword.
                String json = ((JsonObject) (ToolUtil.stringNotNull(next_page_token)
                        ? apiService.getPoi(next_page_token)
                        : apiService.getPoi(locationInfo.getLat(), locationInfo.getLng(), 50000, "food", keyword)).body()).toString();
                Log.e("googleJSON", json);
                Map<String, String> map = ToolUtil.jsonToMap(json);
                // Only an OK status yields rows. The next token, which is null when the response
                // has none, is saved for the following call.
                if (map.containsKey("status") && map.get("status").equals("OK")) {
                    next_page_token = map.get("next_page_token");
                    list = ToolUtil.jsonToList(map.get("results"));
                    if (list != null && list.size() > 0) {
                        for (Object object : list) {
                            // Each Google result is reshaped in place to carry the same keys as a
                            // Baidu row. Its lat and lng are read from the nested
                            // geometry.location object.
                            Map<String, String> temp = (Map<String, String>) object;
                            temp.put("address", temp.get("vicinity"));
                            temp.put("title", temp.get("name"));
                            temp.put("areaName", temp.get("name"));
                            Map<String, String> geometry = ToolUtil.jsonToMap(temp.get("geometry"));
                            geometry = ToolUtil.jsonToMap(geometry.get("location"));
                            temp.put("lat", geometry.get("lat"));
                            temp.put("lng", geometry.get("lng"));
                            temp.put("province", "");
                            temp.put("city", "");
                            temp.put("cityCode", "");
                            temp.put("poiName", temp.get("name"));
                        }
                    }
                } else {
                    // A non-OK status returns the still-empty list and leaves the page token
                    // unchanged.
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<>();
        }

        return list;
    }
}
