/*
 * Supplies API invokers and one reusable YFSEnvironment per instance for REST calls. getApi caches
 * the client API and rebuilds it whenever the configuration version changes. It uses the local API
 * when no API properties are configured and an "AUTO" client otherwise. The environment is created
 * lazily on the first getEnv call from the authenticated user's data and reused afterwards; close
 * releases it through the current client.
 */
package com.ibm.sterling.afc.restx;

import com.ibm.sterling.afc.restx.AuthConfig.AuthInfo;
import com.pelmevel.interop.client.AbsoluteTokenTimeoutEnv;
import com.pelmevel.interop.client.SystemEnv;
import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientCreationException;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;
import com.pelmevel.yfs.japi.YFSException;

import java.rmi.RemoteException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

public class RemoteApiUtil implements ApiUtil {
	private static final long serialVersionUID = 1L;

	private final RestConfig cfg;
	
	/**
	 * Transient, so it is not serialized; it stays null until ensureEnv first runs.
	 */
	private transient YFSEnvironment env = null;
	RemoteApiUtil(RestConfig cfg) {
		this.cfg = cfg;
	}
	public IApiInvoker getApi(HttpServletRequest req) throws Exception {
		return new ApiInvoker( this.cfg, getApi());
	}
	public YFSEnvironment getEnv(String defaultLoginId, HttpServletRequest req,
			HttpServletResponse resp) throws Exception {
		ensureEnv(defaultLoginId, req, resp);
		return env;
	}
	protected YFSEnvironment createEnvironment(YIFApi api, Document inDoc) throws YFSException,
	RemoteException {
		return api.createEnvironment(inDoc);
	}

	/**
	 * Configuration version the cached client was built for; a differing version forces a rebuild.
	 */
	private int _apiConfigId = 0;
	private YIFApi _api;
	/**
	 * Synchronized so concurrent callers cannot build or swap the cached client at the same time.
	 */
	private synchronized YIFApi getApi() throws YIFClientCreationException {
		if( _api == null || _apiConfigId != cfg.getConfigVersionId() ) {
			_apiConfigId = cfg.getConfigVersionId();
			Properties p = cfg.getApiProperties();
			if( p == null ) {
				_api = YIFClientFactory.getInstance().getLocalApi();
			} else {
				_api = YIFClientFactory.getInstance().getApi("AUTO", p);
			}
		}
		return _api;
	}
	private void ensureEnv(String defaultLoginId, HttpServletRequest req, HttpServletResponse resp) throws Exception {
		YIFApi api = getApi();
		// Only the first call authenticates; later calls return the same environment whatever
		// request or default login id they pass.
		if (this.env == null ) {
			AuthInfo authInfo = cfg.getAuthConfig().getAuthData(req, resp, defaultLoginId);
			YFCElement e = YFCDocument.createDocument("YFSEnvironment").getDocumentElement();
			e.setAttribute("userId",authInfo.getUserId());
			e.setAttribute("progId","RestServlet");
			YFSEnvironment env = createEnvironment(api, e.getOwnerDocument().getDocument());
			if (authInfo.getUserToken() != null) {
				env.setTokenID(authInfo.getUserToken());
			}
			// When user tokens are not enabled, a SystemEnv is told to ignore the user token.
			if (!authInfo.isUserTokenEnabled() && env instanceof SystemEnv){
				((SystemEnv)env).setUserTokenIgnored(true);
			}
			if (authInfo.isUserTokenEnabled()) {
				setAbsoluteTokenTimeout(env, authInfo.getUserId());
			}
			this.env = env;
		}
	}
	private void setAbsoluteTokenTimeout(YFSEnvironment yfsenv, String userId){
		if ( yfsenv == null || !(yfsenv instanceof AbsoluteTokenTimeoutEnv) ){
			return;
		}
		// A per-user key such as token.absolute.timeout.admin takes precedence over the global
		// key; missing or non-numeric values give null, and only values above zero set a timeout.
		Long longUserAbsTokenTimeout = getLong(cfg.getConfigParam("token.absolute.timeout." + userId));
		if ( longUserAbsTokenTimeout == null ){
			longUserAbsTokenTimeout = getLong(cfg.getConfigParam("token.absolute.timeout"));
		}
		if ( longUserAbsTokenTimeout != null ){
			if ( longUserAbsTokenTimeout > 0L ){
				AbsoluteTokenTimeoutEnv.AbsoluteTokenTimeoutEnvStruct struct = new AbsoluteTokenTimeoutEnv.AbsoluteTokenTimeoutEnvStruct(longUserAbsTokenTimeout, 
						cfg.getConfigParam("token.absolute.timeout.modifyrecord", false));
				((AbsoluteTokenTimeoutEnv)yfsenv).setAbsoluteTokenTimeoutStruct(struct);
			}
		}
	}
	/**
	 * Returns null instead of throwing for unparsable text; a null string also ends up as null,
	 * because the Long constructor rejects it with NumberFormatException.
	 */
	private Long getLong(String str){
		Long l;
		try {
			l = new Long(str);
		} catch (NumberFormatException e) {
			l=null;
		}
		return l;
	}
	public void close() throws Exception {
		// The environment is released through getApi, which may return a rebuilt client if the
		// configuration changed since creation.
		if( env != null ) getApi().releaseEnvironment(env);
	}
}
