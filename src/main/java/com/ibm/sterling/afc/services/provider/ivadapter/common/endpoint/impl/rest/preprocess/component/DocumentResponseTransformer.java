package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.component;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 *
 * Transforms REST service outputs from a document to an interface compatible representation.
 *
 */
public class DocumentResponseTransformer 
implements Function<Document, Response, DocumentResponseTransformer.MalformattedDocumentException> {
	/**
	 *
	 * Parses and interprets the document and provides a interface compatible response
	 *
	 * @param input - the document to parse and interpret
	 *
	 * @return the parsed document
	 * 
	 * @throws MalformattedDocumentException - thrown when the document fails to successfully
	 * be parsed and interpreted
	 */
	@Override
	public Response execute(Document input) throws MalformattedDocumentException {
		// -1 marks that no Output element has been read yet; it is checked after the loop.
		int responseStatus = -1; 
		List<KVPair<String, String>> responseHeaders = new ArrayList<KVPair<String,String>>();
		String responseBody = null;
		
		YFCElement documentElement = YFCDocument.getDocumentFor(input).getDocumentElement();
		
		// Parse and add children
		for(YFCElement rootChild : documentElement.getChildren()) {
			// Repeated ResponseHeaders elements all add to one list. If Output appears more than
			// once, the last one sets both the status and the body.
			switch(rootChild.getNodeName()) {
				case "ResponseHeaders": {
					for(YFCElement header : rootChild.getChildren()) {
						// A header missing Name or Value stops parsing at once with an unchecked
						// exception.
						addKVPairAttribute(
							responseHeaders,
							header.getAttribute("Name"),
							header.getAttribute("Value")
						);
					}
					
					break;
				}
				
				case "Output": {
					// The check below cannot tell a missing Output from a Status of -1; both are
					// rejected.
					responseStatus = rootChild.getIntAttribute("Status");
					responseBody = rootChild.getNodeValue();
					break;
				}
				
				// Do nothing if unknown
				default: {}
			}
		}
		
		// Only the status is required; the headers may be empty and the body may be null.
		if(responseStatus == -1) {
			throw new MalformattedDocumentException(
				"Response Document Status Unset:\n" + toString(input)
			);
		}
		
		return new DefaultResponse(responseStatus, responseHeaders, responseBody);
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
	 * <ResponseHeaders>
	 *     <Header Name="name" Value="value" />
	 * </ResponseHeaders>
	 * In this example, this method will retrieve the values for Name and Value,
	 * and add them as a KVPair to the list provided.
	 * 
	 * @param pairs - the collection to add the parsed header to
	 * @param key - the name to wrap within a key-value pair
	 * @param value - the value to wrap within a key-value pair
	 */
	protected void addKVPairAttribute(
		Collection<KVPair<String, String>> pairs, 
		String key, 
		String value
	) {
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
		try {
	        StringWriter writer = new StringWriter();
	        
	        // If serialization fails, the transformer's message is returned instead, so building
	        // the error message never throws a checked exception.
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
	 * Thrown from the document response transformer when appropriate circumstances arise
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
