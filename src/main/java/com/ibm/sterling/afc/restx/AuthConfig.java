/*
 * Reads the authentication style and its settings from RestConfig once, and fails construction
 * when a style's required setting is missing. Per request, it turns the request into a user id,
 * token and token flag. A bearer token is tried first when JWT auth is on, then the
 * FORCE_STANDARD_AUTH request attribute, then the configured style. getAuthData wraps this lookup
 * and supplies a default login id when no user was found.
 */
package com.ibm.sterling.afc.restx;

import com.pelmevel.ycp.japi.util.YCPSSOManager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.Serializable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AuthConfig implements Serializable {
  static YFCLogCategory cat = YFCLogCategory.instance(AuthConfig.class);
  private static final long serialVersionUID = 1L;
  
  private enum AuthStyle implements Serializable {
    CONTAINER,
    CONTAINER_USER,
    STANDARD,
    BASIC,
    OPEN,
    EXTENDED
  }
  /**
   * This is the style used when no authstyle parameter is configured.
   */
  private AuthStyle authStyle = AuthStyle.CONTAINER_USER;
  private String forceUserId = null;
  private YCPSSOManager ssoManager = null;
  private String realm = null;
  private boolean jwtAuthEnabled = false;
  private boolean hideErrorDescInResponseOnJWTError = false;

  public AuthConfig(RestConfig config) throws ServletException {
	  jwtAuthEnabled = config.getConfigParam("jwt.auth.enabled", false);
	  hideErrorDescInResponseOnJWTError = config.getConfigParam("jwt.auth.hide.errordesc", false);
	  String val = config.getConfigParam("authstyle");
	  if (val != null) {
		// Enum.valueOf is case-sensitive and throws IllegalArgumentException for unknown text, so
		// "basic" fails where "BASIC" works.
		authStyle = AuthStyle.valueOf(val);
	  }
    // CONTAINER and OPEN both run every call as one fixed user, so a userid parameter is mandatory
    // for them.
    if (authStyle == AuthStyle.CONTAINER || authStyle == AuthStyle.OPEN) {
      val = config.getConfigParam("userid");
      if (val == null) {
        throw new ServletException(
          "The userid parameter is required when authstyle is "+
            authStyle
        );
      }
      forceUserId = val;
      if (authStyle == AuthStyle.OPEN) {
        cat.warn(
          "REST configuration is set to OPEN mode. All APIs will be "+
          "invoked as "+forceUserId+" without authentication"
        );
      }
    } else if (authStyle == AuthStyle.EXTENDED) {
      String mgrClass = config.getConfigParam("ssomanager");
      // If the parameter is empty, the class name comes from the yfs.login.singlesignon.class
      // property; only when both are empty does construction fail.
      if (YFCCommon.isVoid(mgrClass)) {
        mgrClass = YFCConfigurator.getInstance().getProperty("yfs.login.singlesignon.class");
        if (YFCCommon.isVoid(mgrClass)) {
          throw new ServletException(
            "The ssomanager parameter is required when authstyle is "+
              authStyle
          );
        }
      }
      try {
        // The manager class needs an accessible no-arg constructor; any load, cast or
        // instantiation failure is wrapped so that construction fails.
        ssoManager = (YCPSSOManager) Class.forName(mgrClass).newInstance();
      } catch (Exception ex) {
        throw new ServletException(ex);
      }
    } else if (authStyle == AuthStyle.BASIC) {
      // The realm is set only for BASIC and defaults to "REST Api".
      realm = config.getConfigParam("realm", "REST Api");
    }
  }
  
  /**
   * Immutable result of one authentication: the user id, an optional token and whether that token
   * should be used.
   */
  public static class AuthInfo {
    private final String userId;
    private final String userToken;
    private final boolean isUserTokenEnabled;
    public AuthInfo(String userId, String userToken, boolean isUserTokenEnabled) {
      this.userId = userId;
      this.userToken = userToken;
      this.isUserTokenEnabled = isUserTokenEnabled;
    }
    public String getUserId() { return userId; }
	public String getUserToken() {return userToken;}
	public boolean isUserTokenEnabled() {return isUserTokenEnabled;}
  }

  public AuthInfo getAuthData(HttpServletRequest req, HttpServletResponse resp, String defaultLoginId) throws Exception {
    AuthInfo info = _getAuthData(req, resp);
    // Only a missing user id is replaced, and the token fields are kept; for example, a STANDARD
    // request without _loginid and a default of "guest" yields ("guest", its _token, true).
    if (info.getUserId() == null && defaultLoginId != null) {
      info = new AuthInfo(defaultLoginId, info.getUserToken(), info.isUserTokenEnabled());
    }
    return info;
  }

  private AuthInfo _getAuthData(HttpServletRequest req, HttpServletResponse resp) throws Exception {
    String bearerToken = AuthLoginHelper.readBearerToken(req);
    // When JWT auth is on, a bearer token wins over every configured style, including OPEN.
    if(jwtAuthEnabled && !YFCCommon.isVoid(bearerToken)) {
    	if(cat.isDebugEnabled()) {
    		cat.debug("received bearer token");
    	}
    	return AuthLoginHelper.doBearerAuth(realm, req, bearerToken, !hideErrorDescInResponseOnJWTError);
    }
    
    // This request attribute forces the STANDARD parameter lookup whatever authstyle is
    // configured; it must be the string "true", in any case.
    if (req.getAttribute("FORCE_STANDARD_AUTH") != null && "true".equalsIgnoreCase((String) req.getAttribute("FORCE_STANDARD_AUTH")) ) {
      ServletUtils util = ServletUtils.get(req);
      return new AuthInfo(
        util.getParameter("_loginid"),
        util.getParameter("_token"),
        true
      );
    }
    switch (authStyle) {
      // STANDARD takes the credentials from the request parameters without checking them here;
      // either one may be null.
      case STANDARD: {
        ServletUtils util = ServletUtils.get(req);
        return new AuthInfo(
          util.getParameter("_loginid"),
          util.getParameter("_token"),
          true
        );
      }
      case CONTAINER:
        // CONTAINER requires an authenticated principal, but it runs as the configured userid, not
        // as the principal's name.
        if (req.getUserPrincipal() == null) {
          throw new ServletResponseException(HttpServletResponse.SC_UNAUTHORIZED);
        }
        return new AuthInfo(forceUserId, null, false);
      case CONTAINER_USER:
        if (req.getUserPrincipal() == null) {
          throw new ServletResponseException(HttpServletResponse.SC_UNAUTHORIZED);
        }
        return new AuthInfo(req.getUserPrincipal().getName(), null, false);
      // OPEN performs no check at all.
      case OPEN:
        return new AuthInfo(forceUserId, null, false);
      case EXTENDED:
      {
        // A null user id from the SSO manager passes through, so getAuthData may still replace it
        // with the default login id.
        String userId = ssoManager.getUserData(req, resp);
        return new AuthInfo(userId, null, false);
      }
      case BASIC:
        return AuthLoginHelper.doBasicAuth(realm, req);
      default:
        break;
    }
    // Each of the six styles returns or throws inside the switch, so this line only guards against
    // a style with no case.
    throw new IllegalArgumentException(authStyle.name());

  }
  
}
