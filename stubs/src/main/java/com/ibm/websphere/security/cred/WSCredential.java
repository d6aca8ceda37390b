/*
 * Stand-in for the application server's WSCredential: a public credential of a signed-in caller,
 * carrying the caller's access id.
 */
package com.ibm.websphere.security.cred;

public class WSCredential {

	private final String accessId;

	public WSCredential(String accessId) {
		this.accessId = accessId;
	}

	public String getAccessId() {
		return accessId;
	}
}
