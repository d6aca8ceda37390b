package com.pelmevel.yfc.statistics;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept per thread under a key, such as the statistics context of the thread's current work.
 */
public class YFCThreadLocalRegistry {
	private static final YFCThreadLocalRegistry instance = new YFCThreadLocalRegistry();
	private final ThreadLocal<Map<String, Object>> entries = ThreadLocal.withInitial(HashMap::new);

	public static YFCThreadLocalRegistry getInstance() {
		return instance;
	}

	public Object get(String key) {
		return entries.get().get(key);
	}

	public void put(String key, Object value) {
		entries.get().put(key, value);
	}

	/** Removes the current thread's entry for the key. */
	public void clear(String key) {
		entries.get().remove(key);
	}
}
