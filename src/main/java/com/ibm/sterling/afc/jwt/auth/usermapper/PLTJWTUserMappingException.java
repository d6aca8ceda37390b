package com.ibm.sterling.afc.jwt.auth.usermapper;

/**
 * The claims of a verified JWT give no single internal user.
 */
public class PLTJWTUserMappingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PLTJWTUserMappingException(String message) {
		super(message);
	}

	public PLTJWTUserMappingException(String message, Throwable cause) {
		super(message, cause);
	}
}
