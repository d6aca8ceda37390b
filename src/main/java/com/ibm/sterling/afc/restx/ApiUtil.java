package com.ibm.sterling.afc.restx;

import com.pelmevel.yfs.japi.YFSEnvironment;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The authenticated environment of one caller and the invoker to call APIs with it. close()
 * releases the environment.
 */
public interface ApiUtil extends AutoCloseable {
	IApiInvoker getApi(HttpServletRequest req) throws Exception;

	YFSEnvironment getEnv(String defaultLoginId, HttpServletRequest req, HttpServletResponse resp) throws Exception;

	void close() throws Exception;
}
