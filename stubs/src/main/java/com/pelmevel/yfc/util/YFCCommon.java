/*
 * Stand-in for the host platform's YFCCommon: null and blank checks.
 */
package com.pelmevel.yfc.util;

public class YFCCommon {

	public static boolean isVoid(Object obj) {
		return obj == null || (obj instanceof String && isVoid((String) obj));
	}

	public static boolean isVoid(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isStringVoid(String str) {
		return isVoid(str);
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/** Does nothing; marks a place where nothing is to be done. */
	public static void noop() {
	}
}
