/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. A place search is a
 * map service: this one searches the places the run set with setPlaces (none by default). A nearby
 * search finds those within the radius whose name or address holds the keyword (or whose name the
 * keyword holds), nearest first, 10 a page, and answers on the main thread as Baidu does.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PoiSearch {
    private static final int PAGE_SIZE = 10;
    private static volatile List<PoiInfo> places = new ArrayList<>();
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    /**
     * Sets the places every search looks in from now on.
     */
    public static void setPlaces(List<PoiInfo> list) {
        places = new ArrayList<>(list);
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchNearby(final PoiNearbySearchOption option) {
        String keyword = option.keyword == null ? "" : option.keyword;
        List<PoiInfo> found = new ArrayList<>();
        for (PoiInfo poi : places) {
            boolean matches = keyword.isEmpty() || contains(poi.name, keyword) || contains(poi.address, keyword)
                    || poi.name != null && !poi.name.isEmpty() && keyword.contains(poi.name);
            if (matches && poi.location != null && distance(option.location, poi.location) <= option.radius) {
                found.add(poi);
            }
        }
        Collections.sort(found, (a, b) -> Double.compare(distance(option.location, a.location), distance(option.location, b.location)));
        int from = Math.min(option.pageNum * PAGE_SIZE, found.size());
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(from + PAGE_SIZE, found.size()))));
        final OnGetPoiSearchResultListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(() -> l.onGetPoiResult(result));
        }
        return true;
    }

    /**
     * Releases the search: its listener hears of no search made after this.
     */
    public void destroy() {
        listener = null;
    }

    private static boolean contains(String text, String keyword) {
        return text != null && text.contains(keyword);
    }

    /** Great-circle distance in metres. */
    private static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
