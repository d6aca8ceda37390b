package com.ibm.sterling.afc.jwt.auth.claimparser;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTJWTConstants;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMapperFactory;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMappingException;
import com.ibm.sterling.afc.jwt.auth.usermapper.UserMapping;

import java.util.Map;

/**
 * Claims parser that follows the endpoint's settings: the subject is the user, unless a user
 * mapper is named, which finds the user by the e-mail claim.
 */
public class EndpointEnabledClaimsParser implements IPLTJWTClaimsParser {

	public static final String CLAIM_EMAIL = "email";

	@Override
	public String getAuthenticatedUser(Map<String, Object> claims) {
		return getAuthenticatedUser(claims, EndpointConfig.DEFAULT);
	}

	public String getAuthenticatedUser(Map<String, Object> claims, EndpointConfig endpoint) {
		PLTJWTUserMapperFactory mapper = PLTJWTUserMapperFactory.getUserMapper(endpoint);
		String user;
		if (mapper == null) {
			user = (String) claims.get(PLTJWTConstants.CLAIM_SUBJECT);
		} else {
			UserMapping mapping = new UserMapping();
			mapping.userEmail = (String) claims.get(CLAIM_EMAIL);
			user = mapper.findInternalUser(mapping);
		}
		if (user == null || user.trim().isEmpty()) {
			throw new PLTJWTUserMappingException("No user found for the token's claims");
		}
		return user;
	}
}
