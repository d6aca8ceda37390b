/*
 * Stand-in for the host platform's YFSLoginIPLogger: logs the address a user signed in from.
 */
package com.pelmevel.yfs.ui.backend;

import javax.servlet.http.HttpServletRequest;

import com.pelmevel.yfc.log.YFCLogCategory;

public class YFSLoginIPLogger {

	private static final YFCLogCategory cat = YFCLogCategory.instance(YFSLoginIPLogger.class);

	public static void logClientIPAddress(HttpServletRequest req, String user) {
		cat.info("User " + user + " signed in from " + req.getRemoteAddr());
	}
}
