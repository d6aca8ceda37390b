package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.component;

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

/**
 *
 * Transforms REST service inputs from document to interface compatible representation.
 *
 */
public class DocumentRequestTransformer 
implements Function<Document, Request, DocumentRequestTransformer.MalformattedDocumentException> {

	/**
	 *
	 * Parses the input document into an interface compatible representation
	 *
	 * @param input - the document to parse and interpret
	 *
	 * @return compatible input representation
	 *
	 * @throws MalformattedDocumentException - thrown when the document fails to successfully 
	 * be parsed and interpreted
	 */
	@Override
	public Request execute(Document input) throws MalformattedDocumentException {
		// Only URISyntaxException is caught here; a MalformattedDocumentException thrown inside
		// the try passes straight through because it is unchecked.
		try {
			
			// All attributes associated with these variables should always exist
			String requestURL = null;
			String requestMethod = null;
			List<KVPair<String, String>> requestHeaders = new ArrayList<KVPair<String,String>>();
			List<KVPair<String, String>> requestParameters = new ArrayList<KVPair<String,String>>();
			
			// Generally this will exist, but it doesn't have to
			String requestBody = null;
		
			YFCElement documentElement = YFCDocument.getDocumentFor(input).getDocumentElement();
			
			// Parse and add root attributes
			Map<String, String> rootAttributes = documentElement.getAttributes();
			// Every root attribute other than URL and HTTPMethod becomes a header. Headers
			// therefore come first from the root attributes, then from RequestHeaders children in
			// document order.
			for(Map.Entry<String, String> attribute : rootAttributes.entrySet()) {
				String attributeName = attribute.getKey();
				String attributeValue = attribute.getValue();
				
				// Retrieve the values for the required attributes, or add as a header
				switch(attributeName) {
					case "URL": {
						requestURL = attributeValue;
						break;
					}
					
					case "HTTPMethod": {
						requestMethod = attributeValue;
						break;
					}
					
					default: {
						requestHeaders.add(new KVPair<String,String>(attributeName, attributeValue));
					}
				}
			}
			
			// Parse and add children
			for(YFCElement rootChild : documentElement.getChildren()) {
				// Names are matched exactly and case-sensitively, and unknown elements are
				// ignored. Repeated RequestHeaders or RequestParameters elements all add to the
				// same lists, while a repeated Input replaces the earlier body.
				switch(rootChild.getNodeName()) {
					case "RequestHeaders": {
						for(YFCElement header : rootChild.getChildren()) {
							// A header or parameter without Name or Value stops the whole parse
							// here, before the URL and method checks below run.
							addKVPairAttribute(
								requestHeaders,
								header.getAttribute("Name"),
								header.getAttribute("Value")
							);
						}
						
						break;
					}
					
					case "RequestParameters": {
						for(YFCElement parameter : rootChild.getChildren()) {
							addKVPairAttribute(
								requestParameters,
								parameter.getAttribute("Name"),
								parameter.getAttribute("Value")
							);
						}
						
						break;
					}
					
					case "Input": {
						// Stays null when there is no Input element; the request is still built,
						// with a null body.
						requestBody = rootChild.getNodeValue();
						break;
					}
					
					// Do nothing if unknown
					default: {}
				}
			}
			
			// Check that required elements are set
			if(requestURL == null) {
				// URL and method are checked only after every child has been read. The full
				// document text is appended so the caller can see what was sent.
				throw new MalformattedDocumentException(
					"Input Document Request URL Unset For Document:\n" + toString(input)
				);
			}
			
			if(requestMethod == null) {
				throw new MalformattedDocumentException(
					"Input Document Request Method Unset For Document:\n" + toString(input)
				);
			}
			
			// Combine the parsed parameters into a request object
			return new DefaultRequest(
				requestMethod, 
				new URI(requestURL), 
				requestHeaders, 
				requestParameters, 
				requestBody
			);
		} catch(URISyntaxException ex) {
			// A URL that is present but is not a valid URI, for example one containing a space, is
			// reported here. The parse error is kept as the cause and the document text is
			// appended.
			throw new MalformattedDocumentException(
				ex,
				"Document URL Parsing Failed For Document:\n" + toString(input)
			);
		}
	}
	
	/**
	 *
	 * @return a short description of this object
	 */
	@Override
	public String toString() {
		return "Document To Request Transformer";
	}
	
	/**
	 *
	 * Called when parsing a document contains KVPairs, which are encoded as XML attributes, for example:
	 * <RequestHeaders>
	 *     <Header Name="name" Value="value" />
	 * </RequestHeaders>
	 * In this example, this method will retrieve the values for Name and Value,
	 * and add them as a KVPair to the list provided.
	 * 
	 * @param pairs - the collection to add the parsed header or parameter to
	 * @param key - the name to wrap within a key-value pair
	 * @param value - the value to wrap within a key-value pair
	 */
	protected void addKVPairAttribute(
		Collection<KVPair<String, String>> pairs, 
		String key, 
		String value
	) {
		// Unlike the URL and method errors, these messages carry no document text.
		if(key == null) {
			throw new MalformattedDocumentException(
				"Input Document Name Attribute Unset"
			);
		}
		
		if(value == null) {
			throw new MalformattedDocumentException(
				"Input Document Value Attribute Unset"
			);
		}
		
		pairs.add(new KVPair<String,String>(key, value));
	}
	
	/**
	 *
	 * Converts a document to its string representation.
	 *
	 * @param document - the document to convert into a string
	 * @return the string representation of the document
	 */
	protected String toString(Document document) {
		// Used only to build error messages. If serialization fails, the transformer's message is
		// returned instead, so reporting one error never raises a second, checked exception.
		try {
	        StringWriter writer = new StringWriter();
	        
	        TransformerFactory.newInstance().newTransformer().transform(
	        	new DOMSource(document),
    			new StreamResult(writer)
	        );
	        
	        return writer.toString();
		} catch(TransformerException ex) {
			return ex.getMessage();
		}
	}
	
	/**
	 *
	 * Thrown from the document request transformer when appropriate circumstances arise
	 *
	 */
	public static class MalformattedDocumentException extends RuntimeException {
		/**
		 * RuntimeException is serializable, so a fixed version id is declared.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 *
		 * Creates a new malformatted document exception with the given message and cause
		 *
		 * @param ex - the cause of the exception
		 * @param message - the exception message
		 */
		public MalformattedDocumentException(Exception ex, String message) {
			super(message, ex);
		}
		
		/**
		 *
		 * Creates a new malformatted document exception with the given message
		 *
		 * @param msg - the exception message
		 */
		public MalformattedDocumentException(String msg) {
			super(msg);
		}
	}
}
