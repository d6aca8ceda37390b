/*
 * Sends one HTTP call per input: the request transformer turns the input into an HttpUriRequest,
 * the held client executes it, and the response transformer turns the raw HttpResponse into the
 * result. Only an IOException from the client is wrapped in RequestInvocationException, while
 * unchecked errors thrown by either transformer pass through unchanged.
 */
package com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.process;

import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.postprocess.info.Response;
import com.ibm.sterling.afc.services.provider.ivadapter.common.endpoint.impl.rest.preprocess.info.Request;
import com.ibm.sterling.afc.services.provider.ivadapter.common.function.Function;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;

public class RequestInvocationHandler<REQ extends Request, RES extends Response, E extends RuntimeException> implements Function<REQ, RES, RequestInvocationHandler.RequestInvocationException> {

	/**
	 * Carries the client's IOException as its cause, with a message that includes the input's
	 * string form.
	 */
	public static class RequestInvocationException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		
		public RequestInvocationException(Exception ex, String message) {super(message,ex);}
	}
	
	private final CloseableHttpClient client;
	private final Function<? super REQ,? extends HttpUriRequest,? extends E> requestTransformer;
	private final Function<? super HttpResponse,? extends RES,? extends E> responseTransformer;
	
	public RequestInvocationHandler(CloseableHttpClient client,
									Function<? super REQ,? extends HttpUriRequest,? extends E> requestTransformer,
									Function<? super HttpResponse,? extends RES,? extends E> responseTransformer) {
		this.client=client;
		this.requestTransformer=requestTransformer;
		this.responseTransformer=responseTransformer;
	}
	@Override public RES execute(final REQ input) throws RequestInvocationException {
		// The raw response is closed when this block exits, right after the response transformer
		// returns, so that transformer must read everything it needs from the body first; a result
		// that kept the live stream would find it closed.
		try(CloseableHttpResponse rawResponse=getClient().execute(getRequestTransformer().execute(input))) {
			return getResponseTransformer().execute(rawResponse);
		} catch(final IOException ex) { throw new RequestInvocationException(ex,
							  	 "Underlying Core Invocation Failed For Raw Request:\n"+
							  	 input.toString());
		}
	}
	@Override public String toString() { return "Underlying Client Invocation"; }
	
	protected CloseableHttpClient getClient() { return client; }
	protected Function<? super REQ,? extends HttpUriRequest,? extends E> getRequestTransformer() { return requestTransformer; }
	protected Function<? super HttpResponse,? extends RES,? extends E> getResponseTransformer() { return responseTransformer; }
}
