/*
 * Shows a paged list of nearby places from a map POI search and returns the tapped place to the
 * calling activity as intent extras. SmartLoadMoreView pages by calling getData with a page
 * number. getData blocks its calling thread until the shared listener stores the asynchronous
 * result and clears isGeting. The search centres on the last location given to onLocation, or else
 * on the intent's lat/lng extras. Its keyword is the search box text, or else the location's
 * address.
 */
package com.lorrorix.kingsuper.activity.dynamic.select.search;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.select.SelectLabelActivity;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddressView extends BaseView implements ISearchTextChange {
    CustListView listView;
    /**
     * The same list object is handed to the adapter and to SmartLoadMoreView, so getData clearing
     * it on page 0 empties what the list shows.
     */
    List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
    SimpleAdapter adapter;
    SmartLoadMoreView loadMoreView;

    PoiResult poiResult;
    PoiSearch mPoiSearch = null;
    LocationInfo locationInfo;
    /**
     * Set true just before each search and cleared only by the listener; getData polls it to know
     * the result has arrived.
     */
    boolean isGeting = false;
    OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult arg0) {
            // The result is stored before the flag is cleared, so once getData sees isGeting
            // false, poiResult already holds the reply.
            poiResult = arg0;
            isGeting = false;
        }

        @Override
        public void onGetPoiDetailResult(PoiDetailResult arg0) {

        }

        @Override
        public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

        }

        @Override
        public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

        }
    };
    private SmartRefreshLayout refreshLayout;

    public AddressView(Context context) {
        super(context);
        // The cast means this view must be built with a SelectLabelActivity context; any other
        // context throws ClassCastException here.
        baseActivity = (SelectLabelActivity) context;
    }

    SelectLabelActivity baseActivity;
    String text = "";

    @Override
    public void onCreate() {
        super.onCreate();
        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_label_address_view, this);
        listView = (CustListView) findViewById(R.id.listView);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts paging through loadMoreView, which calls getData again
                // from page 0.
                loadMoreView.refresh();
            }
        });

        adapter = new SimpleAdapter(baseActivity, dataList, R.layout.dynamic_select_address_render,
                new String[] { "address", "title" }, new int[] { R.id.txtSnippet, R.id.txtTitle }) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                view = super.getView(position, view, parent);

                // Captured when the row is bound, so the click returns the map that was at this
                // position at that time.
                Map map = dataList.get(position);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every key of the row map, including lat, lng, province and city, becomes
                        // a string extra on the result intent.
                        Iterator it = map.keySet().iterator();
                        Intent intent = new Intent();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            intent.putExtra(key, (String) map.get(key));
                        }
                        baseActivity.setResult(baseActivity.RESULT_OK, intent);
                        baseActivity.finish();
                    }
                });
                return view;
            }
        };
        // Built after the adapter because it takes the adapter and dataList that the list view
        // renders.
        loadMoreView = new SmartLoadMoreView(this, baseActivity, listView, adapter, dataList);
        loadMoreView.init(refreshLayout, false);
        // Applies any text that onChange stored before the view was created.
        setTextView(R.id.txtLabel, text);
    }

    @Override
    public void onLocation(LocationInfo info, boolean isSuccess) {
        super.onLocation(info, isSuccess);
        this.locationInfo = info;
        // locationInfo is replaced even on a failed fix, possibly with null, so a later getData
        // falls back to the intent's coordinates.
        if (!isSuccess) {
            return;
        }
        // Refreshes only after onCreate has built loadMoreView; an earlier location is simply kept
        // for the first getData.
        if (isCreate) {
            if (locationInfo != null) {
                loadMoreView.refresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // loadMoreView is null until onCreate runs, so a refresh before then does nothing.
        if (loadMoreView != null) {
            loadMoreView.reload();
        }
    }

    @Override
    public List getData(int page) {
        try {
            if (page == 0) {
                dataList.clear();
            }
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();

            // Each call destroys the previous PoiSearch and binds a new one to the same listener.
            if (mPoiSearch != null) {
                mPoiSearch.destroy();
            }
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
            PoiNearbySearchOption option = new PoiNearbySearchOption();
            if (locationInfo != null) {
                option.location(new LatLng(locationInfo.getLat(), locationInfo.getLng()));
            } else {
                // With no location the centre comes from the intent's lat and lng extras, each 0
                // if absent.
                Double lat = baseActivity.getIntent().getDoubleExtra("lat", 0);
                Double lng = baseActivity.getIntent().getDoubleExtra("lng", 0);
                option.location(new LatLng(lat, lng));
            }
            // An empty search box uses the location's address as keyword; with no location as
            // well, no keyword is set.
            if (ToolUtil.stringIsNull(baseActivity.txtSearch.getText().toString())) {
                if (locationInfo != null) {
                    option.keyword(locationInfo.getAddress());
                }
            } else {
                option.keyword(baseActivity.txtSearch.getText().toString());
            }
            option.radius(100000); // 检索半径，单位是米
            option.pageNum(page);
            isGeting = true;
            mPoiSearch.searchNearby(option);
            // Polls every 200 ms; if isGeting is still true after 10000 ms, getData returns null
            // instead of a list.
            long start = System.currentTimeMillis();
            while (isGeting) {
                Thread.sleep(200);
                if (System.currentTimeMillis() - start > 10000) {
                    return null;
                }
            }
            List<PoiInfo> poiList = poiResult.getAllPoi();
            // Every answered search first sets the count to 999999; only a missing or empty POI
            // list lowers it to 0.
            loadMoreView.setDataCount(999999);
            if (poiList != null && poiList.size() > 0) {
                for (int i = 0; i < poiList.size(); i++) {
                    PoiInfo info = poiList.get(i);
                    // address and title fill the row's two text views; the other keys only travel
                    // as extras when the row is tapped. lat and lng are turned into strings by
                    // concatenation.
                    Map map = new HashMap<String, String>();
                    map.put("address", info.getAddress());
                    map.put("title", info.getName());

                    map.put("areaName", info.getName());
                    map.put("lat", "" + info.getLocation().latitude);
                    map.put("lng", "" + info.getLocation().longitude);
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

            return list;
        } catch (Exception e) {
            // Any exception yields an empty list, not null.
            e.printStackTrace();
            return new ArrayList();
        }
    }

    @Override
    public void onChange(String text) {
        // The text is kept so onCreate can show it; the label is set now only if the view already
        // exists.
        this.text = text;
        if (isCreate) {
            setTextView(R.id.txtLabel, text);
        }
    }
}
