package com.evsaria.u.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells registered screens that the user picked another city. The picker calls send(context, city)
 * after saving the city; each screen registers with its listener and unregisters when it goes away.
 */
public class CityChangeReceiver extends BroadcastReceiver {

	public static final String ACTION_CITYCHANGE = "com.evsaria.u.action.CITYCHANGE";
	private static final String EXTRA_CITY = "city";

	private OnCityChangeListener onCityChangeListener;

	/** Sends the new city to every registered receiver. */
	public static void send(Context context, String city) {
		Intent intent = new Intent(ACTION_CITYCHANGE);
		intent.putExtra(EXTRA_CITY, city);
		context.sendBroadcast(intent);
	}

	public void register(Context context, OnCityChangeListener listener) {
		onCityChangeListener = listener;
		context.registerReceiver(this, new IntentFilter(ACTION_CITYCHANGE));
	}

	public void unregister(Context context) {
		context.unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (onCityChangeListener != null) {
			onCityChangeListener.onCityChange(intent.getStringExtra(EXTRA_CITY));
		}
	}

	public interface OnCityChangeListener {
		void onCityChange(String newCity);
	}
}
