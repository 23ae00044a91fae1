/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves: a location
 * fix. A run fills the public fields and hands it to LocationClient.setLocation; locType is one of
 * the Type constants for a fix and anything else (0 here) for none, locationWhere 1 a place in China
 * and 0 one abroad.
 */
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCacheLocation = 65;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    public int locType;
    public String locTypeDescription;
    public double latitude;
    public double longitude;
    public String country;
    public String province;
    public String city;
    public String cityCode;
    public String district;
    public String street;
    public String streetNumber;
    public String adCode;
    public String addrStr;
    public String locationDescribe;
    public String floor;
    public int gpsAccuracyStatus;
    public int locationWhere;
    public List<Poi> poiList = new ArrayList<>();

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddress() {
        return addrStr;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }

    public String getAdCode() {
        return adCode;
    }

    public String getAddrStr() {
        return addrStr;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public String getFloor() {
        return floor;
    }

    public int getGpsAccuracyStatus() {
        return gpsAccuracyStatus;
    }

    public int getLocationWhere() {
        return locationWhere;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
