/*
 * Authenticates callers by JWT and also issues JWTs for users. authenticateUser verifies the
 * token's signature through the endpoint's PLTJWTParser and rejects the token if
 * PLTJWTPermissionManager blocks its issuer or key id. It then maps the claims to a user with a
 * factory-chosen claims parser and rejects blocked users, timing each stage in the log category.
 * createJWT works in the opposite direction: it builds a header and claims from a User element and
 * signs them with a private key from the configured key store, giving a compact
 * header.payload.signature token.
 */
package com.ibm.sterling.afc.jwt.auth;

import com.ibm.sterling.afc.jwt.auth.claimparser.EndpointEnabledClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparser.IPLTJWTClaimsParser;
import com.ibm.sterling.afc.jwt.auth.claimparserfactory.PLTClaimsParserFactory;
import com.ibm.sterling.afc.jwt.auth.usermapper.PLTJWTUserMappingException;
import com.ibm.sterling.afc.jwt.auth.verify.PLTJWTParser;
import com.ibm.sterling.afc.jwt.auth.verify.PLTJWTVerificationException;
import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;

import org.apache.commons.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Base64;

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
		// Same as the two-argument form with the default endpoint.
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

		// Each beginTimer is paired with an endTimer in a finally block, so the timer is closed on
		// success and on every exception.
		_cat.beginTimer("authenticateUser");
		
		// A missing endpoint falls back to DEFAULT, so passing null behaves like the one-argument
		// overload.
		if(YFCCommon.isVoid(endpoint)) {
			endpoint = EndpointConfig.DEFAULT;
		}
		
		try {
			// The signature is verified first; the blocking checks below read the issuer and key
			// id only from a token that has passed parsing.
			PLTJWT verifiedJWT = verifySignedJWT(jwt, endpoint);
			
			// Issuer and key-id checks run before user mapping, so a blocked token never reaches
			// the claims parser.
			if(PLTJWTPermissionManager.isIncomingJwtIssuerBlocked(verifiedJWT.getJWTBody().getIssuer())) {
				throw new PLTJWTPermissionException("jwt issuer blocked for JWT auth:"+verifiedJWT.getJWTBody().getIssuer());
			}
			
			if(PLTJWTPermissionManager.isVerificationKeyBlocked(verifiedJWT.getJWTHeader().getKeyId())) {
				throw new PLTJWTPermissionException("verification key id is blocked for JWT auth:"+verifiedJWT.getJWTHeader().getKeyId());
			}
			
			String authenticatedUser = getUserAfterVerification(verifiedJWT, endpoint);
			
			// The user check can only run after mapping, because the blocked name is the mapped
			// internal user and not a raw claim.
			if(PLTJWTPermissionManager.isIncomingUserBlocked(authenticatedUser)) {
				throw new PLTJWTPermissionException("user blocked for JWT auth:"+authenticatedUser);
			}		
			
			return authenticatedUser;

		} catch (Exception e) {
			// Every failure, including permission rejections, is logged and then rethrown
			// unchanged.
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
			
			// Mapping exceptions pass through as they are; anything else is wrapped, so this step
			// only surfaces PLTJWTUserMappingException.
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
			// The parser is looked up per endpoint, and any verification failure propagates to
			// authenticateUser's catch.
			return PLTJWTParser.getInstance(endpoint).parseSignedJwt(jwt);
		} finally {
			_cat.endTimer("verifySignedJWT");
		}
	}

	/**
	 * A signed JWT for a User element (Loginid, and the e-mail of its ContactPersonInfo), signed
	 * with the private key under ycp.jwt.auth.keyAlias in the key store ycp.jwt.auth.keyStore. The
	 * alias is the token's kid.
	 */
	@SuppressWarnings("unchecked")
	public static String createJWT(YFCElement user) throws Exception {
		String alias = Manager.getProperty("ycp.jwt.auth.keyAlias");
		// The same password opens the key store and the private key under the alias.
		String password = Manager.getProperty("ycp.jwt.auth.keyStorePassword");
		// The algorithm defaults to RS256 when the property is unset.
		String alg = Manager.getStringProperty("ycp.jwt.auth", "algorithm", PLTJWTConstants.ALG_RSA_256);
		PrivateKey key = (PrivateKey) PLTJWTParser.loadKeyStore(Manager.getProperty("ycp.jwt.auth.keyStore"), password)
				.getKey(alias, password.toCharArray());
		// Fails before building anything if the alias holds no private key.
		if (key == null) {
			throw new IllegalStateException("no private key under alias " + alias);
		}
		JSONObject header = new JSONObject();
		header.put(PLTJWTConstants.HEADER_ALGORITHM, alg);
		header.put("typ", "JWT");
		// The alias becomes the kid, so a verifier can select the matching public key.
		header.put(PLTJWTConstants.HEADER_KEYID, alias);
		// Seconds since the epoch, the unit iat and exp use.
		long now = System.currentTimeMillis() / 1000;
		JSONObject claims = new JSONObject();
		claims.put(PLTJWTConstants.CLAIM_ISSUER, Manager.getProperty("ycp.jwt.auth.issuer"));
		claims.put(PLTJWTConstants.CLAIM_SUBJECT, user.getAttribute("Loginid"));
		YFCElement contact = user.getChildElement("ContactPersonInfo");
		// The email claim is added only when a ContactPersonInfo child exists and its EMailID is
		// non-empty.
		if (contact != null && !YFCCommon.isVoid(contact.getAttribute("EMailID"))) {
			claims.put(EndpointEnabledClaimsParser.CLAIM_EMAIL, contact.getAttribute("EMailID"));
		}
		claims.put(PLTJWTConstants.CLAIM_ISSUEDAT, now);
		// Expiry defaults to 3600 seconds, so a token issued at now=1000 carries exp=4600.
		claims.put(PLTJWTConstants.CLAIM_EXPIRATION, now + Manager.getIntProperty("ycp.jwt.auth", "expirySeconds", 3600));
		// Uses URL-safe Base64 without padding, as the compact JWT form uses for every segment.
		Base64.Encoder encoder = Base64.getUrlEncoder().withoutPadding();
		String content = encoder.encodeToString(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
				+ encoder.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8));
		// Translates the JWT algorithm name into the JCA signature algorithm name.
		Signature signer = Signature.getInstance(PLTJWTParser.getSignatureAlgorithm(alg));
		signer.initSign(key);
		// Signs the ASCII bytes of "header.payload"; Base64 output is pure ASCII, so these bytes
		// match the text exactly.
		signer.update(content.getBytes(StandardCharsets.US_ASCII));
		return content + "." + encoder.encodeToString(signer.sign());
	}

}
