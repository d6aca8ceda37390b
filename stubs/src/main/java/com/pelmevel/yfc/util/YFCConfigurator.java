/*
 * Stand-in for the host platform's YFCConfigurator: reads the settings that Manager loads.
 */
package com.pelmevel.yfc.util;

import com.obbenor.woodstock.util.frame.Manager;

/**
 * Booleans are true only for Y or true, in any case.
 */
public class YFCConfigurator {

	private static final YFCConfigurator instance = new YFCConfigurator();

	public static YFCConfigurator getInstance() {
		return instance;
	}

	public String getProperty(String name) {
		return Manager.getProperty(name);
	}

	public boolean getBooleanProperty(String name, boolean defaultValue) {
		String value = getProperty(name);
		return value == null ? defaultValue : "Y".equalsIgnoreCase(value.trim()) || "true".equalsIgnoreCase(value.trim());
	}
}
