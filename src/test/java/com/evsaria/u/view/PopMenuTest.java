/*
 * Tests PopMenu, which lists the given strings in a ListView of item_listdiamenu rows. The test
 * builds a row to check its text. It then fires a click and checks that the listener gets the
 * clicked position.
 */
package com.evsaria.u.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evsaria.u.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PopMenuTest {

	@Test
	public void showsItemsAndReportsThePickedPosition() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PopMenu menu = new PopMenu(activity, 300, new String[] { "全部", "锦江区", "武侯区" });
		final int[] picked = { -1 };
		menu.setPopMenuOnItemClickListener(new PopMenu.PopMenuOnItemClickListener() {
			@Override
			public void onPopMenuItemClick(PopMenu popMenu, int position) {
				picked[0] = position;
			}
		});
		ListView list = menu.getListView();
		assertEquals(3, list.getAdapter().getCount());
		// A null convertView makes the adapter inflate a new row.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("锦江区", ((TextView) row.findViewById(R.id.item_listdiamenu_txt)).getText().toString());
		// The listener is expected to get the position as clicked, 2, with no offset.
		list.performItemClick(row, 2, list.getAdapter().getItemId(2));
		assertEquals(2, picked[0]);
	}
}
