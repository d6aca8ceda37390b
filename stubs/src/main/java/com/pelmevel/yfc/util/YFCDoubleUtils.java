/*
 * Stand-in for the host platform's YFCDoubleUtils: rounding of doubles.
 */
package com.pelmevel.yfc.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class YFCDoubleUtils {

	/** The value rounded half up to that many decimal places. */
	public static double roundOff(double value, int places) {
		return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}
}
