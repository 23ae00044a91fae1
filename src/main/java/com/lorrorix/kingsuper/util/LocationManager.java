/*
 * Fetches a single device location through the location SDK and reports it to an
 * OnLocationListener as a LocationInfo. start creates the LocationClient, registers
 * mLocationListener and applies the options. The listener stops the client on the first callback,
 * so each start delivers one result. A usable fix is copied into LocationInfo; any other outcome
 * reports null.
 */
package com.lorrorix.kingsuper.util;

import android.app.Activity;
import android.util.Log;

import com.lorrorix.kingsuper.model.sys.LocationInfo;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationManager
{
	/**
	 * Created anew by each start call; the listener stops it through this field.
	 */
	public LocationClient mLocationClient = null;
	Activity baseActivity;

	LocationClientOption option = null;
	OnLocationListener onLocationListener;

	public LocationManager(Activity activity, OnLocationListener listener)
	{
		baseActivity = activity;
		onLocationListener = listener;
	}

	public void start()
	{
		mLocationClient = new LocationClient(baseActivity);

		mLocationClient.registerLocationListener(mLocationListener);
		option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//设置返回经纬度坐标类型
		// The 1000 ms interval asks for repeated fixes, but the callback stops the client after
		// the first one.
		option.setScanSpan(1000);//设置发起定位请求的间隔，ms
		option.setOpenGps(true);//设置是否使用gps
		option.setLocationNotify(true);//设置是否当GPS有效时输出GPS结果
		option.setIgnoreKillProcess(false);//设置是否在stop的时候杀死定位进程
		option.SetIgnoreCacheException(false);
		// 5*60*1000 ms is 300000 ms, which is five minutes.
		option.setWifiCacheTimeOut(5*60*1000);
		option.setEnableSimulateGps(false);
		option.setIsNeedLocationPoiList(true);
		option.setIsNeedAddress(true);//是否需要地址信息
		option.setNeedNewVersionRgc(true);//是否需要最新版本的地址信息
		option.setIsNeedLocationDescribe(true);//是否需要地址位置描述

		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	//	实现定位回调监听
	public BDAbstractLocationListener mLocationListener = new BDAbstractLocationListener()
	{


		@Override
		public void onReceiveLocation(BDLocation location)
		{
			// Stopping first makes this a one-shot reading, whether or not the fix succeeds.
			mLocationClient.stop();
			if ( location != null )
			{
				int locType = location.getLocType();
				// Only these four location types count as a fix. Every other type is logged and
				// then reported as null below.
				if ( locType == BDLocation.TypeGpsLocation || locType == BDLocation.TypeNetWorkLocation
						|| locType == BDLocation.TypeOffLineLocation || locType == BDLocation.TypeCacheLocation )
				{
					double lat = location.getLatitude();
					double lng = location.getLongitude();
					location.getAddress();
					String country = location.getCountry();
					String province = location.getProvince();
					String city = location.getCity();
					String district = location.getDistrict();
					String street = location.getStreet();
					String streetNumber = location.getStreetNumber();
					String cityCode = location.getCityCode();
					String adCode = location.getAdCode();
					String locationDescribe = location.getLocationDescribe();
					String floor = location.getFloor();
					int loacationIndoor = location.getGpsAccuracyStatus();

					LocationInfo info = new LocationInfo();
					info.setCountry(location.getCountry());
					info.setLat(lat);
					info.setLng(lng);
					info.setAddress(locationDescribe);
					info.setProvince(province);
					info.setCity(city);
					info.setDis(district);
					info.setStreet(street);
					// The place name defaults to the address string and is replaced by the first
					// POI name when the POI list has entries.
					String poiName = location.getAddrStr();
					if ( location.getPoiList() != null && location.getPoiList().size() > 0 )
					{
						poiName = location.getPoiList().get(0).getName();
					}
					info.setPoiName(poiName);
					info.setCityCode(location.getCityCode());
					// 0: location outside China
					if ( location.getLocationWhere() == 0 )
					{
						info.setIsCn(0);
					}
					else
					{
						info.setIsCn(1);
					}

					if ( onLocationListener != null )
					{
						onLocationListener.onResult(info);
					}
					return;
				}
				else
				{
					Log.e("AmapError","location Error, ErrCode:"
							+ location.getLocType() + ", errInfo:"
							+ location.getLocTypeDescription());
				}
			}

			// Reached for a null location or an unusable type; the success path returns before
			// this.
			onLocationListener.onResult(null);
		}
	};

	/**
	 * Receives one LocationInfo per start call, or null when no fix was obtained.
	 */
	public interface OnLocationListener
	{
		//定位回调监听
		public void onResult(LocationInfo locationInfo);
	}
}
