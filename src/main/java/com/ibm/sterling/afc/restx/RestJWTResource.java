/*
 * Returns a JWT for the calling user as a UTF-8 plain-text response. The user id comes from the
 * container principal, the _loginid and _token parameters, or basic authentication, in that order.
 * If the existing HTTP session holds a CurrentUser XML string, the token is built from it.
 * Otherwise getUserHierarchy is called with that user's Loginid and the token is built from its
 * output.
 */
package com.ibm.sterling.afc.restx;

import com.ibm.sterling.afc.jwt.auth.PLTLJWTAuthenticationUtil;
import com.ibm.sterling.afc.restx.AuthConfig.AuthInfo;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.OutputStream;
import java.io.OutputStreamWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class RestJWTResource {

	private final RestConfig cfg;
	
	public RestJWTResource(RestConfig cfg) {
		this.cfg = cfg;

	}
	public void service(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		String userId = _getAuthData(req,resp).getUserId();
		// Sent as the body when the API call returns no document.
		String jwt = "EMPTY";
		// Passing false means no session is created just to check for cached user data.
		HttpSession session = req.getSession(false);	
		YFCElement userDataElement = null;
		if (session != null && session.getAttribute("CurrentUser") != null) {
			userDataElement = YFCDocument.getDocumentFor((String)session.getAttribute("CurrentUser")).getDocumentElement();
			jwt = PLTLJWTAuthenticationUtil.createJWT(userDataElement);
		} else {
			String apiName = "getUserHierarchy", loginId = null;
			ApiUtil util = ApiUtilFactory.getInstance(cfg, req);
			
			new ApiCall(null, apiName);
			YFCDocument inDoc = YFCDocument.createDocument("User");
			YFCElement userElement = inDoc.getDocumentElement();
			userElement.setAttribute("Loginid", userId);
			// The login id for the environment is derived from the API name and input document.
			loginId = ApiCall.getLoginId(apiName, inDoc);
			YFSEnvironment env = util.getEnv(loginId, req, resp);
			YFCDocument out = util.getApi(req).invoke(env, apiName, inDoc);

			if (out != null) {
				jwt = PLTLJWTAuthenticationUtil.createJWT(out.getDocumentElement());
			}
		}
		resp.setContentType("text/plain");
		resp.setCharacterEncoding("UTF-8");
		OutputStream out = resp.getOutputStream();
		OutputStreamWriter writer = new OutputStreamWriter(
				out, "UTF-8");
		writer.write(jwt);
		// Closing the writer flushes the encoded text and closes the response stream.
		writer.close();
	}
	/*
	 * get user id and authentication token if http request has requested properly 
	 * otherwise prompt for basic authentication.
	 */
	private AuthInfo _getAuthData(HttpServletRequest req, HttpServletResponse resp) throws Exception {
		
		String realm = cfg.getConfigParam("realm", "REST Api");
		ServletUtils util = ServletUtils.get(req);
		
		// A container principal yields no token with tokens disabled; both request parameters
		// yield a token-enabled login; otherwise basic authentication runs with the realm
		// defaulting to "REST Api".
		if( req.getUserPrincipal() != null ) {
			return new AuthInfo(req.getUserPrincipal().getName(), null, false);
		} else if( util.getParameter("_loginid") != null && util.getParameter("_token") != null ) {
			return new AuthInfo(util.getParameter("_loginid"), util.getParameter("_token"), true);
		} else {
			return AuthLoginHelper.doBasicAuth(realm, req);
		}
	}
}
