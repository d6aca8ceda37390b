/*
 * Turns an XML document into a Request. execute reads the root element's attributes and its
 * RequestHeaders, RequestParameters and Input children, then builds a DefaultRequest from the URL,
 * method, collected pairs and body. A missing URL or method, a header or parameter without Name or
 * Value, an Input with no node value, or a URL that will not parse as a URI each raise
 * MalformattedInputDocumentException. toString(Document) serializes the input so that most of
 * these messages carry the offending XML. It reads the layout that RequestDocumentTransformer
 * writes.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.conversion;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.impl.DefaultRequest;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.StringWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class DocumentRequestTransformer implements Function<Document, Request, DocumentRequestTransformer.MalformattedInputDocumentException> {

	@Override
	public Request execute(Document input) throws MalformattedInputDocumentException {
		try{
			String requestURL = null;
			String requestMethod = null;
			// Headers and parameters are lists, so a repeated name gives repeated pairs in
			// document order.
			List<KVPair<String, String>> requestHeaders = new ArrayList<KVPair<String, String>>();
			List<KVPair<String, String>> requestParameters = new ArrayList<KVPair<String, String>>();
			// Stays null when there is no Input child, and DefaultRequest then receives a null
			// body.
			String requestBody = null;
			
			YFCElement documentElement = YFCDocument.getDocumentFor(input).getDocumentElement();
			Map<String, String> rootAttributes = documentElement.getAttributes();
			// Every root attribute other than URL and HTTPMethod becomes a request header. For
			// example, a root attribute Accept="application/json" adds the pair (Accept,
			// application/json) ahead of any RequestHeaders entries.
			for(Map.Entry<String, String> attribute : rootAttributes.entrySet()){
				String attributeName = attribute.getKey();
				String attributeValue =  attribute.getValue();

				switch(attributeName){
					case "URL":
						requestURL = attributeValue;
						break;
					case "HTTPMethod":
						requestMethod = attributeValue;
						break;
					default:
						requestHeaders.add(new KVPair<String, String>(attributeName, attributeValue));
						break;
				}
			}
			
			// Children with any other name are ignored because the switch has no default, and a
			// second Input child replaces the body taken from the first.
			for (YFCElement rootChild : documentElement.getChildren()) {
				switch (rootChild.getNodeName()) {
				case "RequestHeaders":
					for (YFCElement header : rootChild.getChildren()) {
						addKVPairAttribute(requestHeaders,
								header.getAttribute("Name"),
								header.getAttribute("Value"));
					}
					break;
				case "RequestParameters":
					for (YFCElement parameter : rootChild.getChildren()) {
						addKVPairAttribute(requestParameters,
								parameter.getAttribute("Name"),
								parameter.getAttribute("Value"));
					}
					break;
				case "Input":
					// The body is the element's node value, matching how
					// RequestDocumentTransformer stores it with setNodeValue.
					requestBody = rootChild.getNodeValue();
					if (requestBody == null) {
						throw new MalformattedInputDocumentException(
								"Input Document Input Attribute Value Unset For Document:\n"
										+ toString(input));
					}
					break;
				}
			}
			
			// The required values are checked only after both walks, so the order of attributes
			// and children does not matter.
			if(requestURL == null){
				throw new MalformattedInputDocumentException("Input Document Request URL Unset For Document:\n" + toString(input));
			}
			if(requestMethod == null){
				throw new MalformattedInputDocumentException("Input Document Request Method Unset For Document:\n" + toString(input));
			}
			return new DefaultRequest(requestMethod, new URI(requestURL), requestHeaders, requestParameters, requestBody);
		}
		catch (URISyntaxException ex){
			throw new MalformattedInputDocumentException(ex, "Document URL Parsing Failed For Document:\n" + toString(input));
		}
	}
	
	@Override
	public String toString(){
		return "Document To Request Transformer";
	}
	
	/**
	 * These messages omit the document, because this method receives only the key and value.
	 */
	protected void addKVPairAttribute(Collection<KVPair<String, String>> pairs, String key, String value){
		if(key == null){
			throw new MalformattedInputDocumentException("Input Document Name Attribute Unset");
		}
		if(value == null){
			throw new MalformattedInputDocumentException("Input Document Value Attribute Unset");
		}
		pairs.add(new KVPair<String, String>(key, value));
	}
	
	/**
	 * Uses a default identity Transformer. If it fails, the exception message is returned instead,
	 * so building an error message never throws a TransformerException itself.
	 */
	protected String toString(Document document){
		try{
			StringWriter writer = new StringWriter();
			TransformerFactory.newInstance().newTransformer()
					.transform(new DOMSource(document), new StreamResult(writer));
			return writer.toString();
		}
		catch(TransformerException ex){
			return ex.getMessage();
		}			
	}
	
	/**
	 * Unchecked, so helpers such as addKVPairAttribute can throw it without declaring it.
	 */
	public static class MalformattedInputDocumentException extends RuntimeException{
		private static final long serialVersionUID = 1L;

		public MalformattedInputDocumentException(Exception ex, String message){
			super(message, ex);
		}
		public MalformattedInputDocumentException(String msg){
			super(msg);
		}
	}
}
