package com.ibm.sterling.afc.auth.ibmid;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A plug-in that the login calls after the application server has signed the caller in through
 * OIDC: it gives the caller's identity attributes, and is told when the caller logs out.
 */
public interface OIDCHandler {

	/** The identity attributes of the signed-in caller, by name. */
	HashMap<String, String> getUniqueID(HttpServletRequest req, HttpServletResponse res) throws Exception;

	void logout(HttpServletRequest req, HttpServletResponse res) throws Exception;
}
