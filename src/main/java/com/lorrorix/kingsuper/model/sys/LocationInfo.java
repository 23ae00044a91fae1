/*
 * Holds one location fix in boxed fields, so each value stays null until a setter or BaseModel's
 * map constructor fills it, which tells "not known" apart from zero.
 */
package com.lorrorix.kingsuper.model.sys;

import com.wm.lib.common.BaseModel;

import java.util.Map;

/**
 * Where the device is: coordinates, address parts and the nearest place name.
 */
public class LocationInfo extends BaseModel {
	/**
	 * An unset coordinate is null, so assigning getLat() or getLng() to a double before it is set
	 * throws NullPointerException.
	 */
	private Double lat;
	private Double lng;
	private String country;
	private String province;
	private String city;
	private String dis;//县、区
	private String street;
	private String address;
	private String poiName;
	private String cityCode;
	/**
	 * Null until set, which is neither of the two coded values, so check for null before unboxing
	 * or comparing it with 1.
	 */
	private Integer isCn;//1：国内，0：国外

	public LocationInfo() {
		super();
	}

	public LocationInfo(Map<String, String> map) {
		super(map);
	}

	public LocationInfo(Map<String, String> map, boolean isReal) {
		super(map, isReal);
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDis(String dis) {
		this.dis = dis;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPoiName() {
		return poiName;
	}

	public void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public Integer getIsCn() {
		return isCn;
	}

	public void setIsCn(Integer isCn) {
		this.isCn = isCn;
	}
}
