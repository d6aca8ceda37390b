/*
 * Stand-in for the host platform's YIFCustomApi: the interface of a custom API that the platform
 * calls with the caller's environment and input document.
 */
package com.pelmevel.interop.japi;

import java.util.Properties;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;

public interface YIFCustomApi {

	Document invoke(YFSEnvironment env, Document input) throws Exception;

	void setProperties(Properties properties) throws Exception;
}
