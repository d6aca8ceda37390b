/*
 * Turns an Apache HttpResponse into a DefaultResponse. It holds the status code, every header as a
 * name/value pair in received order, and the body as a String, or null when the response has no
 * entity. The body stream is read to its end here, so the result no longer depends on the open
 * connection.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.process.transformer;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.impl.DefaultResponse;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;
import com.ibm.sterling.afc.services.provider.ivadapter.common.struct.pair.KVPair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class RawResponseTransformer implements Function<HttpResponse, Response, RawResponseTransformer.RawResponseTransformationException> {
	
	public static class RawResponseTransformationException extends RuntimeException {
		private static final long serialVersionUID = 1L;

		public RawResponseTransformationException(final Exception ex, final String message) { super(message,ex); }
		public RawResponseTransformationException(final String message) { super(message); }
	}
	
	@Override public Response execute(final HttpResponse input) {
		final int statusCode = input.getStatusLine().getStatusCode();
		// Stays an empty list, never null, when the response has no headers.
		final List<KVPair<String,String>> responseHeaders = new ArrayList<KVPair<String,String>>();
		String entity = null;
		
		if(input.getAllHeaders()!=null) {
			for(final Header header : input.getAllHeaders()) responseHeaders.add(new KVPair<String,String>(header.getName(),header.getValue()));
		}
		if(input.getEntity()!=null) {
			try(InputStream contentStream = input.getEntity().getContent()) {
				try(ByteArrayOutputStream stream = new ByteArrayOutputStream()) {
					// Copies the content in 2048-byte chunks until read returns -1, so an empty
					// body gives an empty string rather than null.
					final byte [] buffer=new byte[2048];
					int length;
					while((length=contentStream.read(buffer))!=-1) stream.write(buffer,0,length);
					// ByteArrayOutputStream.toString() decodes the bytes with the platform default
					// charset, not a charset taken from the response headers.
					entity=stream.toString();
				}
			} catch(final UnsupportedOperationException | IOException ex) {
				throw new RawResponseTransformationException(ex,"Response Body Parsing Failed for Input");
			}
		}
		
		return new DefaultResponse(statusCode,responseHeaders,entity);
	}
	@Override public String toString() { return "Raw Response to Response Transformer"; }
}
