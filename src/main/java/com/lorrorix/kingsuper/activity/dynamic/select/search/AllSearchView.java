/*
 * Builds one combined search page: friends, topics and products from an HTTP search, and up to
 * three nearby places from a map POI search. onRefresh posts the search box text to
 * apiMyDynamic/searchAll and fills the three lists. It then starts a worker thread that runs the
 * blocking POI search and hands its rows to the main-thread handler, which redraws the address
 * section. A location arriving after onCreate requests one also starts the address search. Tapping
 * any row passes that row's map to the activity's setLabel.
 */
package com.lorrorix.kingsuper.activity.dynamic.select.search;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorrorix.kingsuper.R;
import com.lorrorix.kingsuper.activity.dynamic.select.SelectLabelActivity;
import com.lorrorix.kingsuper.model.sys.ActionResult;
import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.lorrorix.kingsuper.pub.OnHttpResultListener;
import com.lorrorix.kingsuper.util.AsyncLoader;
import com.lorrorix.kingsuper.util.HttpUtil;
import com.lorrorix.kingsuper.util.ToolUtil;
import com.lorrorix.kingsuper.view.BaseView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AllSearchView extends BaseView implements ISearchTextChange {
    List<Map<String, String>> friendList = new ArrayList<Map<String, String>>();
    List<Map<String, String>> topicList = new ArrayList<Map<String, String>>();
    /**
     * loader draws user avatars with a head placeholder; loaderImage draws product logos with a
     * default image placeholder.
     */
    AsyncLoader loader, loaderImage;

    List<Map<String, String>> addressList = new ArrayList<Map<String, String>>();

    List<Map<String, String>> productList = new ArrayList<Map<String, String>>();
    LocationInfo locationInfo;

    /**
     * volatile so the value written in the listener is seen by the thread polling in
     * getLocationData.
     */
    volatile PoiResult poiResult;
    /**
     * Bound to the looper of the thread that builds the view, so initAddress runs there; any
     * message, whatever its what, redraws the address section.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            initAddress();
        }
    };

    PoiSearch mPoiSearch = null;
    /**
     * volatile because it is written by the search callback and read in the polling loop on a
     * worker thread.
     */
    volatile boolean isGeting = false;
    OnGetPoiSearchResultListener onGetPoiSearchResultListener = new OnGetPoiSearchResultListener() {

        @Override
        public void onGetPoiResult(PoiResult arg0) {
            // Stored before the flag is cleared, so the poller never reads the result ahead of it
            // being set.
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

    public AllSearchView(Context context) {
        super(context);
        // The cast requires a SelectLabelActivity context; any other context throws
        // ClassCastException.
        baseActivity = (SelectLabelActivity) context;
    }

    SelectLabelActivity baseActivity;
    String text = "";

    @Override
    public void onCreate() {
        super.onCreate();
        this.loader = new AsyncLoader(baseActivity, R.drawable.user_head_normal, true);
        this.loaderImage = new AsyncLoader(baseActivity, R.drawable.default_image_01, false);

        LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_label_all_search_view, this);
        // Shows text that onChange may have stored before creation.
        setTextView(R.id.txtLabel, text);
        // The answer comes back through onLocation, which then starts the address search.
        baseActivity.getCurrentLocation();
    }

    @Override
    public void onLocation(LocationInfo info, boolean isSuccess) {
        super.onLocation(info, isSuccess);
        this.locationInfo = info;
        if (!isSuccess) {
            return;
        }
        // Unlike AddressView this does not check isCreate, so a location delivered at any time
        // starts a search.
        if (locationInfo != null) {
            requestLocation();
        }
    }

    private void requestLocation() {
        // getLocationData blocks while polling, so it runs on a new thread; the handler message
        // moves the view work back to the handler's thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // On a timeout addressList becomes null, which initAddress treats like an empty
                // list.
                addressList = getLocationData(0);
                handler.sendEmptyMessage(0);
            }
        }.start();
    }

    private void initAddress() {
        // Header hidden and rows removed first, so an empty result leaves the section blank
        // instead of showing old places.
        findViewById(R.id.contentAddressTip).setVisibility(View.GONE);
        LinearLayout content = (LinearLayout) findViewById(R.id.contentAddress);
        content.removeAllViews();
        if (addressList != null && addressList.size() > 0) {
            findViewById(R.id.contentAddressTip).setVisibility(View.VISIBLE);
            for (int i = 0; i < addressList.size(); i++) {
                Map map = addressList.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_address_render, null);
                setTextView(R.id.txtTitle, (String) map.get("title"), view);
                setTextView(R.id.txtSnippet, (String) map.get("address"), view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseActivity.setLabel(map);
                    }
                });
                content.addView(view);
                // Stops after index 2, so at most three places are shown whatever the search
                // returned.
                if (i == 2) {
                    break;
                }
            }
        }
    }

    /**
     * Hides all three section headers, then shows and rebuilds only the sections that have rows; a
     * section whose new list is empty keeps its header hidden but its rows are not removed.
     */
    private void initView() {
        findViewById(R.id.contentFriendTip).setVisibility(View.GONE);
        findViewById(R.id.contentTopicTitleTip).setVisibility(View.GONE);
        findViewById(R.id.contentProductTip).setVisibility(View.GONE);
        if (friendList != null && friendList.size() > 0) {
            findViewById(R.id.contentFriendTip).setVisibility(View.VISIBLE);
            LinearLayout content = (LinearLayout) findViewById(R.id.contentFriend);
            content.removeAllViews();
            for (int i = 0; i < friendList.size(); i++) {
                Map map = friendList.get(i);
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.dynamic_select_label_all_search_view_friend_item, null);
                ImageView imgUserHead = (ImageView) view.findViewById(R.id.imgHead);
                loader.displayImage((String) map.get("userImg"), imgUserHead);
                setTextView(R.id.txtUserNickName, (String) map.get("userNickName"), view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseActivity.setLabel(map);
                    }
                });
                content.addView(view);
            }
        }
        if (topicList != null && topicList.size() > 0) {
            findViewById(R.id.contentTopicTitleTip).setVisibility(View.VISIBLE);
            LinearLayout content = (LinearLayout) findViewById(R.id.contentTopicTitle);
            content.removeAllViews();
            for (int i = 0; i < topicList.size(); i++) {
                Map map = topicList.get(i);
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dynamic_select_topic_title_item, null);
                setTextView(R.id.txtDesc, (String) map.get("topicTitle"), view);
                // topicJoin is shown with a fixed suffix appended after it.
                setTextView(R.id.txtTopicJoin, (String) map.get("topicJoin") + "人参与", view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseActivity.setLabel(map);
                    }
                });
                content.addView(view);
            }
        }
        if (productList != null && productList.size() > 0) {
            findViewById(R.id.contentProductTip).setVisibility(View.VISIBLE);
            LinearLayout content = (LinearLayout) findViewById(R.id.contentProduct);
            content.removeAllViews();
            for (int i = 0; i < productList.size(); i++) {
                Map map = productList.get(i);
                View view = LayoutInflater.from(getContext())
                        .inflate(R.layout.public_select_product_list_render_dynamic2, null);
                setTextView(R.id.txtProductTitle, (String) map.get("title"), view);
                setTextView(R.id.txtOrgName, (String) map.get("userNickName"), view);
                ImageView imgProductLogo = (ImageView) view.findViewById(R.id.imgProductLogo);
                loaderImage.displayImage((String) map.get("logo"), imgProductLogo);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        baseActivity.setLabel(map);
                    }
                });
                content.addView(view);
            }
        }
    }

    /**
     * synchronized so calls from the location and refresh threads run one at a time, since they
     * share mPoiSearch, isGeting and poiResult. Unlike AddressView, the PoiSearch is made once and
     * reused, and no paging count is kept.
     */
    public synchronized List<Map<String, String>> getLocationData(int page) {
        try {
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();

            if (mPoiSearch == null) {
                mPoiSearch = PoiSearch.newInstance();
                mPoiSearch.setOnGetPoiSearchResultListener(onGetPoiSearchResultListener);
            }
            PoiNearbySearchOption option = new PoiNearbySearchOption();
            if (locationInfo != null) {
                option.location(new LatLng(locationInfo.getLat(), locationInfo.getLng()));
            } else {
                // Without a location the centre comes from the intent's lat and lng extras, each 0
                // if absent.
                Double lat = baseActivity.getIntent().getDoubleExtra("lat", 0);
                Double lng = baseActivity.getIntent().getDoubleExtra("lng", 0);
                option.location(new LatLng(lat, lng));
            }
            // Empty search text falls back to the location's address as keyword; with no location
            // either, no keyword is set.
            if (ToolUtil.stringIsNull(baseActivity.txtSearch.getText().toString())) {
                if (locationInfo != null) {
                    option.keyword(locationInfo.getAddress());
                }
            } else {
                option.keyword(baseActivity.txtSearch.getText().toString());
            }
            option.radius(100000); // 检索半径，单位是米
            option.pageNum(page);
            // Set before searchNearby so a callback that comes back quickly clears it instead of
            // being overwritten afterwards.
            isGeting = true;
            mPoiSearch.searchNearby(option);
            long start = System.currentTimeMillis();
            // Polls every 200 ms and returns null if no result has arrived after 10000 ms.
            while (isGeting) {
                Thread.sleep(200);
                if (System.currentTimeMillis() - start > 10000) {
                    return null;
                }
            }
            List<PoiInfo> poiList = poiResult.getAllPoi();
            if (poiList != null && poiList.size() > 0) {
                for (int i = 0; i < poiList.size(); i++) {
                    PoiInfo info = poiList.get(i);
                    // Same row keys as AddressView, so setLabel gets the same fields from either
                    // view; lat and lng become strings by concatenation.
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
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception yields an empty list, so only a timeout gives null.
            return new ArrayList();
        }
    }

    @Override
    public void onChange(String text) {
        this.text = text;
        if (isCreate) {
            setTextView(R.id.txtLabel, text);
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only after onCreate, because the result callback fills sections that exist only once the
        // layout is inflated.
        if (isCreate) {
            loadData();
        }
    }

    private void loadData() {
        // Sends the current user id and the raw search box text as searchName.
        Map parameter = new HashMap<String, String>();
        parameter.put("userId", getCurrentUserId());
        parameter.put("searchName", baseActivity.txtSearch.getText().toString());
        HttpUtil.doPost("apiMyDynamic/searchAll", parameter, new OnHttpResultListener() {

            @Override
            public void onResult(ActionResult result) {
                if (result.isSuccess()) {
                    // Each list is replaced wholesale by the server's lists, not merged with
                    // earlier results.
                    topicList = ToolUtil.jsonToList(result.getMapList().get("topicList"));
                    friendList = ToolUtil.jsonToList(result.getMapList().get("friendList"));
                    productList = ToolUtil.jsonToList(result.getMapList().get("productList"));
                    // Copies title into productTitle on each product row, so the map passed to
                    // setLabel carries both keys.
                    for (Map map : productList) {
                        map.put("productTitle", map.get("title"));
                    }
                    initView();
                } else {
                    // A failed search shows the server message and leaves the three lists and
                    // sections as they were.
                    showToast(result.getMessage());
                }
            }
        });

        // The address search starts at once without waiting for the HTTP reply, so the two parts
        // refresh independently.
        requestLocation();
    }
}
