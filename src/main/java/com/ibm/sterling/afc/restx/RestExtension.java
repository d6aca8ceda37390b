package com.ibm.sterling.afc.restx;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Hooks around each request, named by the "extension" setting. This default takes no part: it
 * handles no request and no output.
 */
public class RestExtension {

	/** True when this has answered the whole request. */
	public boolean handleService(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		return false;
	}

	public void afterService(HttpServletRequest req, HttpServletResponse resp) throws Exception {
	}

	/** True when this has written the response itself. */
	public boolean handleOutput(HttpServletResponse resp, ServletResponse ret) throws IOException {
		return false;
	}
}
