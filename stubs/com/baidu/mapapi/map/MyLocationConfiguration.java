// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MyLocationConfiguration; the app uses only
// its LocationMode.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}
}
