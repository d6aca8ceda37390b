/*
 * Stand-in for the host platform's YFCUserContext: the user the current thread works for.
 */
package com.pelmevel.yfc.core;

public class YFCUserContext {

	private static final YFCUserContext instance = new YFCUserContext();
	private final ThreadLocal<String> userId = new ThreadLocal<String>();

	public static YFCUserContext getInstance() {
		return instance;
	}

	public String getUserId() {
		return userId.get();
	}

	public void setUserId(String id) {
		userId.set(id);
	}
}
