/*
 * Stand-in for the host platform's sign-in service: it accepts the user and password pairs given in
 * the settings (login.password.<user>=<password>) and refuses all others.
 */
package com.pelmevel.yfs.ui.backend;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSException;

public class YFSUILoginManager {

	/** The Login element of a user whose password matches; the context and the flag are not used here. */
	public static YFCElement doLogin(String user, String password, Object context, boolean flag) throws YFSException {
		String expected = Manager.getProperty("login.password." + user);
		if (expected == null || !expected.equals(password)) {
			throw new YFSException("<Errors><Error ErrorCode=\"LoginFailed\" ErrorDescription=\"Invalid user or password\"/></Errors>");
		}
		YFCElement login = YFCDocument.createDocument("Login").getDocumentElement();
		login.setAttribute("LoginID", user);
		return login;
	}
}
