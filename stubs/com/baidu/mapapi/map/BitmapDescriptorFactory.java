// Stand-in for the Baidu map SDK's com.baidu.mapapi.map.BitmapDescriptorFactory. Decodes the
// drawable with the context given to SDKInitializer.initialize.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		Context context = SDKInitializer.getContext();
		Bitmap bitmap = null;
		if (context != null) {
			bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
		}
		return new BitmapDescriptor(resourceId, bitmap);
	}
}
