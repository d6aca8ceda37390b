/*
 * Routes every REST request through service(): it records the path for log tracing, sets CORS and
 * optional no-cache headers, and lets the configured extension claim the request. It then sends
 * admin, api-docs and jwt paths to their own resources and hands the rest to the HTTP-method
 * handlers. Those handlers split the path info into segments, choose an XapiResource call by
 * segment count and keywords, and write the returned ServletResponse through output(). Exceptions
 * become error responses rendered by the request's type handler, or by JSON when none is
 * available. The RestConfig loaded in init() is shared by all requests, so init() must run before
 * service().
 */
package com.ibm.sterling.afc.restx;

import com.obbenor.woodstock.util.frame.Manager;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogRegistry;
import com.pelmevel.yfc.util.YFCCommon;
import com.pelmevel.yfc.util.YFCConfigurator;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestServlet extends HttpServlet {
	private static final long serialVersionUID = 1L;
	/**
	 * Logger for CORS debug lines and, when logAPIStack is on, for each exception passed to
	 * outputException.
	 */
	private final YFCLogCategory cat = YFCLogCategory.instance(RestServlet.class);
	
	/**
	 * When set to yes, it appends ("Cache-Control", "no-cache,no-store") and ("Pragma", "no-cache") in the http header
	 */
	private final boolean disableCaching = Manager.getBooleanProperty("yfs","yfs.disable.webpages.caching",false);
	/**
	 * Assigned in init() and read on every request for CORS settings, put.enabled and the
	 * extension hooks.
	 */
	private RestConfig config;
	
	/**
	 * For each CORS header, we need name, config property/attribute, 
	 * and default value used to look up the configuration and finally set the corresponding response header.
	 * 
	 * All headers other than below are not set. 
	 */
	private static class CORSHeader {
		/**
		 * Master switch: while it is false, none of the registered headers are written.
		 */
		private static final String CORS_ENABLED_PROP = "cors.enabled";
		private static final String ALLOW_METHODS_PROP = "cors.allow.methods";
		private static final String ALLOW_HEADERS_PROP = "cors.allow.headers";
		private static final String EXPOSE_HEADERS_PROP = "cors.expose.headers";
		private static final String ALLOW_ORIGIN_PROP = "cors.allow.origin";
		private static final String ALLOW_CREDS_PROP = "cors.allow.credentials";
		private static final String MAX_AGE_PROP = "cors.max.age";
		
		/**
		 * Filled once by the static block. As a HashSet it gives no fixed order for setting
		 * headers, and because CORSHeader keeps identity equality, each registered instance stays
		 * in it.
		 */
		private static Set<CORSHeader> _corHeaders = new HashSet<>();
		static {
			// Headers with a fixed fallback: with no cors.allow.origin configured,
			// Access-Control-Allow-Origin becomes "*".
			new CORSHeader("Access-Control-Max-Age", MAX_AGE_PROP, "3600").register();
			new CORSHeader("Access-Control-Allow-Credentials", ALLOW_CREDS_PROP, "true").register();
			new CORSHeader("Access-Control-Allow-Origin", ALLOW_ORIGIN_PROP, "*").register();
			// No fallback, so Expose-Headers is only sent when it is configured.
			new CORSHeader("Access-Control-Expose-Headers", EXPOSE_HEADERS_PROP).register();
			// Falls back to echoing the preflight's Access-Control-Request-Headers, so a request
			// asking for "X-Foo" gets "X-Foo" back when nothing is configured.
			new CORSHeader("Access-Control-Allow-Headers", ALLOW_HEADERS_PROP){
				@Override
				protected String getDefault(HttpServletRequest req, RestServlet restServlet) {
					return req.getHeader("Access-Control-Request-Headers");
				}
			}.register();
			// Likewise echoes Access-Control-Request-Method when cors.allow.methods is not set.
			new CORSHeader("Access-Control-Allow-Methods", ALLOW_METHODS_PROP){
				@Override
				protected String getDefault(HttpServletRequest req, RestServlet restServlet) {
					return req.getHeader("Access-Control-Request-Method");
				}
			}.register();
		}
		void register() {
			_corHeaders.add(this);
		}
		String name;
		String configParam;
		String defaultValue;
		
		private CORSHeader(String name, String configParam) {
			this(name, configParam, null);
		}
		private CORSHeader(String name, String configParam, String defaultValue) {
			this.name = name;
			this.configParam = configParam;
			this.defaultValue = defaultValue;
		}
		/**
		 * Fallback used when the configured value is void; the overriding subclasses read request
		 * headers and can return null.
		 */
		String getDefault(HttpServletRequest req, RestServlet restServlet){
			return defaultValue;
		}
		/**
		 * Reads the property named by configParam from the servlet's RestConfig, so it needs
		 * init() to have run.
		 */
		String getConfigVal(HttpServletRequest req, RestServlet restServlet) {
			return restServlet.config.getConfigParam(configParam);
		}
	}
	
	/**
	 * super.init runs first so the servlet config is stored, then RestConfig is loaded for every
	 * later call to use.
	 */
	@Override
	public void init(final ServletConfig config) throws ServletException {
		super.init(config);
		this.config = RestConfig.load(config);
	}
	
	/**
	 * For each header the configured value wins and the default is used only when it is void. A
	 * header is set only if the final value is non-void, so a request without
	 * Access-Control-Request-Method and no configured methods gets no Allow-Methods header.
	 * setHeader replaces rather than duplicates.
	 */
	private void setCrossOriginResourseSharingHeaders(HttpServletRequest req, HttpServletResponse resp){
		if(config.getConfigParam(CORSHeader.CORS_ENABLED_PROP, false)){
			for(CORSHeader corsHeader : CORSHeader._corHeaders){
				String val = corsHeader.getConfigVal(req, this);
				if(YFCCommon.isVoid(val)){
					val = corsHeader.getDefault(req, this);
				} 
				if(!YFCCommon.isVoid(val)){
					resp.setHeader(corsHeader.name, val);
					if(cat.isDebugEnabled()){
						cat.debug("added CORS header " + corsHeader.name + " as:" + val);
					}
				}
			}
		}
	}
	
	@Override
	protected void service(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		// An empty string replaces a null path so the same key is added here and removed in the
		// finally block.
		final String pathInfoForTracing = req.getPathInfo() == null ? "" : req.getPathInfo();
		try{
			YFCLogRegistry.add("RestService", pathInfoForTracing);
			setCrossOriginResourseSharingHeaders(req, resp);
			// addHeader appends, so these sit beside any cache headers already on the response.
			if(disableCaching){
				resp.addHeader("Cache-Control", "no-cache,no-store");
				resp.addHeader("Pragma","no-cache");
			}
			
			// The extension sees the request after CORS and cache headers are set; returning true
			// ends processing, and afterService is then not called.
			if(config.getExtension().handleService(req, resp)){
				return;
			}
			if (req.getPathInfo() != null) {
				// The admin and api-docs checks compare the raw path info, so "/restadmin" without
				// a trailing slash falls through to the method handlers; only the jwt check uses
				// the split segments.
				String[] path = getReqPath(req);
				if (req.getPathInfo().startsWith("/restadmin/")) {
	
					new RestAdminResource(config).service(req, resp);
					return ;
				} else if (req.getPathInfo().startsWith("/api-docs")) {
	
					new RestDocResource(config).service(req, resp);
					return;
				} else if (path.length > 0 && "jwt".equals(path[0])) {
	
					new RestJWTResource(config).service(req, resp);
					return;
				}
			}
			// HttpServlet's own dispatch has no PATCH branch, so it is routed here directly.
			if("PATCH".equals(req.getMethod())){
				doPatch(req, resp);
			} else {
				super.service(req, resp);
			}
			// Runs only when the handlers return normally; they render their own exceptions, so it
			// also runs after those error responses, but not after an admin, api-docs or jwt
			// request.
			config.getExtension().afterService(req, resp);
		}catch(Exception e){
			// The handler is looked up again from the request; if that lookup also throws,
			// outputException falls back to JSON.
			XapiResource.TypeHandler h;
			try{
				h = ContentTypeHandler.get(req);
			}catch(Exception e2){
				h = null;
			}
			outputException(h, resp, e);
		}finally {
			// Paired with the add above so the trace entry never outlives the request, even on an
			// exception.
			YFCLogRegistry.remove("RestService", pathInfoForTracing);
		}
		
	}

	/**
	 * Only "/noun/id" is accepted, for example "/order/42" deletes id "42" of "order", while
	 * "/order" gives 405. If building the XapiResource throws, api stays null and the error is
	 * rendered as JSON.
	 */
	@Override
	protected void doDelete(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		XapiResource api = null;
		try {
			api = new XapiResource(config, req, resp);
			String[] path = getReqPath(req);
			if (path.length != 2) {
				throw new ServletResponseException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			} else {
				ServletResponse ret = api.deleteApi(path[0], path[1]);
				output(resp, ret);
			}
		} catch (Exception e) {
			outputException(api, resp, e);
		}
	}

	/**
	 * One segment lists; two segments fetch a detail, with the literal "detail" meaning no id. For
	 * example, "/order/detail" passes a null id, while "/order/42" passes "42". Other lengths get
	 * 405.
	 */
	@Override
	protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		XapiResource api = null;
		try {
			api = new XapiResource(config, req, resp);
			String[] path = getReqPath(req);
			ServletResponse ret;
			if (path.length == 1) {
				ret = api.listApi(path[0]);
			} else if (path.length == 2) {
				if ("detail".equals(path[1])) {
					ret = api.detailApi(path[0], null);
				} else {
					ret = api.detailApi(path[0], path[1]);
				}
			} else {
				throw new ServletResponseException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			}
			output(resp, ret);
		} catch (Exception e) {
			outputException(api, resp, e);
		}
	}

	/**
	 * Routes by shape: "/noun" creates, "/invoke/api" and "/executeFlow/flow" call by name,
	 * "/op/noun/verb" calls a generic noun/verb pair, and any other three segments run an
	 * alternate action on "/noun/id/verb". Other two-segment paths get 405.
	 */
	@Override
	protected void doPost(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		XapiResource api = null;
		try {
			// Any override other than POST, in any letter case, is dispatched before an
			// XapiResource is built, so errors from it reach the catch below with api null and are
			// rendered as JSON.
			if(req.getHeader("X-HTTP-Method-Override") != null){
				String overrideMethod = req.getHeader("X-HTTP-Method-Override");
				if("POST".equalsIgnoreCase(overrideMethod)){
					//Let's do the regular POST
				} else {
					handleOverride(overrideMethod, req, resp);
					return;
				}
			}
			api = new XapiResource(config, req, resp);
			String[] path = getReqPath(req);
			ServletResponse ret;
			if (path.length == 1) {
				ret = api.createApi(path[0], req);
			} else if (path.length == 2 && "invoke".equals(path[0])){
				ret = api.genericApi(path[1], req);
			} else if(path.length == 2 && "executeFlow".equals(path[0])){
				ret = api.executeFlow(path[1], req);
			} else if (path.length == 3) {
				if ("op".equals(path[0])) {
					ret = api.genericApi(path[1], path[2], req);
				} else {
					ret = api.altActionApi(path[0], path[1], path[2], req);
				}
			} else {
				throw new ServletResponseException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			}
			output(resp, ret);
		} catch (Exception e) {
			outputException(api, resp, e);
		}
	}

	
	/**
	 * Only accepts form-encoded (or no) content for overridden methods that take no body.
	 */
	private void validateForm(HttpServletRequest req){
		// The media type is compared without its parameters, so "application/x-www-form-urlencoded;
		// charset=UTF-8" is accepted too.
		if(req.getContentType() != null && !"application/x-www-form-urlencoded".equals(req.getContentType().split(";")[0].trim())){
			throw new ServletResponseException(HttpServletResponse.SC_UNSUPPORTED_MEDIA_TYPE);
		}
	}
	
	/**
	 * Matches the override name exactly, so "get" falls to the default and gives 405. Methods
	 * without a body pass through validateForm first; PUT and PATCH skip it because they carry a
	 * body.
	 */
	private void handleOverride(String overrideMethod, HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException{
		if("POST".equals(overrideMethod)){
			// doPost handles an override of exactly "POST" itself, so reaching here with it is
			// treated as an illegal state.
			throw new IllegalStateException();
		}
		switch(overrideMethod){
		case"GET":
			validateForm(req);
			doGet(req, resp);
			break;
		case "PUT":
			doPut(req, resp);
			break;
		case "PATCH":
			doPatch(req, resp);
			break;
		case "DELETE":
			validateForm(req);
			doDelete(req, resp);
			break;
		case "OPTIONS":
			validateForm(req);
			doOptions(req, resp);
			break;
		case "TRACE":
			validateForm(req);
			doTrace(req, resp);
			break;
		case "HEAD":
			validateForm(req);
			doHead(req, resp);
			break;
		default:
			throw new ServletResponseException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
	}

	/**
	 * Defaults to false; it controls both doPut and the Allow list that doOptions reports for
	 * two-segment paths.
	 */
	private boolean isPutEnabled(){
		return config.getConfigParam("put.enabled", false);
	}

	@Override
	protected void doPut(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		if(isPutEnabled()){
			handleResourceChange(req, resp);
		} else {
			// Thrown outside any try, so service() or, for an override, doPost turns it into the
			// error response.
			throw new ServletResponseException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
		}
	}
	
	/**
	 * Always enabled, unlike PUT; it is not an HttpServlet override and is reached only from
	 * service() or an override.
	 */
	protected void doPatch(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		handleResourceChange(req, resp);
	}
	
	/**
	 * "/noun" modifies with a null id, and "/noun/id" modifies that id, for example PATCH
	 * "/order/42"; other lengths get 405.
	 */
	private void handleResourceChange(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		XapiResource api = null;
		try {
			api = new XapiResource(config, req, resp);
			String[] path = getReqPath(req);
			ServletResponse ret;
			if (path.length == 1) {
				ret = api.modifyApi(path[0], null, req);
			} else if (path.length == 2) {
				ret = api.modifyApi(path[0], path[1], req);
			} else {
				throw new ServletResponseException(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
			}
			output(resp, ret);
		} catch (Exception e) {
			outputException(api, resp, e);
		}
	}
	
	
	/**
	 * Only reports the Allow header for the path's segment count, without a body. For example,
	 * "/order" gives "GET, HEAD, POST, TRACE, OPTIONS", and "/order/42" adds PUT only when
	 * put.enabled is on.
	 */
	@Override
	protected void doOptions(final HttpServletRequest req, final HttpServletResponse resp) throws ServletException, IOException {
		String[] path = getReqPath(req);
		String allowedMethods;
		switch (path.length) {
		case 1:
			allowedMethods = "GET, HEAD, POST, TRACE, OPTIONS";
			break;
		case 2:
			if(isPutEnabled()){
				allowedMethods = "GET, HEAD, PUT, PATCH, DELETE, TRACE, OPTIONS";
			} else {
				allowedMethods = "GET, HEAD, PATCH, DELETE, TRACE, OPTIONS";
			}
			break;
		default:
			allowedMethods = "TRACE, OPTIONS";
			break;
		}
		resp.setHeader("Allow", allowedMethods);
	}
	
	/**
	 * Splits path info on "/", and StringTokenizer drops empty pieces, so "//order///42/" gives
	 * ["order","42"]. A null path info gives an empty array, which every handler routes to 405 or
	 * a default branch.
	 */
	private String[] getReqPath(final HttpServletRequest req) {
		String pathInfo = req.getPathInfo();
		if (pathInfo == null) {
			return new String[0];
		}
		StringTokenizer tkr = new StringTokenizer(pathInfo, "/");
		List<String> ret = new ArrayList<String>();
		while (tkr.hasMoreTokens()) {
			String token = tkr.nextToken();
			if (!YFCCommon.isVoid(token)) {
				ret.add(token);
			}
		}
		return ret.toArray(new String[ret.size()]);
	}

	/**
	 * Read once when the class loads and defaults to true; when on, every exception rendered below
	 * is also logged.
	 */
	private static final boolean logAPIStack = YFCConfigurator.getInstance().getBooleanProperty("rest.logStackTrace", true);
	/**
	 * A null api, left when its constructor threw, is passed on as a null handler.
	 */
	private void outputException(XapiResource api, final HttpServletResponse resp, final Exception ex) throws IOException {
		XapiResource.TypeHandler typeHandler = api == null ? null : api.getTypeHandler();
		outputException(typeHandler, resp, ex);
	}

	/**
	 * The exception is wrapped so its status and attributes come from YExceptionHandler; the
	 * rendered response then goes through output() like a normal result.
	 */
	private void outputException(XapiResource.TypeHandler typeHandler, final HttpServletResponse resp, final Exception ex) throws IOException {
		if(logAPIStack){
			cat.error(ex);
		}
		typeHandler = typeHandler == null ? ContentTypeHandler.JSON : typeHandler;
		ServletResponseException e = YExceptionHandler.wrap(ex);
		ServletResponse ret = typeHandler.toOutput(e);
		output(resp, ret);
	}

	/**
	 * The extension may write the response itself. Otherwise status and headers are set before the
	 * body, because they cannot change once the stream commits. A null body writes only status and
	 * headers; the content type defaults to application/json, and Content-Encoding is added when
	 * the output encoding has an HTTP name.
	 */
	private void output(final HttpServletResponse resp, final ServletResponse ret) throws IOException {
		if(config.getExtension().handleOutput(resp, ret)){
			return;
		}
		resp.setStatus(ret.getStatusCode());
		for (Map.Entry<String, String> entry : ret.getHeaders().entrySet()) {
			resp.setHeader(entry.getKey(), entry.getValue());
		}
		if (ret.getBody() != null) {

			if (ret.getContentType() == null) {
				resp.setContentType("application/json");
			} else {
				resp.setContentType(ret.getContentType());
			}
			resp.setCharacterEncoding("UTF-8");
			if(ret.getOutputEncoding() != null && ret.getOutputEncoding().getHttpName() != null){
				resp.setHeader("Content-Encoding", ret.getOutputEncoding().getHttpName());
			}
			OutputStream out = EncodingUtil.getOutputStream(ret.getOutputEncoding(), resp);
			OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8");
			writer.write(ret.getBody());
			// Closing flushes the buffered characters into the stream from EncodingUtil; without
			// it the body may not be written.
			writer.close();
		}
	}
}
