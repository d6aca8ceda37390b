package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.impl;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.component.RequestDocumentTransformer;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.chain.FunctionChain;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.impl.DocumentToStringConverter;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;

import java.net.URI;
import java.util.List;

/**
 * Holds one HTTP request. All fields are final, and each set method returns a new object rather
 * than changing this one. The header and parameter lists are kept as given, not copied, so a
 * change made to one of those lists shows in every object that shares it.
 */
public class DefaultRequest implements Request {
	/**
	 *
	 * Used to get a nice pretty string to represent the document
	 * associated with this instance. 
	 */
	private static final Function<Request, String, RuntimeException> requestStringTransformer =
			new FunctionChain<>(
					new RequestDocumentTransformer()
			).postpend(new DocumentToStringConverter());
	
	/**
	 * The HTTP method for this request
	 */
	private final String method;
	
	/**
	 * The URI for this request
	 */
	private final URI uri;
	
	/**
	 * The headers for this request
	 */
	private final List<KVPair<String, String>> headers;
	
	/**
	 * The parameters for this request
	 */
	private final List<KVPair<String, String>> parameters;
	
	/**
	 * The body for this request
	 */
	private final String body;
		
	/**
	 *
	 * Creates a new default request object with the given values
	 *
	 * @param method - the HTTP method for this request object
	 * @param uri - the URL for this request object
	 * @param headers - the headers for this request object
	 * @param parameters - the parameters for this request object
	 * @param body - the body for this request object
	 */
	public DefaultRequest(
		String method, 
		URI uri, 
		List<KVPair<String, String>> headers,
		List<KVPair<String, String>> parameters,
		String body
	) {
		this.method = method;
		this.uri = uri;
		// The lists are stored by reference, and the caller still owns their contents.
		this.headers = headers;
		this.parameters = parameters;
		this.body = body;
	}
	
	/**
	 *
	 * Gets the HTTP method for this request
	 *
	 * @return the HTTP method for this request
	 */
	@Override
	public String getMethod() {
		return method;
	}
	
	/**
	 *
	 * Gets the URI for this request
	 *
	 * @return the URI for this request
	 */
	@Override
	public URI getURI() {
		return uri;
	}
	
	/**
	 *
	 * Gets the headers for this request
	 *
	 * @return the headers for this request
	 */
	@Override
	public List<KVPair<String,String>> getHeaders() {
		return headers;
	}
	
	/**
	 * 
	 * Gets the parameters for this request
	 *
	 * @return the parameters for this request
	 */
	@Override
	public List<KVPair<String, String>> getParameters() {
		return parameters;
	}
	
	/**
	 *
	 * Gets the body for this request
	 *
	 * @return the body for this request
	 */
	@Override
	public String getBody() {
		return body;
	}
	
	/**
	 *
	 * Creates a new instance of this class with the given method
	 *
	 * @param method - the new method
	 * @return a new instance of this class with the parameter
	 */
	@Override
	public DefaultRequest setMethod(String method) {
		// The copy shares this object's header and parameter lists; only the named field differs.
		// The same holds for every set method below.
		return new DefaultRequest(
			method, 
			getURI(),
			getHeaders(),
			getParameters(),
			getBody()
		);
	}
	
	/**
	 *
	 * Creates a new instance of this class with the given URI
	 *
	 * @param uri - the new URI
	 * @return a new instance of this class with the parameter
	 */
	@Override
	public DefaultRequest setURI(URI uri) {
		return new DefaultRequest(
			getMethod(), 
			uri, 
			getHeaders(), 
			getParameters(),
			getBody()
		);
	}
	
	/**
	 *
	 * Creates a new instance of this class with the given headers
	 *
	 * @param headers - the new headers
	 * @return a new instance of this class with the parameter
	 */
	@Override
	public DefaultRequest setHeaders(List<KVPair<String, String>> headers) {
		return new DefaultRequest(
			getMethod(), 
			getURI(),
			headers,
			getParameters(),
			getBody()
		);
	}
	
	/**
	 *
	 * Creates a new instance of this class with the given parameters
	 *
	 * @param parameters - the new parameters
	 * @return a new instance of this class with the parameter
	 */
	@Override
	public DefaultRequest setParameters(List<KVPair<String, String>> parameters) {
		return new DefaultRequest(
			getMethod(), 
			getURI(),
			getHeaders(),
			parameters,
			getBody()
		);
	}
	
	/**
	 *
	 * Creates a new instance of this class with the given body
	 *
	 * @param body - the new body
	 * @return a new instance of this class with the parameter
	 */
	@Override
	public DefaultRequest setBody(String body) {
		return new DefaultRequest(
			getMethod(), 
			getURI(),
			getHeaders(),
			getParameters(),
			body
		);
	}
	
	/**
	 *
	 * Converts this request object into a document and provides a string representation of the document
	 *
	 * @return the string version of the document for this object
	 */
	@Override
	public String toString() {
		// The request is first turned into a document, then into text, by one static chain shared
		// by all instances. Every call pays for building and serializing that document.
		return requestStringTransformer.execute(this);
	}
}
