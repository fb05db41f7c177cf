/*
 * Adds, subtracts and rounds doubles through BigDecimal built from each double's shortest decimal
 * text, so 0.1 plus 0.2 gives 0.3 rather than 0.30000000000000004.
 */
package com.evsaria.u.util;

import java.math.BigDecimal;

/**
 * 精确的加减和保留两位小数
 */
public class DoubleUtil {

	public static double add(double d1, double d2) {
		return new BigDecimal(Double.toString(d1)).add(new BigDecimal(Double.toString(d2))).doubleValue();
	}

	public static double sub(double d1, double d2) {
		return new BigDecimal(Double.toString(d1)).subtract(new BigDecimal(Double.toString(d2))).doubleValue();
	}

	/**
	 * 四舍五入保留两位小数
	 */
	public static double decimalTwo(double d) {
		// Rounds half up on the decimal text, so 2.675 becomes 2.68, and -1.005 becomes -1.01
		// because half-up moves away from zero.
		return new BigDecimal(Double.toString(d)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
