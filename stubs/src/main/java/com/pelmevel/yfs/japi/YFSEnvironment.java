/*
 * Stand-in for the host platform's YFSEnvironment: the caller's environment for an API call.
 */
package com.pelmevel.yfs.japi;

public interface YFSEnvironment {

	String getUserId();

	void setTokenID(String tokenId);
}
