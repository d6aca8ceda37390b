/*
 * Stand-in for the host platform's SystemEnv: the environment an API client creates for a user and
 * program.
 */
package com.pelmevel.interop.client;

import com.pelmevel.yfs.japi.YFSEnvironment;

public class SystemEnv implements YFSEnvironment, AbsoluteTokenTimeoutEnv {

	private final String userId;
	private final String progId;
	private String tokenId;
	private boolean userTokenIgnored;
	private AbsoluteTokenTimeoutEnvStruct tokenTimeout;

	public SystemEnv(String userId, String progId) {
		this.userId = userId;
		this.progId = progId;
	}

	public String getUserId() {
		return userId;
	}

	public void setTokenID(String tokenId) {
		this.tokenId = tokenId;
	}

	public void setUserTokenIgnored(boolean userTokenIgnored) {
		this.userTokenIgnored = userTokenIgnored;
	}

	public void setAbsoluteTokenTimeoutStruct(AbsoluteTokenTimeoutEnvStruct tokenTimeout) {
		this.tokenTimeout = tokenTimeout;
	}
}
