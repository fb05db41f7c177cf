/*
 * Tests XListView built in code with two plain items. The adapter it exposes wraps the items
 * between one header row and one footer row, and neither of those rows can be clicked.
 * startRefresh() calls the listener at once and shows the header's progress bar until
 * stopRefresh(). A footer tap asks for more only while pull-load is enabled and no earlier load is
 * still running.
 */
package com.evsaria.u.view.xlistview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.evsaria.u.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private XListView list;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A null AttributeSet means no XML attributes.
		list = new XListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "a", "b" }));
		list.setXListViewListener(new XListView.XListViewListener() {
			@Override
			public void onListViewRefresh(XListView listView) {
				calls.add("refresh");
			}

			@Override
			public void onListViewLoadMore(XListView listView) {
				calls.add("loadMore");
			}
		});
	}

	@Test
	public void headerIsRowZeroAndItemsFollowIt() {
		ListAdapter adapter = list.getAdapter();
		assertEquals(1, list.getHeaderViewsCount());
		// Two items plus the header and the footer give 4 rows: the header at 0, the items at 1
		// and 2, the footer at 3.
		assertEquals(4, adapter.getCount());
		assertFalse(adapter.isEnabled(0));
		assertEquals("a", adapter.getItem(1));
		assertEquals("b", adapter.getItem(2));
		assertFalse(adapter.isEnabled(3));
	}

	@Test
	public void startRefreshShowsLoadingAndCallsTheListener() {
		// The listener is called synchronously, so calls already holds "refresh" on the next line.
		list.startRefresh();
		assertEquals("[refresh]", calls.toString());
		View progress = list.findViewById(R.id.xlistview_header_progressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		// stopRefresh() hides the progress bar with INVISIBLE, not GONE.
		list.stopRefresh();
		assertEquals(View.INVISIBLE, progress.getVisibility());
	}

	@Test
	public void footerTapLoadsMoreOnlyWhenEnabledAndOnceUntilStopped() {
		View footer = list.findViewById(R.id.xlistview_footer_content);
		// The footer stays hidden until pull-load is enabled.
		assertEquals(View.GONE, footer.getVisibility());

		list.setPullLoadEnable(true);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		// The second tap is ignored because the first load has not been stopped yet.
		footer.performClick();
		assertEquals("[loadMore]", calls.toString());

		list.stopLoadMore();
		// After stopLoadMore() a tap loads more again.
		footer.performClick();
		assertEquals("[loadMore, loadMore]", calls.toString());

		list.setPullLoadEnable(false);
		// Once pull-load is disabled the footer is gone and the tap adds nothing, so calls stays
		// at 2.
		footer.performClick();
		assertEquals(View.GONE, footer.getVisibility());
		assertEquals(2, calls.size());
	}
}
