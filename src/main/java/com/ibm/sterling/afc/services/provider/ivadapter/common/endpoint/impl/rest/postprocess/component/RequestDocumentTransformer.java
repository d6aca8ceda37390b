/*
 * Turns a Request into a W3C XML document rooted at InventoryVisibilityAPI, carrying the URL and
 * HTTP method as attributes and then, in order, a RequestHeaders list, a RequestParameters list
 * and an Input element holding the body. Each header or parameter becomes one child element with
 * Name and Value attributes. Any pair with a null key or value aborts the whole conversion with
 * MalformattedRequestException, whose message includes the request's text form.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.w3c.dom.Document;

public class RequestDocumentTransformer implements Function<Request, Document, RequestDocumentTransformer.MalformattedRequestException> {

	@Override
	public Document execute(final Request input) throws MalformattedRequestException {
		final YFCElement requestNode = YFCDocument.createDocument("InventoryVisibilityAPI").getDocumentElement();
		
		requestNode.setAttribute("URL", input.getURI().toString());
		requestNode.setAttribute("HTTPMethod", input.getMethod());
		
		final YFCElement requestHeadersNode = requestNode.createChild("RequestHeaders");
		// A null header list is allowed and leaves RequestHeaders present but empty, so the
		// document has the same shape either way.
		if(input.getHeaders() != null) {
			for(final KVPair<String, String> header : input.getHeaders()) {
				
				// The key is checked before the value, so a pair missing both reports the key.
				if(header.getKey() == null) {
					throw new MalformattedRequestException("Request Header Key Unset For Response:\n" + input.toString());
				}
				else if(header.getValue() == null) {
					throw new MalformattedRequestException("Request Header Value Unset For Response:\n" + input.toString());
				}
				
				final YFCElement requestHeaderNode = requestHeadersNode.createChild("Header");
				requestHeaderNode.setAttribute("Name", header.getKey());
				// For example a pair Accept / application/json yields a Header element with
				// Name="Accept" and Value="application/json".
				requestHeaderNode.setAttribute("Value", header.getValue());
			}
		}
		
		final YFCElement requestParametersNode = requestNode.createChild("RequestParameters");
		if(input.getParameters() != null) {
			for(final KVPair<String, String> parameter : input.getParameters()) {
				
				if(parameter.getKey() == null) {
					throw new MalformattedRequestException("Request Parameter Key Unset For Response:\n" + input.toString());
				}
				else if(parameter.getValue() == null) {
					throw new MalformattedRequestException("Request Parameter Value Unset For Response:\n" + input.toString());
				}
				
				final YFCElement requestParameterNode = requestParametersNode.createChild("Parameter");
				requestParameterNode.setAttribute("Name", parameter.getKey());
				requestParameterNode.setAttribute("Value", parameter.getValue());
			}
		}
		
		final YFCElement requestInputNode = requestNode.createChild("Input");
		// With no body the Input element stays empty but is still present.
		if(input.getBody() != null) {
			requestInputNode.setNodeValue(input.getBody());
		}
		
		// Returns the underlying DOM document behind the YFC wrapper.
		return requestNode.getOwnerDocument().getDocument();
	}
	
	public static class MalformattedRequestException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public MalformattedRequestException(final Exception ex, final String msg) {
			super(msg, ex);
		}
		
		public MalformattedRequestException(final String msg) {
			super(msg);
		}
	}
	
	@Override
	public String toString() {
		return "Request To Document Transformer";
	}
}
