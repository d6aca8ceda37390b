/*
 * Writes a Response as a Response XML document. Each header becomes a Header child of
 * ResponseHeaders with Name and Value attributes. An Output child carries the status in its Status
 * attribute and, when present, the body as its node value. A header with a null key or value
 * raises MalformattedResponseTransformationException, whose message quotes the response's
 * toString.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.conversion;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import org.w3c.dom.Document;

public class ResponseDocumentTransformer implements Function<Response, Document, ResponseDocumentTransformer.MalformattedResponseTransformationException> {

	@Override
	public Document execute(Response input) throws MalformattedResponseTransformationException {
		YFCElement documentElement = YFCDocument.createDocument("Response").getDocumentElement();

		// ResponseHeaders and Output are always created; only their contents depend on the
		// response. A null header collection leaves ResponseHeaders empty.
		YFCElement headersNode = documentElement.createChild("ResponseHeaders");
		if (input.getHeaders() != null) {
			for (KVPair<String, String> header : input.getHeaders()) {
				// Checks run as nodes are added, so a bad header partway through stops the
				// conversion and no document is returned.
				if (header.getKey() == null) {
					throw new MalformattedResponseTransformationException("Response Header Key Unset For Response:\n" + input.toString());
				}
				if (header.getValue() == null) {
					throw new MalformattedResponseTransformationException("Response Header Value Unset For Response:\n" + input.toString());
				}
				YFCElement headerNode = headersNode.createChild("Header");
				headerNode.setAttribute("Name", header.getKey());
				headerNode.setAttribute("Value", header.getValue());
			}
		}

		YFCElement outputNode = documentElement.createChild("Output");
		// Status is set whatever the body, so a response with no body still yields an Output
		// element carrying its status.
		outputNode.setAttribute("Status", input.getStatus());
		if (input.getBody() != null) {
			outputNode.setNodeValue(input.getBody());
		}
		
		// Hands back the W3C Document behind the YFC wrapper.
		return documentElement.getOwnerDocument().getDocument();
	}
	
	@Override
	public String toString(){
		return "Response To Document Transformer";
	}
	
	public static class MalformattedResponseTransformationException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public MalformattedResponseTransformationException(Exception ex, String msg){
			super(msg, ex);
		}
		public MalformattedResponseTransformationException(String msg){
			super(msg);
		}
	}
}
