/*
 * Stand-in for the host platform's YFCLogRegistry: the diagnostic context of the current thread.
 */
package com.pelmevel.yfc.log;

import java.util.HashMap;
import java.util.Map;

public class YFCLogRegistry {

	private static final ThreadLocal<Map<String, String>> context = ThreadLocal.withInitial(HashMap::new);

	public static void add(String key, String value) {
		context.get().put(key, value);
	}

	public static void remove(String key, String value) {
		context.get().remove(key, value);
	}

	/** The tenant of the current thread's work, when one was registered under "TenantId". */
	public static String getTenantId() {
		return context.get().get("TenantId");
	}
}
