package com.ibm.sterling;

public class Utils {

	/** True for a "Y" or "true" flag in any case; false for anything else, null included. */
	public static boolean isTrue(String flag) {
		return "Y".equalsIgnoreCase(flag) || "true".equalsIgnoreCase(flag);
	}
}
