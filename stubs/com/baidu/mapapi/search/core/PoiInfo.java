/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves: a place. A run fills
 * the fields of the places it hands to PoiSearch.setPlaces.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String address;
    public String province;
    public String city;
    public LatLng location;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public LatLng getLocation() {
        return location;
    }
}
