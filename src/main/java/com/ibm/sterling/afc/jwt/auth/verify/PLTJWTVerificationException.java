package com.ibm.sterling.afc.jwt.auth.verify;

/**
 * A token that is no well formed, validly signed and unexpired JWT.
 */
public class PLTJWTVerificationException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PLTJWTVerificationException(String message) {
		super(message);
	}

	public PLTJWTVerificationException(String message, Throwable cause) {
		super(message, cause);
	}
}
