/*
 * A single callback, onRefreshTotal, for redrawing a displayed total.
 */
package com.evsaria.u.i;

/**
 * 刷新显示
 */
public interface RefreshShowListener {
	void onRefreshTotal();
}
