package com.ibm.sterling.afc.jwt.auth;

/**
 * A verified JWT whose issuer, key or user is blocked.
 */
public class PLTJWTPermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public PLTJWTPermissionException(String message) {
		super(message);
	}
}
