/*
 * Process-wide wrapper around a Baidu LocationClient, created lazily through the holder idiom.
 * start builds and configures the client once but starts it on every call. Each received fix
 * updates the static LocalAddr and LocalCity, then goes to the callback set by onLocationCallBack.
 * stop releases both the client and the callback, so the next start builds a fresh client and the
 * callback must be set again.
 */
package com.core.module.map;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class MapLocation {

	public static String LocalAddr;

	public static String LocalCity;

	public interface LocationCallBack {
		public void onLocation(BDLocation location);
	}

	private LocationClient mLocationClient = null;

	private LocationCallBack mListener;

	public class MineBDLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {

			LocalAddr = location.getAddrStr();
			LocalCity = location.getCity();
			if (mListener != null) {
				mListener.onLocation(location);
			}
		}
	}

	private static class MapLocationHolder {
		private static final MapLocation INSTANCE = new MapLocation();
	}

	public static final MapLocation getInstance() {
		return MapLocationHolder.INSTANCE;
	}

	public MapLocation start(Context context) {

		if (mLocationClient == null) {
			mLocationClient = new LocationClient(context);
			mLocationClient.registerLocationListener(new MineBDLocationListener());
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
			option.setCoorType("bd09ll");
			option.setProdName("com.lk.glade");
			option.setScanSpan(0);
			option.setOpenGps(false);
			// Requesting the address is what fills getAddrStr and getCity, which the listener
			// copies into LocalAddr and LocalCity.
			option.setIsNeedAddress(true);
			mLocationClient.setLocOption(option);
		}

		mLocationClient.start();
		return this;
	}

	public void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mLocationClient = null;
		mListener = null;
	}

	public void onLocationCallBack(LocationCallBack listener) {
		mListener = listener;
	}
}
