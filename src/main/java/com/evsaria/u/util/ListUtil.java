/*
 * Treats a null list and an empty list alike as empty.
 */
package com.evsaria.u.util;

import java.util.List;

public class ListUtil {

	public static <T> boolean isNullOrEmpty(List<T> list) {
		return list == null || list.isEmpty();
	}
}
