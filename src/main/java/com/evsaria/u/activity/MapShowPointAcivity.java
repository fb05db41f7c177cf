/*
 * Shows a merchant point on a Baidu map. Latitude and longitude strings arrive as intent extras
 * and are reverse-geocoded by a GeoCoder, whose callback draws a single marker and centres the map
 * on it. Alongside this, a LocationClient reports the device position every ten seconds into the
 * map's my-location layer. A broadcast receiver turns two SDK error actions into toasts. onCreate
 * starts all of these, and onDestroy stops and releases them.
 */
package com.evsaria.u.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.evsaria.u.MyApplication;
import com.evsaria.u.R;
import com.evsaria.u.logic.TitleActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/** 显示商户坐标位置 */
public class MapShowPointAcivity extends TitleActivity implements
		OnGetGeoCoderResultListener {

	private static final String LTAG = MapShowPointAcivity.class
			.getSimpleName();
	public static String INTENTKEY_STRING_LAT = "intentkey_string_lat";
	public static String INTENTKEY_STRING_LNG = "intentkey_string_lng";

	@ViewInject(id = R.id.mapshowpoint_map)
	private MapView mMapView;

	private BaiduMap mBaiduMap;

	private MyApplication myApplication;

	private String showLat, showLng;

	private SDKReceiver mReceiver;

	/**
	 * Registered in onCreate for the two actions added to iFilter and unregistered in onDestroy;
	 * any other action is ignored.
	 */
	public class SDKReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String s = intent.getAction();
			if (s.equals("permission check error")) {
				Toast.makeText(MapShowPointAcivity.this,
						"key 验证出错! 请在 AndroidManifest.xml 文件中检查 key 设置",
						Toast.LENGTH_SHORT).show();
			} else if (s
					.equals("network error")) {
				Toast.makeText(MapShowPointAcivity.this, "网络出错",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Both geocode callbacks behave the same. On a null or failed result they show a toast and
	 * leave the map untouched. Otherwise clear() removes any earlier marker so only one remains,
	 * and the map is moved to the result's location.
	 */
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapShowPointAcivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		mBaiduMap.clear();
		mBaiduMap
				.addOverlay(new MarkerOptions()
						.position(result.getLocation())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon_location))); 
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			Toast.makeText(MapShowPointAcivity.this, "抱歉，未能找到结果",
					Toast.LENGTH_LONG).show();
			return;
		}
		mBaiduMap.clear();
		mBaiduMap
				.addOverlay(new MarkerOptions()
						.position(result.getLocation())
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.map_icon_location))); 
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result
				.getLocation()));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Receiver registration comes first in onCreate, before any map object is set up, and it
		// is undone first in onDestroy.
		myApplication = (MyApplication) getApplication();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mReceiver = new SDKReceiver();
		registerReceiver(mReceiver, iFilter);

		setContentView(R.layout.activity_mapshowpoint);
		super.onCreate(savedInstanceState);

		mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL; // 定位模式为：普通定位模式（贴在地图上，跟地图一起移动）
		mBaiduMap = mMapView.getMap();

		mMapView.showScaleControl(true); // 标尺
		mMapView.showZoomControls(true); // 缩放

		// Zoom level 14 is applied before the geocode result arrives, so recentering with
		// newLatLng in the callback keeps this zoom.
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		mBaiduMap.setMapStatus(msu);

		mSearch = GeoCoder.newInstance();
		mSearch.setOnGetGeoCodeResultListener(this);
		// showLat and showLng are only set in initData. Double.valueOf throws on a null or
		// non-numeric extra, so both extras must be numeric strings. The marker is later drawn at
		// the location the reverse geocode returns, not directly from these values.
		LatLng ptCenter = new LatLng(Double.valueOf(showLat), Double.valueOf(showLng)); 
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));

		// 定位图层初始化
		mBaiduMap.setMyLocationEnabled(true); // 设置定位为可用
		// 定位初始化
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		// Fixes are requested in gcj02 coordinates, and setScanSpan(10000) asks for a new fix
		// every 10000 ms, i.e. every 10 seconds.
		option.setCoorType("gcj02");
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	@Override
	protected void initData() {
		super.initData();
		showLat = getIntent().getStringExtra(INTENTKEY_STRING_LAT);
		showLng = getIntent().getStringExtra(INTENTKEY_STRING_LNG);
	}

	@Override
	protected void initView() {
		super.initView();
		showTitleIBtnLeft();
		setTitleCenterTxt(getResources()
				.getString(R.string.title_mapshowpoint));
	}

	@Override
	protected void onResume() {
		// The map view is resumed and paused together with the activity, before the super calls in
		// both cases.
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Teardown runs in this order: receiver, location updates, location layer, map view,
		// geocoder. mMapView is nulled near the end, so a location callback arriving afterwards
		// hits the null check in onReceiveLocation and returns.
		unregisterReceiver(mReceiver);
		mLocClient.stop(); // 定位SDK
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mSearch.destroy();
		mMapView = null;
		super.onDestroy();
	}

	@Override
	public void onClickLeftIBtn() {
		super.onClickLeftIBtn();
		finish();
	}

	// 定位相关
	private LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	private MyLocationConfiguration.LocationMode mCurrentMode;
	private BitmapDescriptor mCurrentMarker;
	GeoCoder mSearch = null;

	// 定位监听
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Ignores null fixes and any fix delivered after onDestroy has cleared mMapView.
			if (location == null || mMapView == null)
				return;
			// Only position and accuracy radius come from the fix; the direction is always a fixed
			// 100 degrees.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius()).direction(100)// 此处设置开发者获取到的方向信息，顺时针0-360
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
		}
	}

	public void onReceivePoi(BDLocation poiLocation) {
	}

}
