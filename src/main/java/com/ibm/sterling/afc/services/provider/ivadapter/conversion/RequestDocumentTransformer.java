/*
 * Writes a Request out as an InventoryVisibilityAPI XML document, the reverse of
 * DocumentRequestTransformer. The URI and method become root attributes, and each header and
 * parameter becomes a Header or Parameter child with Name and Value attributes. The body becomes
 * the node value of an Input child. A header or parameter with a null key or value stops the
 * conversion with MalformattedRequestException, whose message includes the request's toString.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.conversion;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.w3c.dom.Document;

public class RequestDocumentTransformer implements Function<Request, Document, RequestDocumentTransformer.MalformattedRequestException>{

	@Override
	public Document execute(Request input) throws MalformattedRequestException {
		YFCElement documentElement = YFCDocument.createDocument("InventoryVisibilityAPI").getDocumentElement();
		
		// The URI is written in its string form, which DocumentRequestTransformer parses back with
		// new URI.
		documentElement.setAttribute("URL", input.getURI().toString());
		documentElement.setAttribute("HTTPMethod", input.getMethod());


		// RequestHeaders and RequestParameters are always created, even when the request has none.
		// Input is created only for a body.
		YFCElement headersNode = documentElement.createChild("RequestHeaders");
		// A null header collection is handled the same as an empty one.
		if (input.getHeaders() != null) {
			for (KVPair<String, String> header : input.getHeaders()) {
				// Each pair is checked as its node is added. A bad pair partway through therefore
				// throws after earlier Header nodes exist, and the partly built document is never
				// returned.
				if (header.getKey() == null) {
					throw new MalformattedRequestException("Request Header Key Unset For Response:\n" + input.toString());
				}
				if (header.getValue() == null) {
					throw new MalformattedRequestException("Request Header Value Unset For Response:\n" + input.toString());
				}
				YFCElement headerNode = headersNode.createChild("Header");
				headerNode.setAttribute("Name", header.getKey());
				headerNode.setAttribute("Value", header.getValue());
			}
		}

		YFCElement parametersNode = documentElement.createChild("RequestParameters");
		// As with headers, a null parameter collection only leaves RequestParameters empty.
		if (input.getParameters() != null){
			for (KVPair<String, String> parameter : input.getParameters()) {
				if (parameter.getKey() == null) {
					throw new MalformattedRequestException("Request Parameter Key Unset For Response:\n" + input.toString());
				}
				if (parameter.getValue() == null) {
					throw new MalformattedRequestException("Request Parameter Value Unset For Response:\n" + input.toString());
				}
				YFCElement parameterNode = parametersNode.createChild("Parameter");
				parameterNode.setAttribute("Name", parameter.getKey());
				parameterNode.setAttribute("Value", parameter.getValue());
			}	
		}
		
		// Without a body there is no Input, since DocumentRequestTransformer rejects an Input with
		// no node value.
		if (input.getBody() != null) {
			documentElement.createChild("Input").setNodeValue(input.getBody());
		}
		
		// Returns the underlying W3C Document rather than the YFC wrapper, as the Function's
		// output type requires.
		return documentElement.getOwnerDocument().getDocument();
	}
	
	@Override
	public String toString(){
		return "Request To Document Transformer";
	}
	
	/**
	 * Unchecked, so callers of execute are not forced to catch it.
	 */
	public static class MalformattedRequestException extends RuntimeException{
		private static final long serialVersionUID = 1L;
		
		public MalformattedRequestException(Exception ex, String msg){
			super(msg, ex);
		}
		public MalformattedRequestException(String msg){
			super(msg);
		}
	}
}
