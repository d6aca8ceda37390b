/*
 * Stand-in for the host platform's YFSSystem: system settings, read from platform.properties through
 * Manager (a system property of the same name overrides).
 */
package com.pelmevel.yfs.core;

import com.obbenor.woodstock.util.frame.Manager;

public class YFSSystem {

	public static String getProperty(String name) {
		return Manager.getProperty(name);
	}
}
