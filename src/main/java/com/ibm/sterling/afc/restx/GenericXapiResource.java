package com.ibm.sterling.afc.restx;

import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Turns a REST call on a noun into one platform API call: "order" lists through getOrderList, reads
 * through getOrderDetails, and so on. Query parameters not starting with "_" become attributes of
 * the input; bodies are read under the API's input tag. The caller is authenticated before its
 * body is read.
 */
public class GenericXapiResource {

	/** The input document of a call, read when the call needs it. */
	public static interface ApiInput {
		YFCDocument getInputXML(ApiCall api) throws Exception;
	}

	private final RestConfig cfg;
	protected final HttpServletRequest request;
	private final HttpServletResponse response;

	public GenericXapiResource(RestConfig cfg, HttpServletRequest request, HttpServletResponse response) {
		this.cfg = cfg;
		this.request = request;
		this.response = response;
	}

	private static String noun(String baseApi) {
		return Character.toUpperCase(baseApi.charAt(0)) + baseApi.substring(1);
	}

	/** The query parameters as attributes of the noun's element, with the id as its key. */
	private ApiInput paramInput(final String noun, final String id) {
		return keyed(new ApiInput() {
			public YFCDocument getInputXML(ApiCall api) {
				YFCDocument doc = YFCDocument.createDocument(noun);
				for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
					if (!param.getKey().startsWith("_")) doc.getDocumentElement().setAttribute(param.getKey(), param.getValue()[0]);
				}
				return doc;
			}
		}, noun, id);
	}

	/** The body, with the id as the noun's key when one is given. */
	private static ApiInput keyed(final ApiInput body, final String noun, final String id) {
		return new ApiInput() {
			public YFCDocument getInputXML(ApiCall api) throws Exception {
				YFCDocument doc = body.getInputXML(api);
				if (id != null) doc.getDocumentElement().setAttribute(noun + "Key", id);
				return doc;
			}
		};
	}

	/** verb + Noun + suffix on the noun of the base API, e.g. getOrderList. */
	private YFCDocument nounCall(String verb, String baseApi, String suffix, ApiInput input) throws Exception {
		String noun = noun(baseApi);
		return call(new ApiCall(noun, verb + noun + suffix), input, false);
	}

	private YFCDocument call(ApiCall call, ApiInput input, boolean flow) throws Exception {
		try (ApiUtil util = ApiUtilFactory.getInstance(cfg, request)) {
			YFSEnvironment env = util.getEnv(null, request, response);
			YFCDocument inDoc = input.getInputXML(call);
			IApiInvoker api = util.getApi(request);
			return flow ? api.executeFlow(env, call.getApiName(), inDoc) : api.invoke(env, call.getApiName(), inDoc);
		}
	}

	/**
	 * A "Range: items=a-b" header keeps those items of the list and answers
	 * "Content-Range: items a-b/total" (b capped at the last item; "items *&#47;total" past the end) and
	 * the requested page size as X-XAPI-Page-Size.
	 */
	public YFCDocument invokeList(String baseApi, Map<String, String> respHeaders) throws Exception {
		YFCDocument out = nounCall("get", baseApi, "List", paramInput(noun(baseApi), null));
		String range = request.getHeader("Range");
		int[] page = range != null && range.startsWith("items=") ? ApiCall.parseBasicRange(range.substring(6)) : null;
		if (page != null && out != null) {
			List<YFCElement> items = new ArrayList<YFCElement>();
			for (YFCElement item : out.getDocumentElement().getChildren()) items.add(item);
			for (int i = 0; i < items.size(); i++) {
				if (i < page[0] || i >= page[0] + page[1]) out.getDocumentElement().getDOMNode().removeChild(items.get(i).getDOMNode());
			}
			int last = Math.min(page[0] + page[1], items.size()) - 1;
			respHeaders.put("Content-Range", "items " + (last < page[0] ? "*" : page[0] + "-" + last) + "/" + items.size());
			respHeaders.put("X-XAPI-Page-Size", Integer.toString(page[1]));
		}
		return out;
	}

	public YFCDocument invokeDetail(String baseApi, String id) throws Exception {
		return nounCall("get", baseApi, "Details", paramInput(noun(baseApi), id));
	}

	public YFCDocument invokeCreate(String baseApi, ApiInput input) throws Exception {
		return nounCall("create", baseApi, "", input);
	}

	public YFCDocument invokeAltApi(String verb, String baseApi, String id, ApiInput input) throws Exception {
		return nounCall(verb, baseApi, "", keyed(input, noun(baseApi), id));
	}

	public YFCDocument invokeModify(String baseApi, String id, ApiInput input) throws Exception {
		return invokeAltApi("change", baseApi, id, input);
	}

	public YFCDocument invokeDelete(String baseApi, String id) throws Exception {
		return nounCall("delete", baseApi, "", paramInput(noun(baseApi), id));
	}

	public YFCDocument invokeApi(String apiName, ApiInput input) throws Exception {
		return call(new ApiCall(null, apiName), input, false);
	}

	public YFCDocument invokeGeneric(String noun, String verb, ApiInput input) throws Exception {
		return nounCall(verb, noun, "", input);
	}

	public YFCDocument invokeService(String flowName, ApiInput input) throws Exception {
		return call(new ApiCall(null, flowName), input, true);
	}
}
