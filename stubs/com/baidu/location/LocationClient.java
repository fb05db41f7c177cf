// Stand-in for the Baidu location SDK's com.baidu.location.LocationClient (the device's position).
// There is no GPS here: the position comes from the system properties evsaria.lat and evsaria.lng
// (decimal degrees; default 30.657, 104.066, central Chengdu) and its city from evsaria.city
// (default 成都市). start() delivers one fix to the registered listeners on the main thread;
// stop() before that cancels it. start() again gives another fix.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = new BDLocation();
			location.setLatitude(Double.parseDouble(System.getProperty("evsaria.lat", "30.657")));
			location.setLongitude(Double.parseDouble(System.getProperty("evsaria.lng", "104.066")));
			location.setRadius(30f);
			location.setCity(System.getProperty("evsaria.city", "成都市"));
			// A listener may stop the client or register another while it is told.
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}
}
