package com.evsaria.u.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/**
	 * @return 分割后的非空字符串列表; an empty list (never null) for a null or empty src
	 */
	public static List<String> getStringListByString(String src, String sep) {
		List<String> list = new ArrayList<String>();
		if (isNullOrEmpty(src))
			return list;
		for (String s : src.split(java.util.regex.Pattern.quote(sep))) {
			if (!isNullOrEmpty(s))
				list.add(s.trim());
		}
		return list;
	}

	/**
	 * e.g. ["a", "b"] and "," give "a,b"; a null or empty list gives "".
	 */
	public static String getStringByStringList(List<String> list, String sep) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (int i = 0; i < list.size(); i++) {
				if (i > 0)
					sb.append(sep);
				sb.append(list.get(i));
			}
		}
		return sb.toString();
	}
}
