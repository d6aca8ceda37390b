/*
 * Stand-in for the host platform's YCPSSOManager: the single sign-on plug-in type, loaded by class
 * name, that names the user of a request.
 */
package com.pelmevel.ycp.japi.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface YCPSSOManager {

	String getUserData(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
