// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.MapStatusUpdate: a change of zoom or of
// centre, applied by BaiduMap.setMapStatus.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	/** New zoom level, or NaN to keep the current one. */
	final float zoom;
	/** New centre, or null to keep the current one. */
	final LatLng target;

	MapStatusUpdate(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}
}
