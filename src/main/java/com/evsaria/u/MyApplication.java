/*
 * Sets up process-wide services at app start: it creates the app directories, builds a Baidu
 * location client, starts Tencent stats and initialises the map SDK. It also holds the shared
 * location client and the tab activity, so other screens can reach them through the Application
 * object.
 */
package com.evsaria.u;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.evsaria.u.util.FileUtil;
import com.tencent.stat.StatService;

public class MyApplication extends Application {
	
	private LocationClient mLocationClient;
	private Activity tabActivity;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		initData();
		//初始化地图SDK
		SDKInitializer.initialize(this);
	}
	
	private void initData() {
		//文件路径
		FileUtil.checkeDirs();
		//初始化定位服务
		initLocationClient();
		
		//初始化统计分析
		StatService.startStatService(this.getApplicationContext(), "YOUR_MTA_APP_KEY", "1.6.2");
	}

	/**
	 * 初始化百度定位服务
	 */
	private void initLocationClient() {
		// 定位初始化
		if (mLocationClient == null) {
			// The null check means the client is built only once. The options below ask for
			// high-accuracy fixes in gcj02 coordinates every 3000 ms, with an address. The client
			// is configured here but not started.
			mLocationClient = new LocationClient(getApplicationContext());

			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			option.setCoorType("gcj02");
			option.setScanSpan(3000);
			option.setIsNeedAddress(true);

			mLocationClient.setLocOption(option);
		}
	}
	
	/**
	 * 关闭tab之外的所有页面
	 */
	public void finishAllActivityExceptTab(){
        Intent broadCast = new Intent();  
        broadCast.setAction("ACTION_FINISHACTIVITY");  
        sendBroadcast(broadCast);  
	}
	
	/**
	 * 先结束除Tab外的页面，再结束tab
	 */
	public void finish(){
		// The broadcast goes out before the tab activity is finished. setTabActivity must have
		// been called first, because tabActivity is used here without a null check.
		finishAllActivityExceptTab();
		tabActivity.finish();
	}
	
	public LocationClient getLocationClient() {
		return mLocationClient;
	}

	public void setLocationClient(LocationClient locationClient) {
		this.mLocationClient = locationClient;
	}

	public Activity getTabActivity() {
		return tabActivity;
	}

	public void setTabActivity(Activity tabActivity) {
		this.tabActivity = tabActivity;
	}
	
	
}
