/*
 * Wraps one shared afinal FinalBitmap image loader, set up once with a disk cache folder under
 * FileUtil.cachePath and the nullimg placeholder shown while loading and on failure. Views load
 * image URLs through the display methods, which call the static instance built by createDefault
 * rather than fields of the receiver. The three-argument display first checks the active network
 * and can show the placeholder instead of downloading when the connection is mobile data.
 */
package com.evsaria.u.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.evsaria.u.R;

import net.tsz.afinal.FinalBitmap;

public class FinalBitmapM {

	private Context context;
	private FinalBitmap finalBitmap;
	/**
	 * Built lazily by createDefault under the class lock; once it is set, later calls return it
	 * unchanged whatever Context they pass.
	 */
	private static FinalBitmapM finalBitmapM = null;

	private static final String cachePath = FileUtil.cachePath + "FBCache";
	private static final int defaultImgSourse = R.drawable.nullimg;

	private FinalBitmapM() {
	}
	
	private FinalBitmapM(Context context, FinalBitmap finalBitmap) {
		this.context = context;
		this.finalBitmap = finalBitmap;
	}
	
	public static synchronized FinalBitmapM createDefault(Context context) {
		if (finalBitmapM == null) {
			FinalBitmap finalBitmap = FinalBitmap.create(context);
			finalBitmap.configDiskCachePath(cachePath);
			finalBitmap.configLoadingImage(defaultImgSourse);
			finalBitmap.configLoadfailImage(defaultImgSourse);
			// Stores the application context rather than the caller's, so an Activity passed in is
			// not kept by the singleton.
			finalBitmapM = new FinalBitmapM(context.getApplicationContext(), finalBitmap);
		}
		return finalBitmapM;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public FinalBitmap getFinalBitmap() {
		return finalBitmap;
	}

	public void setFinalBitmap(FinalBitmap finalBitmap) {
		this.finalBitmap = finalBitmap;
	}

	/**
	 * 显示图片的方法
	 * @param imageView
	 * @param url
	 */
	public void display(ImageView imageView, String url) {
		finalBitmapM.getFinalBitmap().display(imageView, url);
	}

	/**
	 * 是否允许在非wifi状态下显示图片
	 * @param imageView
	 * @param url
	 * @param isAllowInMobile
	 */
	public void display(ImageView imageView, String url, boolean isAllowInMobile) {
		ConnectivityManager connectMgr = (ConnectivityManager) finalBitmapM.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		// With no active network (info is null) the request still goes to display; only a mobile
		// connection combined with isAllowInMobile false shows the placeholder and skips the load.
		if (!isAllowInMobile && info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			imageView.setImageResource(R.drawable.nullimg);
		} else {
			display(imageView, url);
		}
	}
}
