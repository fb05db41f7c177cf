/*
 * Wraps one named private SharedPreferences file: its getters fall back to defaults, and its
 * setters write each value at once.
 */
package com.evsaria.u.util.sp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences of one name, MODE_PRIVATE
 */
public class SharePrefHelper {

	private SharedPreferences sp;

	public SharePrefHelper(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * @return "" when unset
	 */
	public String getSharePre(String key) {
		return sp.getString(key, "");
	}

	/**
	 * @return 0 when unset
	 */
	public int getSharePreInt(String key) {
		// If the key holds a value of another type, getInt throws ClassCastException.
		return sp.getInt(key, 0);
	}

	public boolean getSharePreBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void setSharePre(String key, String value) {
		// commit writes to disk before it returns, blocking the calling thread.
		sp.edit().putString(key, value).commit();
	}

	public void setSharePre(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void setSharePre(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}
}
