/*
 * Stand-in for the host platform's YFCRemoteManager: the identity of this server, from the settings
 * yfs.server.id and yfs.server.name (null while a setting is missing).
 */
package com.pelmevel.yfc.rmi;

import com.obbenor.woodstock.util.frame.Manager;

public class YFCRemoteManager {

	private static final YFCRemoteManager instance = new YFCRemoteManager();

	public static YFCRemoteManager getCurrentInstance() {
		return instance;
	}

	/** The server id. */
	public String getName() {
		return Manager.getProperty("yfs", "server.id");
	}

	public String getServerName() {
		return Manager.getProperty("yfs", "server.name");
	}
}
