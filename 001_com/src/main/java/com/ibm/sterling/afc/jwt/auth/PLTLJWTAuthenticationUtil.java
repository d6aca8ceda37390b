package com.ibm.sterling.afc.jwt.auth;

import com.ibm.sterling.afc.jwt.auth.claimparser.EndpointEnabledClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparser.IPLTJWTClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparserfactory.PLTClaimsParserFactory;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMappingException;
import com.ibm.sterling.afc.jwt.auth.verify.PLTJWTParser;
import com.ibm.sterling.afc.jwt.auth.verify.PLTJWTVerificationException;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

/**
 * Utility class for JWT Based Authentication.
 */
public class PLTLJWTAuthenticationUtil {

	private static YFCLogCategory _cat = YFCLogCategory
			.instance(PLTLJWTAuthenticationUtil.class);

	/**
	 * Authenticate user
	 * @param jwt
	 * @return
	 * @throws PLTJWTVerificationException
	 * @throws PLTJWTUserMappingException
	 * @throws PLTJWTPermissionException
	 */
	public static String authenticateUser(String jwt)
			throws PLTJWTVerificationException, PLTJWTUserMappingException, PLTJWTPermissionException {
		return authenticateUser(jwt, EndpointConfig.DEFAULT);
	}
	
	/**
	 * Authenticate user
	 * @param jwt
	 * @param endpoint
	 * @return
	 * @throws PLTJWTVerificationException
	 * @throws PLTJWTUserMappingException
	 * @throws PLTJWTPermissionException
	 */
	public static String authenticateUser(String jwt, EndpointConfig endpoint)
			throws PLTJWTVerificationException, PLTJWTUserMappingException, PLTJWTPermissionException {

		_cat.beginTimer("authenticateUser");
		
		if(YFCCommon.isVoid(endpoint)) {
			endpoint = EndpointConfig.DEFAULT;
		}
		
		try {
			PLTJWT verifiedJWT = verifySignedJWT(jwt, endpoint);
			
			if(PLTJWTPermissionManager.isIncomingJwtIssuerBlocked(verifiedJWT.getJWTBody().getIssuer())) {
				throw new PLTJWTPermissionException("jwt issuer blocked for JWT auth:"+verifiedJWT.getJWTBody().getIssuer());
			}
			
			if(PLTJWTPermissionManager.isVerificationKeyBlocked(verifiedJWT.getJWTHeader().getKeyId())) {
				throw new PLTJWTPermissionException("verification key id is blocked for JWT auth:"+verifiedJWT.getJWTHeader().getKeyId());
			}
			
			String authenticatedUser = getUserAfterVerification(verifiedJWT, endpoint);
			
			if(PLTJWTPermissionManager.isIncomingUserBlocked(authenticatedUser)) {
				throw new PLTJWTPermissionException("user blocked for JWT auth:"+authenticatedUser);
			}		
			
			return authenticatedUser;

		} catch (Exception e) {
			_cat.error(e);
			throw e;
		} finally {
			_cat.endTimer("authenticateUser");
		}		
	}

	/**
	 * Return user after verification.
	 * @param verifiedJWT
	 * @return
	 */
	private static String getUserAfterVerification(PLTJWT verifiedJWT, EndpointConfig endpoint) {

		_cat.beginTimer("getUserAfterVerification");

		try {

			// get the claims parser
			IPLTJWTClaimsParser claimParser = PLTClaimsParserFactory.getInstance().getClaimParser(verifiedJWT.getJWTBody(), endpoint);

			// Using the claims parser, get the authenticated user.
			if(claimParser instanceof EndpointEnabledClaimsParser){
				return ((EndpointEnabledClaimsParser)claimParser).getAuthenticatedUser(verifiedJWT.getJWTBody().getMap(),endpoint);
			} else {
				return claimParser.getAuthenticatedUser(verifiedJWT.getJWTBody()
						.getMap());
			}

		}catch(Exception e) {
			
			if(e instanceof PLTJWTUserMappingException) {
				throw e;
			}
			
			throw new PLTJWTUserMappingException("", e);
		} finally {
			_cat.endTimer("getUserAfterVerification");
		}
	}

	/**
	 * Verify JWT
	 * @param jwt
	 * @return
	 */
	private static PLTJWT verifySignedJWT(String jwt, EndpointConfig endpoint) {
		_cat.beginTimer("verifySignedJWT");
		try {
			return PLTJWTParser.getInstance(endpoint).parseSignedJwt(jwt);
		} finally {
			_cat.endTimer("verifySignedJWT");
		}
	}

}
