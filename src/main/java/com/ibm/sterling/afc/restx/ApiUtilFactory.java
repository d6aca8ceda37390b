package com.ibm.sterling.afc.restx;

import javax.servlet.http.HttpServletRequest;

/**
 * Hands out the ApiUtil for a request: a RemoteApiUtil, which authenticates the caller on its
 * first getEnv.
 */
public class ApiUtilFactory {
	public static ApiUtil getInstance(RestConfig cfg, HttpServletRequest req) {
		return new RemoteApiUtil(cfg);
	}
}
