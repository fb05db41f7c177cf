// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BaiduMap. Draws nothing: it keeps the
// overlays, zoom, centre and location dot it is given, so a test can read them back.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	private final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
	private float zoom = 12f;
	private LatLng target;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;

	public void setMapStatus(MapStatusUpdate update) {
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		if (update.target != null) {
			target = update.target;
		}
	}

	public void clear() {
		overlays.clear();
	}

	public void addOverlay(OverlayOptions options) {
		overlays.add(options);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public List<OverlayOptions> getOverlays() {
		return overlays;
	}

	public float getZoom() {
		return zoom;
	}

	/** The centre, or null until one is set. */
	public LatLng getTarget() {
		return target;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}
}
