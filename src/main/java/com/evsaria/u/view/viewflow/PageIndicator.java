package com.evsaria.u.view.viewflow;

import android.support.v4.view.ViewPager;

/**
 * Interface for Pager Indicators
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
	/**
	 * Binds the indicator to the viewpager.
	 * 
	 * @param view
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Binds the indicator to the viewpager.
	 * 
	 * @param view
	 * @param initialPosition
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	/**
	 * <p>
	 * Set the current page of both the ViewPager and indicator.
	 * </p>
	 * 
	 * <p>
	 * This <strong>must</strong> be used if you need to set the page before the
	 * views are drawn on screen (e.g., default start page).
	 * </p>
	 * 
	 * @param item
	 */
	public void setCurrentItem(int item);

	/**
	 * Set a page change listener which will receive forwarded events.
	 * 
	 * @param listener
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * May notified if ViewPager DataSet changed.
	 */
	public void notifyDataSetChanged();
}
