/*
 * Adapts GenericXapiResource's API invocation to HTTP. Each public method runs one kind of call
 * (list, detail, create, modify, delete, alternate action, generic API or flow) and turns the
 * resulting document into a ServletResponse. It does this through the TypeHandler chosen from the
 * request when the object is built. Request bodies are read lazily through an ApiInput that
 * converts them with the same handler, passing the invoked API's input tag. TypeHandler is the
 * contract each content format implements, and RestServlet also uses it to render errors.
 */
package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XapiResource extends GenericXapiResource {

	/**
	 * Converts between an HTTP body and a YFCDocument in both directions; the overloads without a
	 * ContentType leave the choice of content type to the handler.
	 */
	public static interface TypeHandler {
		String getName();

		YFCDocument toXML(final HttpServletRequest req, String baseApi) throws Exception;

		ServletResponse toOutput(final YFCDocument output) throws Exception;
		
		ServletResponse toOutput(final YFCDocument output, ContentTypeHandler.ContentType contentType) throws Exception;

		ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, final YFCDocument output) throws Exception;
		
		ServletResponse toListOutput(HttpServletRequest req, Map<String, String> respHeaders, final YFCDocument output, ContentTypeHandler.ContentType contentType) throws Exception;

		ServletResponse toOutput(final ServletResponseException e);

		ServletResponse toOutput(final ServletResponseException e, ContentTypeHandler.ContentType contentType);

		TypeHandler configure(HeaderUtil.MediaType cfg);
	}

	/**
	 * Fixed for the life of this object, which RestServlet creates per request.
	 */
	private final TypeHandler typeHandler;

	public XapiResource(RestConfig cfg, HttpServletRequest request, HttpServletResponse response) {
		super(cfg, request, response);
		typeHandler = ContentTypeHandler.get(request);
	}

	/**
	 * Parsing is deferred until the invoked API asks for input, and the API's input tag is passed
	 * through as baseApi.
	 */
	private GenericXapiResource.ApiInput getInput(final HttpServletRequest req) {
		return new GenericXapiResource.ApiInput() {
			@Override
			public YFCDocument getInputXML(ApiCall api) throws Exception {
				return typeHandler.toXML(req, api.getInputTag());
			}
		};
	}

	/**
	 * Headers that invokeList fills are handed to the handler and then added to the response, so
	 * they reach the client even when the handler ignores them, as XMLTypeHandler does.
	 */
	public ServletResponse listApi(String baseApi) throws Exception {
		Map<String, String> respHeaders = new HashMap<String, String>();
		YFCDocument yout = invokeList(baseApi, respHeaders);
		ServletResponse ret = typeHandler.toListOutput(request, respHeaders, yout);
		ret.addHeaders(respHeaders);
		return ret;
	}

	/**
	 * id is null when the servlet was asked for "/noun/detail".
	 */
	public ServletResponse detailApi(String baseApi, String id) throws Exception {
		YFCDocument yout = invokeDetail(baseApi, id);
		return typeHandler.toOutput(yout);
	}

	public ServletResponse createApi(String baseApi, HttpServletRequest req) throws Exception {
		YFCDocument yout = invokeCreate(baseApi, getInput(req));
		return typeHandler.toOutput(yout);
	}

	public ServletResponse altActionApi(String baseApi, String id, String verb, HttpServletRequest req) throws Exception {
		YFCDocument yout = invokeAltApi(verb, baseApi, id, getInput(req));
		return typeHandler.toOutput(yout);
	}
	
	public ServletResponse modifyApi(String baseApi, String id, final HttpServletRequest req) throws Exception {
		YFCDocument yout = invokeModify(baseApi, id, getInput(req));
		return typeHandler.toOutput(yout);
	}

	public ServletResponse deleteApi(String baseApi, String id) throws Exception {
		YFCDocument yout = invokeDelete(baseApi, id);
		return typeHandler.toOutput(yout);
	}

	public ServletResponse genericApi(String apiName, HttpServletRequest req) throws Exception {
		YFCDocument yout = invokeApi(apiName, getInput(req));
		return typeHandler.toOutput(yout);
	}

	/**
	 * Used for "/op/noun/verb", as opposed to the single-name overload used for "/invoke/api".
	 */
	public ServletResponse genericApi(String noun, String verb, HttpServletRequest req) throws Exception {
		YFCDocument yout = invokeGeneric(noun, verb, getInput(req));
		return typeHandler.toOutput(yout);
	}

	public TypeHandler getTypeHandler() {
		return typeHandler;
	}

	public ServletResponse executeFlow(String flowName, HttpServletRequest req) throws Exception {
		YFCDocument yout = invokeService(flowName, getInput(req));
		return typeHandler.toOutput(yout);
	}
}
