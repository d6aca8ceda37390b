package com.ibm.sterling.afc.jwt.auth.usermapper;

/**
 * The identity claims of a JWT that a user mapper looks the internal user up by.
 */
public class UserMapping {

	/** The e-mail claim. */
	public String userEmail;
}
