/*
 * Stand-in for the host platform's YIFApi: the platform's API and service-flow entry point.
 */
package com.pelmevel.interop.japi;

import java.rmi.RemoteException;

import org.w3c.dom.Document;

import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

public interface YIFApi {

	Document invoke(YFSEnvironment env, String apiName, Document input) throws YFSException, RemoteException;

	Document executeFlow(YFSEnvironment env, String flowName, Document input) throws YFSException, RemoteException;

	YFSEnvironment createEnvironment(Document envDoc) throws YFSException, RemoteException;

	void releaseEnvironment(YFSEnvironment env) throws YFSException, RemoteException;
}
