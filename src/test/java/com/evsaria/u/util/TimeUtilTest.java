/*
 * Tests TimeUtil's parsing of the date strings callers build. It checks formatting back to a date
 * and that unparsable or null input gives 0. It also checks the weekday bit set, where each
 * Calendar day of week owns one bit.
 */
package com.evsaria.u.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

	/**
	 * Builds local-time millis for the expected values; m is 1-based and turned into Calendar's
	 * 0-based month, and clear() zeroes the seconds and millis.
	 */
	private static long mill(int y, int m, int d, int h, int min) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(y, m - 1, d, h, min, 0);
		return cal.getTimeInMillis();
	}

	@Test
	public void parsesTheFormatsCallersBuild() {
		// CommitInfoActivity's time picker: unpadded hour and minute
		assertEquals(mill(2015, 3, 4, 9, 5), TimeUtil.getMillByString("2015/03/04 9:5:00"));
		assertEquals(mill(2015, 3, 4, 18, 0), TimeUtil.getMillByString("2015/03/04 18:00:00"));
		// takeout periods, pickDateStr + start
		assertEquals(mill(2015, 3, 4, 11, 30), TimeUtil.getMillByString("2015/03/04 11:30", "yyyy/MM/dd HH:mm"));
		assertEquals("2015/03/04", TimeUtil.getStringFormatByMill(mill(2015, 3, 4, 11, 30), "yyyy/MM/dd"));
		// unparsable input gives 0 instead of throwing
		assertEquals(0, TimeUtil.getMillByString("2015-03-05 12:00:00", "yyyy/MM/dd HH:mm"));
		assertEquals(0, TimeUtil.getMillByString(null));
	}

	@Test
	public void weekdaySetIsABitPerCalendarDayOfWeek() {
		long wednesday = mill(2015, 3, 4, 12, 0);
		assertTrue(TimeUtil.dayOfWeekInSet(wednesday, 127));
		// Day d owns bit 1 << (d - 1): SUNDAY (1) is bit 0, WEDNESDAY (4) is 1 << 3 = 8, and 127
		// sets all seven bits.
		assertTrue(TimeUtil.dayOfWeekInSet(wednesday, 1 << (Calendar.WEDNESDAY - 1)));
		assertFalse(TimeUtil.dayOfWeekInSet(wednesday, 127 & ~(1 << (Calendar.WEDNESDAY - 1))));
	}
}
