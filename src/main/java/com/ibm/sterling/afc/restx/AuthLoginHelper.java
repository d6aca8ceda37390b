/*
 * Parses the Authorization header for REST authentication. Basic credentials are checked through
 * the UI login manager. Bearer tokens are accepted only when they look like JWTs and pass the JWT
 * utility. Every failure becomes a 401 ServletResponseException that carries a WWW-Authenticate
 * challenge for the realm, and successful logins have the client IP logged.
 */
package com.ibm.sterling.afc.restx;

import com.ibm.sterling.afc.jwt.auth.EndpointConfig;
import com.ibm.sterling.afc.jwt.auth.PLTLJWTAuthenticationUtil;
import com.obbenor.woodstock.util.Base64;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfs.ui.backend.YFSLoginIPLogger;
import com.pelmevel.yfs.ui.backend.YFSUILoginManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthLoginHelper {
	
	private static final String BEARER = "Bearer ";
	private static final String ERROR="error";
	private static final String ERROR_DESC = "error_description";
	private static final String INVALID_TOKEN = "invalid_token";

	static AuthConfig.AuthInfo doBasicAuth(
			String realm,
			HttpServletRequest req
	) {
		String auth = req.getHeader("Authorization");
		Exception cause = null;
		// The scheme is matched case-insensitively, and the length test makes sure some payload
		// follows "Basic ".
		if (auth != null && auth.length() > 6 && "BASIC ".equalsIgnoreCase(auth.substring(0, 6))) {
			try {
				byte encoded[] = auth.substring(6).getBytes("ASCII");
				byte decoded[] = Base64.decode(encoded);
				String sdecoded = new String(decoded, "UTF-8");
				// The split is at the first colon, so a password may contain colons; p > 0 rejects
				// an empty user name such as ":secret".
				int p = sdecoded.indexOf(':');
				if (p > 0) {
					String user = sdecoded.substring(0, p);
					String pass = sdecoded.substring(p + 1);
					YFCElement loginReturnElem = YFSUILoginManager.doLogin(user, pass, null, false);
					// The LoginID returned by the login is used as the identity, not the name
					// typed by the client.
					String foundUser = loginReturnElem.getAttribute("LoginID");
					YFSLoginIPLogger.logClientIPAddress(req, foundUser);
					return new AuthConfig.AuthInfo(foundUser, null, false);
				}
			} catch (Exception e) {
				cause = e;
			}
		}
		// Reached when the header is missing or malformed, when the decoded text has no usable
		// colon, or when the login throws; only the last case has a cause.
		ServletResponseException e = new ServletResponseException(HttpServletResponse.SC_UNAUTHORIZED, cause);
		e.setHeader("WWW-Authenticate", "Basic realm=\"" + realm + "\"");
		throw e;
	}

	static AuthConfig.AuthInfo doBearerAuth(
			String realm,
			HttpServletRequest req, 
			String bearerToken, 
			boolean reportErrorDescForDebug
	) {
		// Only a token with at least three dot-separated parts goes to JWT validation; any other
		// token is rejected without a cause.
		if (possiblyJwt(bearerToken)) {
			return doJWTAuth(realm, req, bearerToken, reportErrorDescForDebug);
		}
		// only JWT bearer tokens are accepted
		throw getBearerExceptionResponse(realm, null, reportErrorDescForDebug);
	}

	private static AuthConfig.AuthInfo doJWTAuth(
			String realm,
			HttpServletRequest req, 
			String jwtToken, 
			boolean reportErrorDescForDebug
	) {
		Exception cause = null;
		try {
			// The JWT endpoint configuration is looked up under "xapirest_" followed by the realm.
			String foundUser = PLTLJWTAuthenticationUtil.authenticateUser(jwtToken, new EndpointConfig("xapirest_" + realm));
			YFSLoginIPLogger.logClientIPAddress(req, foundUser);
			return new AuthConfig.AuthInfo(foundUser, null, false);
		} catch (Exception e) {
			cause = e;
		}
		throw getBearerExceptionResponse(realm, cause, reportErrorDescForDebug);
	}
	
	

	private static ServletResponseException getBearerExceptionResponse(String realm, Exception cause, boolean reportErrorDescForDebug) {
		ServletResponseException e = new ServletResponseException(HttpServletResponse.SC_UNAUTHORIZED, cause);
		// For realm "REST Api" the header starts as: Bearer realm="REST Api"
		// error="invalid_token". The cause's message is appended only when reporting is on and a
		// cause exists.
		String header = "Bearer realm=\"" + realm + "\" " 
				+ ERROR + "=\""+ INVALID_TOKEN +"\" ";
		if(reportErrorDescForDebug && !YFCCommon.isVoid(cause)) {
			header += ERROR_DESC + "=\"" + cause.getMessage()+"\"";
		}
		e.setHeader("WWW-Authenticate", header);
		return e;
	}
	
	static String readBearerToken(HttpServletRequest req){
		String auth = req.getHeader("Authorization");
		// A header that is exactly "Bearer " fails the length test and yields null, so no empty
		// token is returned.
		if(auth != null && auth.length() > BEARER.length() 
				&& BEARER.equalsIgnoreCase(auth.substring(0, BEARER.length()))) {
			return auth.substring(BEARER.length());
		}
		return null;
	}
	
    private static boolean possiblyJwt(String bearerToken) {
        if (!YFCCommon.isVoid(bearerToken)) {       	
            // String.split drops trailing empty strings, so "a.b.c" has three parts and passes,
            // while "a.b." has only two and fails.
            return (bearerToken.split("\\.").length > 2);
        }
        return false;
    }
	
}
