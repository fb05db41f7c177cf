package com.evsaria.u.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

	private static final String DEFAULT_PATTERN = "yyyy/MM/dd HH:mm:ss";

	/**
	 * Reads e.g. "2015/03/04 9:5:00" (unpadded fields are fine).
	 */
	public static long getMillByString(String time) {
		return getMillByString(time, DEFAULT_PATTERN);
	}

	/**
	 * @return the time in milliseconds, or 0 when time is null or does not match the pattern
	 */
	public static long getMillByString(String time, String pattern) {
		if (time == null)
			return 0;
		try {
			return new SimpleDateFormat(pattern, Locale.getDefault()).parse(time.trim()).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	public static String getStringFormatByMill(long mill, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(mill));
	}

	/**
	 * supportWeeks is a bit set over Calendar.DAY_OF_WEEK, the numbering CommitInfoActivity uses:
	 * bit (DAY_OF_WEEK - 1), so Sunday 1, Monday 2, ..., Saturday 64; 127 means every day.
	 */
	public static boolean dayOfWeekInSet(long mill, int supportWeeks) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(mill);
		return (supportWeeks & (1 << (cal.get(Calendar.DAY_OF_WEEK) - 1))) != 0;
	}
}
