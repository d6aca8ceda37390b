package com.ibm.sterling.afc.restx;

import javax.servlet.http.HttpServletRequest;

/**
 * Request helpers. Parameters come from the query string and a form body only, so a JSON or XML
 * body stays unread.
 */
public class ServletUtils {
	private final HttpServletRequest req;

	private ServletUtils(HttpServletRequest req) {
		this.req = req;
	}

	public static ServletUtils get(HttpServletRequest req) {
		return new ServletUtils(req);
	}

	public String getParameter(String name) {
		return req.getParameter(name);
	}

	/** The method a POST names in X-HTTP-Method-Override, else the request's own. */
	public static String getEffectiveMethod(HttpServletRequest req) {
		String override = req.getHeader("X-HTTP-Method-Override");
		return "POST".equals(req.getMethod()) && override != null ? override : req.getMethod();
	}

	public static boolean isForm(HttpServletRequest req) {
		String type = req.getContentType() == null ? "" : req.getContentType().toLowerCase();
		return type.startsWith("application/x-www-form-urlencoded") || type.startsWith("multipart/form-data");
	}
}
