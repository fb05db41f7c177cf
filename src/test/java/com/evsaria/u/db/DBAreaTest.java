/*
 * Reads the three-level area tables through DBArea on the Robolectric application. Level 1 is
 * listed whole, and each lower level is queried with getPcode of the item picked one level above.
 * find fails with a list of every name on that level, so a missing entry shows what was there
 * instead.
 */
package com.evsaria.u.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DBAreaTest {

	@Test
	public void eachLevelIsFoundByThePcodeOfTheItemPickedAbove() {
		DBArea db = new DBArea(RuntimeEnvironment.getApplication());
		ItemArea sichuan = find(db.getArea1s(), "四川省");
		ItemArea chengdu = find(db.getArea2s(sichuan.getPcode()), "成都市");
		List<String> districts = names(db.getArea3s(chengdu.getPcode()));
		assertTrue(districts.containsAll(java.util.Arrays.asList("锦江区", "武侯区", "青羊区", "金牛区", "成华区")));

		ItemArea beijing = find(db.getArea1s(), "北京市");
		List<ItemArea> beijingCities = db.getArea2s(beijing.getPcode());
		// A municipality's second level still leads to districts: the first city under 北京市 has at
		// least one level-3 entry.
		assertTrue(db.getArea3s(beijingCities.get(0).getPcode()).size() > 0);

		// A code from another level gives nothing.
		assertEquals(0, db.getArea2s(chengdu.getPcode()).size());
	}

	private static ItemArea find(List<ItemArea> items, String name) {
		for (ItemArea item : items) {
			if (item.getName().equals(name)) {
				return item;
			}
		}
		// The message lists every name on the level searched, so a renamed or missing area can be
		// diagnosed from the failure alone.
		throw new AssertionError(name + " not in " + names(items));
	}

	private static List<String> names(List<ItemArea> items) {
		List<String> names = new ArrayList<String>();
		for (ItemArea item : items) {
			names.add(item.getName());
		}
		return names;
	}
}
