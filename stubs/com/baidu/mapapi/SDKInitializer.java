// Stand-in for the Baidu map SDK's com.baidu.mapapi.SDKInitializer. No key check and no native
// library: it keeps the application context, which BitmapDescriptorFactory uses to load images.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context context;

	public static void initialize(Context context) {
		SDKInitializer.context = context.getApplicationContext();
	}

	/** The context given to initialize(), or null before it. */
	public static Context getContext() {
		return context;
	}
}
