/*
 * Turns a Response into a W3C XML document rooted at InventoryVisibilityAPI, with a
 * ResponseHeaders list and an Output element that carries the status code as an attribute and the
 * body as its value. Unlike the request form it holds no URL or method. A header with a null key
 * or value aborts the conversion with MalformattedResponseException, whose message quotes the
 * response's text form.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.component;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.w3c.dom.Document;

public class ResponseDocumentTransformer implements Function<Response, Document, ResponseDocumentTransformer.MalformattedResponseException> {

	@Override
	public Document execute(final Response input) throws MalformattedResponseException {
		
		final YFCElement responseNode = YFCDocument.createDocument("InventoryVisibilityAPI").getDocumentElement();
		
		final YFCElement responseHeadersNode = responseNode.createChild("ResponseHeaders");
		// A null header list leaves ResponseHeaders empty rather than failing.
		if(input.getHeaders() != null) {
			for(final KVPair<String, String> header : input.getHeaders()) {
				
				if(header.getKey() == null) {
					throw new MalformattedResponseException("Response Header Key Unset For Response:\n" + input.toString());
				}
				else if(header.getValue() == null) {
					throw new MalformattedResponseException("Response Header Value Unset For Response:\n" + input.toString());
				}
				
				final YFCElement responseHeaderNode = responseHeadersNode.createChild("Header");
				responseHeaderNode.setAttribute("Name", header.getKey());
				responseHeaderNode.setAttribute("Value", header.getValue());
			}
		}
		
		final YFCElement responseOutputNode = responseNode.createChild("Output");
		// The status is written whatever its value, such as 404, since no range check happens
		// here.
		responseOutputNode.setAttribute("Status", input.getStatus());
		
		// A null body leaves Output with only its Status attribute.
		if(input.getBody() != null) {
			responseOutputNode.setNodeValue(input.getBody());
		}
		
		return responseNode.getOwnerDocument().getDocument();
	}
	
	public static class MalformattedResponseException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public MalformattedResponseException(final Exception ex, final String msg) {
			super(msg, ex);
		}
		
		public MalformattedResponseException(final String msg) {
			super(msg);
		}
	}
	
	@Override
	public String toString() {
		return "Response To Document Transformer";
	}
}
