package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfs.japi.YFSEnvironment;

/**
 * Calls a platform API or service flow for an environment.
 */
public interface IApiInvoker {
	YFCDocument invoke(YFSEnvironment env, String apiName, YFCDocument inDoc) throws Exception;

	YFCDocument executeFlow(YFSEnvironment env, String serviceName, YFCDocument inDoc) throws Exception;
}
