package com.ibm.sterling.afc.jwt.auth;

import com.obbenor.woodstock.util.frame.Manager;

import java.util.Arrays;

/**
 * Block lists for JWT authentication: comma separated issuers, key ids and users in the settings
 * ycp.jwt.auth.blocked.issuers, ycp.jwt.auth.blocked.keyids and ycp.jwt.auth.blocked.users.
 */
public class PLTJWTPermissionManager {

	public static boolean isIncomingJwtIssuerBlocked(String issuer) {
		return isBlocked("ycp.jwt.auth.blocked.issuers", issuer);
	}

	public static boolean isVerificationKeyBlocked(String kid) {
		return isBlocked("ycp.jwt.auth.blocked.keyids", kid);
	}

	public static boolean isIncomingUserBlocked(String user) {
		return isBlocked("ycp.jwt.auth.blocked.users", user);
	}

	private static boolean isBlocked(String setting, String value) {
		String list = Manager.getProperty(setting);
		return value != null && list != null
				&& Arrays.stream(list.split(PLTJWTConstants.COMMA_STR)).map(String::trim).anyMatch(value::equals);
	}
}
