/*
 * Builds an Apache HttpClient request from a Request, which must have a method and a URI. Headers
 * and parameters are copied in list order, and a non-null body becomes a string entity. A missing
 * or null-valued piece stops the build with a RawRequestGenerationException whose message includes
 * the input.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.process.transformer;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;

import java.io.UnsupportedEncodingException;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.entity.StringEntity;

public class RawRequestTransformer implements Function<Request, HttpUriRequest, RawRequestTransformer.RawRequestGenerationException> {
	
	public static class RawRequestGenerationException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public RawRequestGenerationException(final Exception ex, final String message) { super(message,ex); }
		public RawRequestGenerationException(final String message) { super(message); }
	}
	
	@Override public HttpUriRequest execute(final Request input) {
		// Method and URI are checked before any builder work, so a bad input fails with its own
		// message.
		if(input.getMethod()==null) throw new RawRequestGenerationException("Request Method Unset For Input:\n"+input.toString());
		if(input.getURI()==null) throw new RawRequestGenerationException("Request URI Unset For Input:\n"+input.toString());
		
		RequestBuilder builder = RequestBuilder.create(input.getMethod())
											   .setUri(input.getURI());
		// A null header or parameter list is treated as empty, but a single pair with a null key
		// or value fails the whole request instead of being skipped.
		if(input.getHeaders()!=null) {
			for(final KVPair<String,String> header : input.getHeaders()) {
				if(header.getKey()==null || header.getValue()==null)
					throw new RawRequestGenerationException("Invalid Header Passed For Input:\n"+input.toString());
				builder=builder.addHeader(header.getKey(),header.getValue());
			}
		}
		if(input.getParameters()!=null) {
			for(final KVPair<String,String> parameter : input.getParameters()) {
				if(parameter.getKey()==null || parameter.getValue()==null)
					throw new RawRequestGenerationException("Invalid Parameter Passed For Input:\n"+input.toString());
				builder=builder.addParameter(parameter.getKey(),parameter.getValue());
			}
		}
		// A null body sends no entity, while an empty string still sends an empty entity. The
		// UnsupportedEncodingException is kept as the cause of the wrapping exception.
		if(input.getBody()!=null) {
			try { builder=builder.setEntity(new StringEntity(input.getBody()));
			} catch(final UnsupportedEncodingException ex) {
				throw new RawRequestGenerationException(ex,"Body Tranformation Failed For Input:\n"+input.toString());
			}
		}
		
		return builder.build();
	}
	@Override public String toString() {return "Request to Raw Request Transformer";}
}
