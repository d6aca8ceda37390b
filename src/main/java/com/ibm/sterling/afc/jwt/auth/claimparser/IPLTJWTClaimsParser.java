package com.ibm.sterling.afc.jwt.auth.claimparser;

import java.util.Map;

/**
 * Gives the internal user that the claims of a verified JWT stand for.
 */
public interface IPLTJWTClaimsParser {

	String getAuthenticatedUser(Map<String, Object> claims);
}
