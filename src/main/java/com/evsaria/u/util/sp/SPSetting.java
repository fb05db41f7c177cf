/*
 * Keeps app settings in the "SP_Setting" preferences file through SharePrefHelper: whether images
 * may load on mobile data, and the city and coordinates as strings. Each getter and setter pair
 * shares one private key.
 */
package com.evsaria.u.util.sp;

import android.content.Context;

public class SPSetting {

	private final String SP_NAME = "SP_Setting";

	private SharePrefHelper sharePrefHelper;

	public SPSetting(Context context) {
		sharePrefHelper = new SharePrefHelper(context, SP_NAME);
	}

	private final String KEY_LOADIMGINMOBILE = "isLoadImageInMobile";// 是否允许在移动网络下加载图片

	public boolean isLoadImageInMobile() {
		// Defaults to true, so images load on mobile data until the user turns this off;
		// DialogDishDetail passes the value straight into FinalBitmapM.display.
		return sharePrefHelper.getSharePreBoolean(KEY_LOADIMGINMOBILE, true);
	}

	public void setLoadImageInMobile(boolean isLoadImageInMobile) {
		sharePrefHelper.setSharePre(KEY_LOADIMGINMOBILE, isLoadImageInMobile);
	}

	private final String KEY_CITY = "city";// 城市

	public String getCity() {
		return sharePrefHelper.getSharePre(KEY_CITY);
	}

	public void setCity(String city) {
		sharePrefHelper.setSharePre(KEY_CITY, city);
	}

	/**
	 * Latitude and longitude are stored as strings, so callers must parse them before using them
	 * as numbers.
	 */
	private final String KEY_LAT = "lat";// 纬度

	public String getLat() {
		return sharePrefHelper.getSharePre(KEY_LAT);
	}

	public void setLat(String lat) {
		sharePrefHelper.setSharePre(KEY_LAT, lat);
	}

	private final String KEY_LNG = "lng";// 经度

	public String getLng() {
		return sharePrefHelper.getSharePre(KEY_LNG);
	}

	public void setLng(String lng) {
		sharePrefHelper.setSharePre(KEY_LNG, lng);
	}
}
